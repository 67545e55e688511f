/*
 * Tests SocialAgentFB against the Facebook library used in tests. Each test builds an agent on a
 * started game and sets it as the game's mSocialFB. Logging in registers the user, friends and
 * page with FacebookServer, calls switchLogin(2) and answers the login screen the game started.
 * Results are read back as the engine calls that start with fb., without fb.initLifecycle(), so
 * every expected list holds only the agent's replies.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.FacebookServer;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;

import host.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialFBTest extends GameTest
{
    private SocialAgentFB fb;

    private SocialAgentFB agent() throws Exception
    {
        startGame();
        // The login and share answers below are delivered to the game, so the agent must be the
        // game's own one.
        fb = new SocialAgentFB(game, null);
        game.mSocialFB = fb;
        return fb;
    }

    private static JSONArray people(String... ids) throws Exception
    {
        JSONArray a = new JSONArray();
        for (String id : ids)
            a.put(new JSONObject().put("id", id));
        return a;
    }

    /** The login screen that the session opened answers. */
    private void answerLogin(int resultCode)
    {
        // The next screen started for a result must be the Facebook login, and it is answered with
        // the given code and no data.
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        shadowOf(game).receiveResult(login.intent, resultCode, null);
        idle();
    }

    private SocialAgentFB loggedIn() throws Exception
    {
        // The server will accept user u1 named User, with f1 as a friend who plays, i1 and i2 as
        // invitable friends, and page1 as the user's page.
        FacebookServer.logIn("u1", "User", people("f1"), people("i1", "i2"), "page1");
        // A test that already built its agent keeps it, so the same agent logs in.
        if (fb == null)
            agent();
        fb.switchLogin(2);
        answerLogin(Activity.RESULT_OK);
        return fb;
    }

    private List<String> fbCalls()
    {
        List<String> calls = new ArrayList<String>();
        for (String line : Engine.lines())
            if (line.startsWith("fb.") && !line.equals("fb.initLifecycle()"))
                calls.add(line);
        return calls;
    }

    @Test
    public void loginLoadsTheUserAndLogoutClosesTheSession() throws Exception
    {
        loggedIn();
        assertEquals(Arrays.asList("fb.statusChanged(true)"), fbCalls());
        // The user's name is stored in the user_preferences file under fb_usernm.
        assertEquals("User", game.getSharedPreferences("user_preferences", 0).getString("fb_usernm", null));
        fb.switchLogin(0);
        idle();
        assertEquals(Arrays.asList("fb.statusChanged(true)", "fb.statusChanged(false)"), fbCalls());
    }

    @Test
    public void pageStatus() throws Exception
    {
        // Before login the page query answers -1 with its id 5. After login page1 answers 1 and
        // page2 answers 0.
        agent().queryPageStatus("page1", 5);
        idle();
        loggedIn();
        fb.queryPageStatus("page1", 6);
        fb.queryPageStatus("page2", 7);
        idle();
        assertEquals(Arrays.asList("fb.pageHasStatus(-1, 5)", "fb.statusChanged(true)", "fb.pageHasStatus(1, 6)",
                "fb.pageHasStatus(0, 7)"), fbCalls());
    }

    @Test
    public void friendsInGameFirstThenInvitable() throws Exception
    {
        loggedIn().loadFriends();
        idle();
        Object[] friends = (Object[]) Engine.named("fb.loadedFriends").get(0).args[0];
        // f1, the friend in the game, comes first, followed by the invitable i1 and i2, which puts
        // i2 at index 2.
        assertEquals(3, friends.length);
        assertEquals("f1", ((GraphObject) friends[0]).getProperty("id"));
        assertEquals("i2", ((GraphObject) friends[2]).getProperty("id"));
    }

    @Test
    public void pictureUrlUnlessSilhouette() throws Exception
    {
        agent();
        // The URL is given only when is_silhouette is false, and the default silhouette gives
        // null.
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("is_silhouette", false).put("url", "http://pic"));
        assertEquals("http://pic", fb.getPictureURL(new GraphObject(new JSONObject().put("picture", picture))));
        picture.getJSONObject("data").put("is_silhouette", true);
        assertNull(fb.getPictureURL(new GraphObject(new JSONObject().put("picture", picture))));
    }

    @Test
    public void invitesSentAndCancelled() throws Exception
    {
        loggedIn().inviteFriends("i1", "Join me");
        // Pressing the positive button of the first invite reports 1, and cancelling the second
        // reports 0.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        fb.inviteFriends("i2", "Join me");
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(Arrays.asList("fb.statusChanged(true)", "fb.invitesResult(1)", "fb.invitesResult(0)"), fbCalls());
    }

    @Test
    public void postAsksForPublishPermission() throws Exception
    {
        // Posting first asks for publish permission through the login screen. A cancel reports
        // publishResult(0) after a fresh statusChanged(true). On the retry the permission is
        // granted, the feed dialog opens, and its positive button publishes, which reports 1.
        loggedIn().postMessage("Race", "I won", null);
        answerLogin(Activity.RESULT_CANCELED);
        fb.postMessage("Race", "I won", null);
        answerLogin(Activity.RESULT_OK);
        Dialog feed = ShadowDialog.getLatestDialog();
        feed.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(Arrays.asList("fb.statusChanged(true)", "fb.statusChanged(true)", "fb.publishResult(0)",
                "fb.statusChanged(true)", "fb.publishResult(1)"), fbCalls());
    }

    @Test
    public void shareDialogPostIdReportsSuccess() throws Exception
    {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = FacebookDialog.FACEBOOK_APP_PACKAGE;
        // With the Facebook app installed, the post goes to the app's share screen for a result
        // instead of a dialog, and a post id in the answer counts as success.
        shadowOf(app.getPackageManager()).installPackage(facebookApp);
        loggedIn().postMessage("Race", "I won", null);
        answerLogin(Activity.RESULT_OK);
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookDialog.RESULT_POST_ID, "post1"));
        idle();
        assertEquals("fb.publishResult(1)", fbCalls().get(fbCalls().size() - 1));
    }

    @Test
    public void pictureSwapsRedAndBlueAndIsUploaded() throws Exception
    {
        // 0xFF112233 must become 0xFF332211 in the caller's own array: alpha and green stay while
        // the red and blue bytes swap. The picture then uploads with success.
        int[] pixels = { 0xFF112233 };
        loggedIn().postPicture(pixels, 1, 1);
        answerLogin(Activity.RESULT_OK);
        assertEquals(0xFF332211, pixels[0]);
        assertEquals("fb.publishResult(1)", fbCalls().get(fbCalls().size() - 1));
    }
}
