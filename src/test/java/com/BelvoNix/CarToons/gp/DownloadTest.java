/*
 * Tests the expansion-file download screen. Without a full-size expansion file, MainEntity shows
 * the downloader layout instead of starting the engine, and the layout mirrors the service's state
 * and progress. Each test binds the downloader service through Host before building the activity.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import host.Engine;
import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

public class DownloadTest extends GameTest
{
    private ServiceController<ExpDownloaderService> service;

    /**
     * Builds the activity with no expansion file installed and returns its downloader layout.
     */
    private ExpDownloaderService.DownloaderLayout startWithout() throws Exception
    {
        service = Host.bindDownloader(app);
        game = Robolectric.buildActivity(MainEntity.class).setup().get();
        idle();
        return (ExpDownloaderService.DownloaderLayout) game.findViewById(R.id.downloader_layout);
    }

    private String text(int id)
    {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void missingFileShowsTheDownloadScreenAndTheLicenceIsRefused() throws Exception
    {
        assertNotNull(startWithout());
        assertTrue(Engine.named("initSystem").isEmpty());
        assertEquals(ExpDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Running the service's start command ends with the licence refused. The status text shows
        // the unlicensed failure, the dashboard is hidden, and the button reads resume.
        service.startCommand(0, 1);
        idle();
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));
        assertEquals(View.GONE, game.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(game.getString(R.string.text_button_resume), text(R.id.pauseButton));
    }

    @Test
    public void pauseReachesTheServiceAndFlipsTheLabel() throws Exception
    {
        service = Host.bindDownloader(app);
        ActivityController<MainEntity> screen = Robolectric.buildActivity(MainEntity.class).create();
        game = screen.get();
        // The first click comes before start and resume. Once resumed, the label reads pause, and
        // the next click flips it to resume and leaves the service paused by request.
        game.findViewById(R.id.pauseButton).performClick();
        screen.start().resume();
        idle();
        assertEquals(game.getString(R.string.text_button_pause), text(R.id.pauseButton));
        game.findViewById(R.id.pauseButton).performClick();
        assertEquals(game.getString(R.string.text_button_resume), text(R.id.pauseButton));
        idle();
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request), text(R.id.statusText));
        game.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Approving the cellular download sets the service's download flags to 1 and hides the
        // approval panel.
        game.findViewById(R.id.resumeOverCellular).performClick();
        idle();
        assertEquals(1, service.get().getDownloadFlags());
        assertEquals(View.GONE, game.findViewById(R.id.approveCellular).getVisibility());
    }

    @Test
    public void completedDownloadStartsTheGameAndItsAds() throws Exception
    {
        // A completed download starts the engine exactly once. Afterwards openAdMob(1) yields
        // adFinished(10), and openInMobi adds no line.
        startWithout().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertEquals(1, Engine.named("initSystem").size());
        Engine.clear();
        game.openAdMob(1);
        game.openInMobi();
        idle();
        assertEquals(Arrays.asList("adFinished(10)"), Engine.lines());
    }

    @Test
    public void progressShowsPercentageAndFraction() throws Exception
    {
        // 13799014 is half of 27598028, which gives "50%". Dividing each by 1048576 gives 13.16MB
        // and 26.32MB. 90000 ms is 1:30, and 500 per ms × 1000 / 1024 is 488.28.
        startWithout().onDownloadProgress(new DownloadProgressInfo(27598028, 13799014, 90000, 500f));
        assertEquals("50%", text(R.id.progressAsPercentage));
        assertEquals("13.16MB / 26.32MB", text(R.id.progressAsFraction));
        assertEquals(game.getString(R.string.time_remaining, "1:30"), text(R.id.progressTimeRemaining));
        assertEquals(game.getString(R.string.kilobytes_per_second, "488.28"), text(R.id.progressAverageSpeed));
    }

    @Test
    public void alarmBroadcastStartsTheServiceAgain() throws Exception
    {
        // The alarm broadcast sent to ExpDownloaderReceive starts the downloader service again.
        app.sendBroadcast(new Intent(app, ExpDownloaderReceive.class));
        idle();
        assertEquals(ExpDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void fileOfAnotherSizeShowsTheDownloadScreen() throws Exception
    {
        // A file one byte short of the expected size is treated like a missing one.
        Host.installExpansionFile(app, Host.EXPANSION_SIZE - 1);
        assertNotNull(startWithout());
        assertTrue(Engine.named("initSystem").isEmpty());
    }
}
