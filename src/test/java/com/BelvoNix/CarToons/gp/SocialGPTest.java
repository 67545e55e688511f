/*
 * Tests SocialAgentGP, the game's Google Play Games and Google+ link. Plus.signIn sets who is
 * signed in, and switchLogin(1) connects the game's own agent. Results are read as the engine
 * calls that start with gp. Screens the agent starts for a result are read from the activity's
 * shadow and answered by hand. Picture loading is checked against a local HTTP server.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sun.net.httpserver.HttpServer;

import host.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialGPTest extends GameTest
{
    /**
     * The third argument is the person's image URL, and these two have none.
     */
    private final Person player = new Person("p1", "Player", null);
    private final Person friend = new Person("f1", "Friend", null);

    private SocialAgentGP signedIn() throws Exception
    {
        startGame();
        // The first person signs in as the player and the rest become the player's friends, as the
        // friends test reads them.
        Plus.signIn(player, friend);
        game.mSocialGP.switchLogin(1);
        idle();
        return game.mSocialGP;
    }

    private ShadowActivity.IntentForResult nextScreen()
    {
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test
    public void loginWithASignedInPlayerAndLogout() throws Exception
    {
        SocialAgentGP gp = signedIn();
        // Only the last line is checked, because start-up logs other calls before it.
        assertEquals("gp.statusChanged(true)", Engine.lines().get(Engine.lines().size() - 1));
        Engine.clear();
        gp.switchLogin(0);
        idle();
        assertEquals(Arrays.asList("gp.statusChanged(false)"), Engine.lines());
        assertFalse(gp.isConnected());
    }

    @Test
    public void loginWithNobodySignedInOpensTheSignInScreen() throws Exception
    {
        startGame();
        Engine.clear();
        game.mSocialGP.switchLogin(1);
        idle();
        // With nobody signed in, connecting must open the Google sign-in screen, and cancelling it
        // reports false.
        ShadowActivity.IntentForResult signIn = nextScreen();
        assertEquals("com.google.android.gms.SIGN_IN", signIn.intent.getAction());
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList("gp.statusChanged(false)"), Engine.lines());
    }

    @Test
    public void friendsWhenSignedInAndNullWhenNot() throws Exception
    {
        startGame();
        game.mSocialGP.loadFriends();
        idle();
        // Loading before login reports null rather than an empty array. The second load, at index
        // 1, holds just the friend.
        assertNull(Engine.named("gp.loadedFriends").get(0).args[0]);
        Plus.signIn(player, friend);
        game.mSocialGP.switchLogin(1);
        idle();
        game.mSocialGP.loadFriends();
        idle();
        Object[] friends = (Object[]) Engine.named("gp.loadedFriends").get(1).args[0];
        assertEquals(Arrays.asList(friend), Arrays.asList(friends));
    }

    @Test
    public void pictureComesFromTheImageUrlAtTheAskedWidth() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is served for every path on a free local port, and each request's query is
        // recorded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) { out.write(png.toByteArray()); }
        });
        server.start();
        try
        {
            startGame();
            // The image URL asks for sz=50. Asking for a 96-pixel picture must rewrite it to
            // sz=96, which is the only query the server sees.
            Plus.signIn(new Person("p1", "Player", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png?sz=50"));
            game.mSocialGP.switchLogin(1);
            idle();
            game.mSocialGP.loadPictureAsync("p1", 96, 96);
            // The picture loads off the main thread, so the test polls for about 5 s and drains
            // the looper each round so a posted result can run.
            for (int i = 0; i < 500 && Engine.named("gp.loadedPicture").isEmpty(); i++)
            {
                idle();
                Thread.sleep(10);
            }
            assertEquals(Arrays.asList("sz=96"), asked);
            // The bitmap handed over is the served one, 4 pixels wide, not scaled to the asked 96.
            assertEquals(4, ((Bitmap) Engine.named("gp.loadedPicture").get(0).args[1]).getWidth());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void inviteOpensTheShareScreenWithTheRecipients() throws Exception
    {
        // Recipients come as one comma-separated string and must reach the share screen as a list.
        signedIn().inviteFriends("a,b", "Race me");
        ShadowActivity.IntentForResult share = nextScreen();
        assertEquals(Arrays.asList("a", "b"), share.intent.getStringArrayListExtra("recipient_ids"));
        Engine.clear();
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, null);
        // No idle is needed here: the answer must be reported at once, and with 0 even for
        // RESULT_OK.
        assertEquals(Arrays.asList("gp.invitesResult(0)"), Engine.lines());
    }

    @Test
    public void gamesScreensWhenConnectedAndSignInWhenNot() throws Exception
    {
        startGame();
        game.mSocialGP.showLeaderboard("best");
        idle();
        // While not connected, asking for a leaderboard must open sign-in instead.
        assertEquals("com.google.android.gms.SIGN_IN", nextScreen().intent.getAction());
        Plus.signIn(player);
        game.mSocialGP.switchLogin(1);
        idle();
        game.mSocialGP.showLeaderboard("best");
        // Once connected, the leaderboard screen is started with its id and the achievements
        // screen follows.
        assertEquals("best", nextScreen().intent.getStringExtra("leaderboardId"));
        game.mSocialGP.showAchievement();
        ShadowActivity.IntentForResult achievements = nextScreen();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());

        Engine.clear();
        // A reconnect-required answer from a games screen must drop the connection at once. The
        // later sign-in reconnects it and reports true without another switchLogin.
        shadowOf(game).receiveResult(achievements.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(game.mSocialGP.isConnected());
        Plus.signIn(player);
        idle();
        assertEquals(Arrays.asList("gp.statusChanged(true)"), Engine.lines());
    }

    @Test
    public void achievementsAndScores() throws Exception
    {
        // These are static maps that outlive a test, so they are emptied before it.
        Games.Achievements.steps.clear();
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.scores.clear();
        startGame();
        game.mSocialGP.postLeaderboard("best", 100);
        // A score posted before connecting must not be sent.
        assertTrue(Games.Leaderboards.scores.isEmpty());
        Plus.signIn(player);
        game.mSocialGP.switchLogin(1);
        idle();
        // As asserted below: laps with 7 and 5 records 5 steps, none with 0 and 5 records no
        // steps, and win with 1 and 1 is unlocked.
        game.mSocialGP.postAchievement("laps", 7, 5);
        game.mSocialGP.postAchievement("none", 0, 5);
        game.mSocialGP.postAchievement("win", 1, 1);
        game.mSocialGP.postLeaderboard("best", 100);
        assertEquals(Integer.valueOf(5), Games.Achievements.steps.get("laps"));
        assertFalse(Games.Achievements.steps.containsKey("none"));
        assertTrue(Games.Achievements.unlocked.contains("win"));
        assertNotNull(Games.Leaderboards.scores.get("best"));
    }
}
