/*
 * Robolectric tests of MainEntity's ad, device-id and placement paths. Each test starts with every
 * ad stub reporting no ad and no advertising id, then compares the lines the engine recorded.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.inmobi.monetization.IMInterstitial;
import com.jirbo.adcolony.AdColony;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.view.PlayHavenView;
import com.vungle.publisher.VunglePub;

import host.Engine;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends GameTest
{
    @Before
    public void noAds() throws Exception
    {
        Chartboost.setAdAvailable(false);
        VunglePub.getInstance().setAdAvailable(false);
        IMInterstitial.setAdAvailable(false);
        AdColony.setAdAvailable(false);
        InterstitialAd.setAdAvailable(false);
        AdvertisingIdClient.setAdvertisingId(null);
        // deviceID is a static field that survives between tests in the same process, so it is
        // reset through reflection before each start.
        Field id = MainEntity.class.getDeclaredField("deviceID");
        id.setAccessible(true);
        id.set(null, null);
        startGame();
        // The engine is cleared after start-up, so each assertion sees only the test's own calls.
        Engine.clear();
    }

    @Test
    public void adMob() throws Exception
    {
        game.openAdMob(1);
        idle();
        game.openAdMob(4);
        idle();
        // Both calls made with no ad available leave a single adFinished(10) line between them.
        assertEquals(Arrays.asList("adFinished(10)"), Engine.lines());
        InterstitialAd.setAdAvailable(true);
        game.openAdMob(2);
        idle();
        assertEquals(Arrays.asList("adFinished(10)", "adFinished(12)"), Engine.lines());
        // Reads the private interstitial field to check that the ad made available is actually
        // showing.
        Field ad = MainEntity.class.getDeclaredField("admob_interstitial2");
        ad.setAccessible(true);
        assertTrue(((InterstitialAd) ad.get(game)).isShowing());
    }

    @Test
    public void chartboostInterstitialAndBackButton() throws Exception
    {
        game.openChartboost("menu");
        idle();
        assertEquals(Arrays.asList("adFinished(12)"), Engine.lines());
        Chartboost.setAdAvailable(true);
        game.openChartboost("menu");
        idle();
        game.onBackPressed();
        // With an ad showing, the first back press does not finish the activity; it adds a third
        // adFinished(12) line. The second back press does finish it.
        assertFalse(game.isFinishing());
        assertEquals(Arrays.asList("adFinished(12)", "adFinished(12)", "adFinished(12)"), Engine.lines());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void chartboostRewarded() throws Exception
    {
        game.openChartboostRewarded("shop");
        idle();
        Chartboost.setAdAvailable(true);
        game.openChartboostRewarded("shop");
        idle();
        // The call without an ad expects adFinished(0), and the one with an ad expects
        // adFinished(2).
        assertEquals(Arrays.asList("adFinished(0)", "adFinished(2)"), Engine.lines());
    }

    @Test
    public void vungleAndAdColony() throws Exception
    {
        game.playVungle();
        game.playAdColony();
        idle();
        VunglePub.getInstance().setAdAvailable(true);
        AdColony.setAdAvailable(true);
        game.playVungle();
        game.playAdColony();
        idle();
        assertEquals(Arrays.asList("adFinished(0)", "adFinished(0)", "adFinished(2)", "adFinished(2)"), Engine.lines());
    }

    @Test
    public void inMobiShowsAnAdOnceItLoads() throws Exception
    {
        game.openInMobi();
        idle();
        assertEquals(IMInterstitial.State.INIT, game.interstitial.getState());
        IMInterstitial.setAdAvailable(true);
        game.openInMobi();
        idle();
        assertEquals(IMInterstitial.State.ACTIVE, game.interstitial.getState());
    }

    @Test
    public void deviceIdIsTheAdvertisingId() throws Exception
    {
        AdvertisingIdClient.setAdvertisingId("ad-1");
        // The expected id is "-g_" followed by the advertising id.
        assertEquals("-g_ad-1", game.getDeviceID());
    }

    @Test
    public void deviceIdWithoutAdvertisingIdIsAStoredUuid() throws Exception
    {
        String id = game.getDeviceID();
        // Without an advertising id, the id is "-g_" plus 36 hex-and-hyphen characters, as in a
        // UUID string. A second call returns the same id, the preferences hold it without the
        // prefix, and the backup manager is told the data changed.
        assertTrue(id.matches("-g_[0-9a-f-]{36}"));
        assertEquals(id, game.getDeviceID());
        assertEquals(id.substring(3), game.getSharedPreferences("user_preferences", 0).getString("PREF_UNIQUE_ID", null));
        assertTrue(shadowOf(game.mBackup).isDataChanged());
    }

    @Test
    public void analyticsPlacementsAreOff() throws Exception
    {
        game.mAnalytics.showPlacement("start", true, 7);
        game.mAnalytics.readBadgeInfo("more", 8);
        // Both requests answer -1, carrying their own request numbers 7 and 8.
        assertEquals(Arrays.asList("placementResult(7, -1)", "badgeinfoResult(8, -1)"), Engine.lines());
    }

    @Test
    public void upsightResultStartsPurchasesAndGivesRewards() throws Exception
    {
        Bundle data = new Bundle();
        // The purchase list holds "coins=5" and "bad", but only initiatePurchase(coins) is
        // expected.
        data.putParcelableArrayList("data.purchase", new ArrayList<>(Arrays.asList(new Purchase("coins=5"), new Purchase("bad"))));
        data.putParcelableArrayList("data.reward", new ArrayList<>(Collections.singletonList(new Reward("gems", 3))));
        Intent purchase = new Intent().putExtra("data", data).putExtra("dismissType", PlayHavenView.DismissType.Purchase);
        Intent reward = new Intent().putExtra("data", data).putExtra("dismissType", PlayHavenView.DismissType.Reward);
        // Both results use request code 6001, and the dismissType extra decides whether the
        // purchase list or the reward list is acted on.
        shadowOf(game).callOnActivityResult(6001, Activity.RESULT_OK, purchase);
        shadowOf(game).callOnActivityResult(6001, Activity.RESULT_OK, reward);
        assertEquals(Arrays.asList("initiatePurchase(coins)", "acquiredSimpleReward(gems, 3)"), Engine.lines());
    }
}
