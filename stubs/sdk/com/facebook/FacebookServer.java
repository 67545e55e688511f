// Stand-in for Facebook's servers and for the user logged in to Facebook on this device. Nobody is
// logged in until a test's own call (logIn) logs a user in; the Graph API answers only from what
// that call put here, and with an error for anything else.
package com.facebook;

import android.graphics.Bitmap;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class FacebookServer
{
    private static JSONObject sMe;
    private static JSONArray sFriends;
    private static JSONArray sInvitableFriends;
    private static List<String> sLikedPages;
    private static int sPhotos;

    /** Test's call: the user logged in, with friends, invitable friends and liked pages; null id logs out. */
    public static void logIn(String id, String name, JSONArray friends, JSONArray invitableFriends, String... likedPages)
    {
        try
        {
            sMe = (id == null) ? null : new JSONObject().put("id", id).put("name", name);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        sFriends = friends;
        sInvitableFriends = invitableFriends;
        sLikedPages = Arrays.asList(likedPages);
    }

    static boolean isLoggedIn()
    {
        return sMe != null;
    }

    static Response answer(Session session, String graphPath, Bitmap photo)
    {
        try
        {
            if (session == null || !session.isOpened() || sMe == null)
                return error("no open session");
            if (graphPath.equals("me"))
                return ok(sMe);
            if (graphPath.equals("me/friends"))
                return ok(new JSONObject().put("data", sFriends));
            if (graphPath.equals("me/invitable_friends"))
                return ok(new JSONObject().put("data", sInvitableFriends));
            if (graphPath.startsWith("me/likes/"))
            {
                String page = graphPath.substring("me/likes/".length());
                JSONArray data = new JSONArray();
                if (sLikedPages.contains(page))
                    data.put(new JSONObject().put("id", page));
                return ok(new JSONObject().put("data", data));
            }
            if (graphPath.equals("me/photos") && photo != null && session.getPermissions().contains("publish_actions"))
                return ok(new JSONObject().put("id", "photo_" + (++sPhotos)));
            return error("request not allowed: " + graphPath);
        }
        catch (JSONException e)
        {
            return error(e.toString());
        }
    }

    private static Response ok(JSONObject json)
    {
        return new Response(new GraphObject(json), null);
    }

    private static Response error(String message)
    {
        return new Response(null, new FacebookRequestError(new FacebookException(message)));
    }
}
