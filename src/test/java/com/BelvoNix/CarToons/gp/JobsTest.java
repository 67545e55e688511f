/*
 * Tests the game's work around the operating system. These are scheduled and ongoing notifications
 * through mScheduler, the separate video activity, touch and key input through MainWindow, and
 * links, flags, connectivity and lifecycle. Every test starts the game with startGame and then
 * drives one part directly. It checks the outcome either in Robolectric's shadows of the system
 * services or in the engine's call log. Calls that reach the engine from another thread are
 * awaited by polling.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import host.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class JobsTest extends GameTest
{
    /**
     * Robolectric's shadow lists every alarm set and keeps each PendingIntent, so a test can fire
     * an alarm by hand.
     */
    private ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications()
    {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void scheduledNotificationFiresOnlyWhileTheGameIsNotRunning() throws Exception
    {
        startGame();
        // The same tag is scheduled twice and a second tag is scheduled and then discarded, and
        // exactly one alarm must remain.
        game.mScheduler.scheduleNotification("daily", "Come back!", 1500000000);
        game.mScheduler.scheduleNotification("daily", "Come back!", 1500000000);
        game.mScheduler.scheduleNotification("other", "Bye", 1600000000);
        game.mScheduler.discardNotification("other");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC, scheduled.get(0).type);
        // The time is given in seconds and must be set in milliseconds: 1500000000 becomes
        // 1500000000000. The alarm is RTC, which does not wake the device.
        assertEquals(1500000000000L, scheduled.get(0).triggerAtTime);

        // Firing while the game is in the foreground must post nothing.
        scheduled.get(0).operation.send();
        idle();
        assertEquals(0, shadowOf(notifications()).size());

        // Once paused, the same alarm must post a notification keyed by its tag and the message
        // id. Its title is the app name and its text is the scheduled one.
        controller.pause();
        scheduled.get(0).operation.send();
        idle();
        Notification n = shadowOf(notifications()).getNotification("daily", Scheduler.ID_MESSAGE_NOTIFICATON);
        assertEquals("CarToons", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", n.extras.getString(Notification.EXTRA_TEXT));
        // A null tag removes every shown notification, yet the kept PendingIntent still posts when
        // sent again.
        game.mScheduler.discardNotification(null);
        assertEquals(0, shadowOf(notifications()).size());
        scheduled.get(0).operation.send();
        idle();
        assertEquals(1, shadowOf(notifications()).size());
        game.mScheduler.discardNotificationsOnDestroy();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void ongoingNotificationShowsProgress() throws Exception
    {
        startGame();
        Object builder = game.mScheduler.buildOngoingNotification("Loading");
        // Each row holds the progress given, the expected maximum and whether the bar is
        // indeterminate. 50 shows 50 of 100. -1 shows an indeterminate bar with maximum 0. -2
        // shows no bar, with maximum 0 and not indeterminate. Negative values read back as
        // progress 0 through Math.max.
        int[][] expected = { { 50, 100, 0 }, { -1, 0, 1 }, { -2, 0, 0 } };
        for (int[] e : expected)
        {
            // The builder is opaque to the caller and is passed back for each update of the same
            // tag.
            game.mScheduler.commitOngoingNotification(builder, "load", null, e[0]);
            Notification n = shadowOf(notifications()).getNotification("load", Scheduler.ID_ONGOING_NOTIFICATON);
            assertEquals(Math.max(e[0], 0), n.extras.getInt(Notification.EXTRA_PROGRESS));
            assertEquals(e[1], n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(e[2] == 1, n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        }
        game.mScheduler.removeOngoingNotification("load");
        assertEquals(0, shadowOf(notifications()).size());
    }

    private ActivityController<VideoPlayer> startVideo(String path) throws Exception
    {
        startGame();
        game.playVideo(path);
        // playVideo must start VideoPlayer. Robolectric launches nothing by itself, so the started
        // intent is used to build the activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayer.class, started).setup();
    }

    /** The video's player, its surface created (or destroyed) as the system does it. */
    private static MediaPlayer surface(VideoPlayer video, boolean created) throws Exception
    {
        // The player is read after the callbacks, so a player made in surfaceCreated is the one
        // returned.
        Field f = VideoPlayer.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        // The first child of the content view must be the SurfaceView the video draws on.
        SurfaceView surface = (SurfaceView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            if (created)
                c.surfaceCreated(surface.getHolder());
            else
                c.surfaceDestroyed(surface.getHolder());
        return (MediaPlayer) f.get(video);
    }

    @Test
    public void videoThatCannotBeOpenedFinishesAtOnce() throws Exception
    {
        // The test expects a file the player cannot open to finish the activity already during
        // setup.
        assertTrue(startVideo("missing.mp4").get().isFinishing());
    }

    @Test
    public void videoPausesWhileLeftAndIsReleasedOnBack() throws Exception
    {
        // Every data source becomes a 1000 ms clip with no preparation delay, so the shadow player
        // can open it.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VideoPlayer> video = startVideo("intro.mp4");
        MediaPlayer player = surface(video.get(), true);
        // Leaving the activity, the surface goes after stop as on a device, and the player must
        // only be paused, not released.
        video.pause().stop();
        surface(video.get(), false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // Coming back with a new surface must restart the same player object.
        video.restart().resume();
        surface(video.get(), true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        video.get().onBackPressed();
        // Back followed by destroy must release the player, which puts it in the END state.
        video.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void videoPlaysOnceTheSurfaceExistsAndEndsOnTouchOrCompletion() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both ways of ending are tried, each on a fresh game and a fresh video.
        for (boolean byTouch : new boolean[] { true, false })
        {
            VideoPlayer video = startVideo("intro.mp4").get();
            assertFalse(video.isFinishing());
            MediaPlayer player = surface(video, true);
            SurfaceView surface = (SurfaceView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
            // Playback starts only once the surface exists, so the state is checked after the
            // creation callbacks.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
            if (byTouch)
                surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            else
                shadowOf(player).invokeCompletionListener();
            assertTrue(video.isFinishing());
        }
    }

    private static MotionEvent twoFingers(int action)
    {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // Pointer ids 3 and 4 differ from their indexes 0 and 1, so the expected lines prove the
        // engine receives ids, not indexes.
        props[0].id = 3;
        props[1].id = 4;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineOnTheGlThread() throws Exception
    {
        startGame();
        Engine.clear();
        game.mWindow.onTouchEvent(twoFingers(MotionEvent.ACTION_DOWN));
        // Pointer index 1 sits in the index bits, so the second finger, id 4, is the one going
        // down. The same applies to the lift below.
        game.mWindow.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        game.mWindow.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
        game.mWindow.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        game.mWindow.onTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL));
        // Input reaches the engine on the GL thread, so the test waits up to about 5 s for the
        // seven expected calls.
        for (int i = 0; i < 500 && Engine.calls().size() < 7; i++)
            Thread.sleep(10);
        List<String> lines = Engine.lines();
        // The fourth argument of each logged touch call is a thread name. The first call's name is
        // taken as the GL thread, and every line must carry it.
        String gl = (String) Engine.calls().get(0).args[3];
        assertTrue(gl.startsWith("GLThread"));
        // Down and pointer-down init one finger each, move updates both, pointer-up stops only id
        // 4, and cancel drops both.
        assertEquals(Arrays.asList("nativeTouchInit(3, 10, 20, " + gl + ")", "nativeTouchInit(4, 30, 40, " + gl + ")",
                "nativeTouchMove(3, 10, 20, " + gl + ")", "nativeTouchMove(4, 30, 40, " + gl + ")",
                "nativeTouchStop(4, 30, 40, " + gl + ")", "nativeTouchDrop(3, " + gl + ")",
                "nativeTouchDrop(4, " + gl + ")"), lines);
    }

    @Test
    public void keysKeyboardAndMeasure() throws Exception
    {
        startGame();
        Engine.clear();
        MainWindow w = game.mWindow;
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // A letter key goes in the second argument with 0 in the first, while Enter and Delete use
        // the first argument.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Only the release of Back is consumed before the input method, and the press passes on.
        assertFalse(w.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(w.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        w.showKeyboard(true);
        InputMethodManager im = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(im).isSoftInputVisible());
        // stopActivity must hide the soft keyboard shown above. The second call, with the keyboard
        // already hidden, must still go through.
        w.stopActivity();
        assertFalse(shadowOf(im).isSoftInputVisible());
        w.stopActivity();
        // Of the 640×480 measure and the 320×240 resize, the log must end with a single initWindow
        // at 640×480.
        w.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        w.resizeOutput(320, 240);
        assertEquals(Arrays.asList("nativeKeyEvent(13, 0)", "nativeKeyEvent(8, 0)", "nativeKeyEvent(0, 97)",
                "nativeKeyEvent(27, 0)", "nativeKeyEvent(27, 0)", "initWindow(640, 480)"), Engine.lines());
    }

    @Test
    public void linksFlagsConnectivityAndLifecycle() throws Exception
    {
        startGame();
        game.openMoreGames("https://example.com/games");
        assertEquals("https://example.com/games", shadowOf(app).getNextStartedActivity().getDataString());
        game.openAppInStore();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.BelvoNix.CarToons.gp", store.getDataString());
        game.closeApplication();
        // Closing the game starts the home screen rather than only finishing the activity.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A flag never set reads 0.
        assertEquals(0, game.getMutableFlag("level"));
        game.setMutableFlag("level", 7);
        assertEquals(7, game.getMutableFlag("level"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connected and still-connecting networks count as online, and no active network
        // counts as offline.
        for (NetworkInfo.State state : new NetworkInfo.State[] { NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING })
        {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
            assertTrue(game.CheckInternet());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(game.CheckInternet());

        Engine.clear();
        controller.pause();
        controller.windowFocusChanged(false);
        controller.resume();
        // Pause reports inactive, losing focus reports it separately, and resume reports active
        // again, in that order.
        assertEquals(Arrays.asList("nativeSetActive(false)", "nativeGainFocus(false)", "nativeSetActive(true)"), Engine.lines());
    }
}
