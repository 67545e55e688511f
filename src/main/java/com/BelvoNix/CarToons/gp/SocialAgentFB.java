/*
 * Wraps the Facebook SDK's active session for one activity: public methods log in or out, fetch
 * the user, friends, page likes and pictures, send invites and publish link posts or pictures, and
 * their outcomes go to static native callbacks. Session changes reach onSessionStateChange through
 * one Session.StatusCallback. That method fetches and caches the user's id and name, reports the
 * connection status, and finishes any post that was waiting for login or publish permission. The
 * host activity must forward its lifecycle calls and onActivityResult so the UiLifecycleHelper can
 * finish logins and share dialogs. Result codes passed to native code use 1 for success, 0 for
 * cancelled or negative, and -1 for failure.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SocialAgentFB
{
	/**
	 * Read-only permission requested by the logins that switchLogin starts.
	 */
	private static final List<String> DEF_PERMISSIONS;
	static {
		DEF_PERMISSIONS = Arrays.asList("user_friends");
	}
	
	/**
	 * Requested when posting; it adds publish_actions, which hasPublishPermission must find before
	 * publishMessage runs.
	 */
	private static final List<String> ALL_PERMISSIONS;
	static {
		ALL_PERMISSIONS = Arrays.asList("publish_actions", "user_friends");
	}
	
	/**
	 * Preference keys under which getUserInfo stores the user's id and name; the constructor reads
	 * them back when a cached token exists.
	 */
	private static final String CACHED_USER_ID = "fb_userid";
	private static final String CACHED_USER_NM = "fb_usernm";

	/**
	 * Application id read from the manifest metadata; it is only logged.
	 */
	private String mLinkID;
	private Activity mActivity;
	private Session.StatusCallback mOnStatus;
	private UiLifecycleHelper mFacebook;
	/**
	 * At most one post waits here for login or publish permission, and a new postMessage or
	 * postPicture replaces any older one that is still unsent.
	 */
	private Message mPendingMessage;
	/**
	 * hasUserInfo needs both of these to be non-null; they are set by getUserInfo or restored from
	 * preferences, and cleared when the session closes.
	 */
	private String mUserID;
	private String mUserNM;
	
	/**
	 * Holds either a picture upload (picture non-null) or a link post with name, description, link
	 * and image URL; the constructor used decides which, and publishMessage branches on isPicture.
	 */
	private static class Message
	{
		public final String name;
		public final String desc;
		public final String appLink;
		public final String imgLink;
		public final Bitmap picture;
		
		public boolean isPicture() { return (picture != null); }
		public boolean isMessage() { return (picture == null); }
		
		public Message(String name, String desc, String appLink, String imgLink)
		{
			this.name = name;
			this.desc = desc;
			this.appLink = appLink;
			this.imgLink = imgLink;
			picture = null;
		}
		
		public Message(Bitmap picture)
		{
			name = null;
			desc = null;
			appLink = null;
			imgLink = null;
			this.picture = picture;
		}
	}
	
	public SocialAgentFB(Activity activity, Bundle savedState)
	{
		// init app id
		mLinkID = Utility.getMetadataApplicationId(activity);
		Log.d("CarToons", "fb create lifecycle for app_id " + mLinkID);
		
		// create facebook lifecycle
		initLifecycle();
		
		// store activity
		mActivity = activity;
		
		// create status callback
		mOnStatus = new Session.StatusCallback()
		{
		    @Override
		    public void call(Session session, SessionState state, Exception exception)
		    {
		        // Session changes reported to this callback go to onSessionStateChange; the same
		        // callback is given to the lifecycle helper and to the open and permission
		        // requests below.
		        onSessionStateChange(session, state, exception);
		    }
		};
		
		// create facebook lifecycle wrapper
		mFacebook = new UiLifecycleHelper(activity, mOnStatus);
		// Must run before the Session.getActiveSession() check below, which reads the session this
		// call sets up.
		mFacebook.onCreate(savedState);
		
		// check read session
		if (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED)
		{
			// restore user
			SharedPreferences sharedPrefs = mActivity.getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
			// A token is cached but the session is not opened yet, so the user's id and name come
			// from the preferences that getUserInfo wrote; if either is missing, hasUserInfo stays
			// false and a later open fetches them again.
			mUserID = sharedPrefs.getString(SocialAgentFB.CACHED_USER_ID, null);
			mUserNM = sharedPrefs.getString(SocialAgentFB.CACHED_USER_NM, null);
			if (hasUserInfo()) Log.i("CarToons", "fb user loaded: " + mUserID + " name: " + mUserNM);
		}
	}
	
    // native callbacks
    private native static void invitesResult(int result);
    /**
     * invitesResult, publishResult, statusChanged and pageHasStatus are only called through the
     * query helpers further down, which post them to the UI thread.
     */
    private native static void publishResult(int result);
    private native static void statusChanged(boolean conn);
    private native static void pageHasStatus(int state, int cb_id);
    /**
     * Receives the array built by queryLoadedFriends, with in-game friends before invitable ones.
     */
    private native static void loadedFriends(Object[] friends);
    /**
     * Receives the bitmap from loadPictureAsync, or null when the download or decode failed.
     */
    private native static void loadedPicture(String user, Bitmap picture);
    /**
     * Called as the constructor's first step after the app id lookup, before mActivity or the
     * helper exist.
     */
    private native static void initLifecycle();
    
    public boolean isConnected() {
        // Only an opened session counts; a session that holds just a cached token reports false.
        return Session.getActiveSession().isOpened();
    }
    
    public boolean hasUserInfo() {
    	return (mUserID != null && mUserNM != null);
    }
    
    /**
     * Requests only the id and name fields of the current user; on success both are kept in memory
     * and in preferences, and either way queryCurrentStatus then reports the outcome.
     */
    public void getUserInfo()
    {
    	Log.i("CarToons", "fb wants load user info");
    	
    	final Session session = Session.getActiveSession();
    	
    	Bundle params = new Bundle();
        params.putString("fields", "id,name");
    	
        Request getUserInfo = new Request(session, "me", params, null, new Request.Callback() {
            @Override
            public void onCompleted(Response response)
            {
            	GraphObject result = response.getGraphObject();
            	if (result != null)
            	{
            		mUserID = (String) result.getProperty("id");
            		mUserNM = (String) result.getProperty("name");
            		Log.i("CarToons", "fb query user id: " + mUserID + " name: " + mUserNM);
            		
                	SharedPreferences sharedPrefs = mActivity.getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
                	SharedPreferences.Editor editor = sharedPrefs.edit();
                	editor.putString(SocialAgentFB.CACHED_USER_ID, mUserID);
                	editor.putString(SocialAgentFB.CACHED_USER_NM, mUserNM);
                	// commit writes the preferences before returning, so the constructor can
                	// restore the user on a later launch.
                	editor.commit();
            	}
            	else
            	{
            		// On failure the previously known id and name, if any, are left unchanged.
            		Log.i("CarToons", "fb query failed: " + response);
            	}
            	
            	queryCurrentStatus();
            }
        });
    	
        getUserInfo.executeAsync();
    }
    
    /**
     * forceState 1 ends in a fresh login and 0 logs out; any other value toggles, so an opened
     * session with a known user is closed, an opened session without one fetches the user, and a
     * session that is not opened gets opened.
     */
    public void switchLogin(final int forceState) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	try
            	{
	                Session session = Session.getActiveSession();
                	// While a login is in progress the request is ignored, so a second open is not
                	// started on top of it.
                	if (session.getState() != SessionState.OPENING) 
                	{
	                    if (session.isOpened()) 
	                    {
	                    	Log.i("CarToons", "fb switch session (now opened) forceState: " + forceState);
	                    	if (forceState == 1) {
	                    		// Clearing the token before reopening forces a new login instead
	                    		// of reusing the cached credentials.
	                    		session.closeAndClearTokenInformation();
	                    		Session.openActiveSession(mActivity, true, DEF_PERMISSIONS, mOnStatus);
	                    	} else {
		                    	if (hasUserInfo() || (forceState == 0)) { 
		                    		session.closeAndClearTokenInformation();
		                    	} else {
		                    		getUserInfo();
	                    		}
	                    	}
	                    } 
                    	else if (forceState != 0)
	                    {
	                        // For a closed session, openActiveSession builds and opens a new
	                        // active session; a session that is only created is opened in place,
	                        // trying single sign-on first and falling back to the web login.
	                        if (session.isClosed()) {
		                    	Log.i("CarToons", "fb switch session (now closed) forceState: " + forceState);
	                    		Session.openActiveSession(mActivity, true, DEF_PERMISSIONS, mOnStatus);
	                    	} else {
		                    	Log.i("CarToons", "fb switch session (now created) forceState: " + forceState);
	                            Session.OpenRequest request = new Session.OpenRequest(mActivity);
	                            request.setPermissions(DEF_PERMISSIONS);
	                            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	                            session.openForRead(request);
	                    	}
	                    }
                	}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            		// Native code still receives a status after an exception, reflecting whatever
            		// state the session is left in.
            		queryCurrentStatus();
            	}
            }
        });
    }
    
    public void openPageByIndex(String index)
    {
    	Log.i("CarToons", "fb wants open page " + index);
    	
    	// The index is appended as a page path and opened through a VIEW intent by whichever app
    	// handles the link.
    	Uri page_link = Uri.parse("https://facebook.com/" + index);
    	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, page_link));
    }
    
    /**
     * Reports through pageHasStatus with cb_id passed back unchanged: -1 when not connected or
     * when the query returns no data list, 1 when me/likes for the index has at least one entry,
     * and 0 when it has none.
     */
    public void queryPageStatus(String index, final int cb_id)
    {
    	if (!isConnected()) { 
    		queryPageHasStatus(-1, cb_id); 
    		return;
    	}
    	
    	Log.i("CarToons", "fb wants query page status " + index);
    	
    	String cmd = "me/likes/" + index;
    	
        final Request likeQuery = new Request(Session.getActiveSession(), cmd, null, null, new Request.Callback() {
            public void onCompleted(Response response) 
            {
            	int result = -1;
            	GraphMultiResult multi_result = response.getGraphObjectAs(GraphMultiResult.class);
            	GraphObjectList<GraphObject> data = null;
            	if (multi_result != null) { data = multi_result.getData(); }
            	if (data != null)
            	{
            		int lk_count = data.size();
            		if (lk_count > 0) { result = 1; } else { result = 0; }
            	}
            	
            	Log.i("CarToons", "fb page status is " + result);
            	queryPageHasStatus(result, cb_id);
            }
        });
        
		// Started on the UI thread like the other requests here, whatever thread the caller is on.
		mActivity.runOnUiThread(new Runnable() { public void run() {
			likeQuery.executeAsync();
		}});
    }
    
    /**
     * Loads friends in two stages, first the friends from me/friends and then
     * me/invitable_friends, and hands both lists together to queryLoadedFriends only after the
     * second one arrives.
     */
    public void loadFriends()
    {
    	Log.i("CarToons", "fb wants load friends");
    	
    	final Session session = Session.getActiveSession();
    	final Bundle params = new Bundle();
        params.putString("fields", "id,name,gender,picture.width(64).height(64),installed");
    		
        final Request getIngameFriends = new Request(session, "me/friends", params, null, new Request.Callback() {
        	// One callback object serves both requests, and a null ingameFriends marks the first
        	// response.
        	private GraphObjectList<GraphObject> ingameFriends = null;
        	private GraphObjectList<GraphObject> invitableFriends = null;
        	
            @Override
            public void onCompleted(Response response)
            {
            	GraphMultiResult multi_result = response.getGraphObjectAs(GraphMultiResult.class);
            	GraphObjectList<GraphObject> data = null;
            	if (multi_result != null) { data = multi_result.getData(); }
            	if (data != null)            	
            	{
            		if (ingameFriends == null)
            		{
	            		// ingame partial success...
            			ingameFriends = data;
		                Log.i("CarToons", "fb load ingame friends done: " + ingameFriends.size());
		                
		                // get invitable friends list
		                final Request getInvitableFriends = new Request(session, "me/invitable_friends", params, null, this);
	                	mActivity.runOnUiThread(new Runnable() { public void run() {
	                		getInvitableFriends.executeAsync();
	                	}});
            		}
            		else
            		{
		                invitableFriends = data;
		                Log.i("CarToons", "fb load invitable friends done: " + invitableFriends.size());
		                
		                // build final friend list
		                queryLoadedFriends(ingameFriends, invitableFriends);
            		}
	            }
	            else
	            {
	                // A failure at either stage only logs, so loadedFriends is not called for that
	                // load.
	                Log.i("CarToons", "fb load friends failed: " + response);
	            }
            }
        });
        
        // execute initial query
    	mActivity.runOnUiThread(new Runnable() { public void run() {
    		getIngameFriends.executeAsync();
    	}});
    }
    
    /**
     * Blocking download that decodes the response body into a bitmap; any exception, from a
     * malformed URL to a network error, is printed and gives null, as does a stream BitmapFactory
     * cannot decode, so callers run it in the background as loadPictureAsync does.
     */
    public Bitmap loadPicture(String url)
    {
    	Bitmap picture = null;
    	try
    	{ 
	    	URL fb_link = new URL(url);
	    	HttpURLConnection connection = (HttpURLConnection) fb_link.openConnection();
	    	connection.setDoInput(true);
	    	connection.setInstanceFollowRedirects(true);
	    	connection.connect();
	    	InputStream in = connection.getInputStream();
	    	picture = BitmapFactory.decodeStream(in);
	    	in.close();
	    	connection.disconnect();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return picture;
    }
    
    public Bitmap loadPicture(String user, int w, int h)
    {
    	// Builds the Graph picture endpoint for the user with the width and height as query
    	// parameters; loadPicture follows the redirect to the image itself.
    	return loadPicture("https://graph.facebook.com/" + user + "/picture?width=" + w + "&height=" + h);
    }
    
    public void loadPictureAsync(final String user, final int w, final int h)
    {
    	// The AsyncTask is created and started on the UI thread, so onPostExecute hands the result
    	// to loadedPicture there, even when it is null.
    	mActivity.runOnUiThread(new Runnable() { 
    		public void run() {
    			AsyncTask<Void, Void, Bitmap> loader = new AsyncTask<Void, Void, Bitmap>() 
    			{
    				public Bitmap doInBackground(Void... params) {
    					return loadPicture(user, w, h);
    				}
    				
    				protected void onPostExecute(Bitmap picture) {
    					loadedPicture(user, picture);
    				}
    			};
    			loader.execute();
    		}
    	});
    }
    
    /**
     * Accepts the picture field either as a plain URL string or as an object whose data holds url
     * and is_silhouette; a silhouette, a missing field or a malformed object returns null.
     */
    public String getPictureURL(GraphObject friend)
    {
	    String url = null;
	      Object pic_field = friend.getProperty("picture");
	      if (pic_field instanceof String)
	      {
	    	  url = (String) pic_field;
	      }
	      else if (pic_field instanceof JSONObject)
	      {
	    	  try
	    	  {
	    		  JSONObject friend_picture = ((JSONObject) pic_field).getJSONObject("data");
	    		  boolean is_silhouette = friend_picture.getBoolean("is_silhouette");
	    		  if (!is_silhouette) {
	    			  url = friend_picture.getString("url");
	    		  }
	    	  }
	    	  catch (Exception e)
	    	  {
	    		  e.printStackTrace();
	    	  }
	      }
	      return url;
    }
    
    public void queryLoadedFriends(GraphObjectList<GraphObject> ingameFriends, GraphObjectList<GraphObject> invitableFriends)
    {
        int ingame_count = 0, invitable_count = 0;
    	if (ingameFriends != null) { ingame_count = ingameFriends.size(); }
    	if (invitableFriends != null) { invitable_count = invitableFriends.size(); }
    	
        // A null list counts as empty; for example, 3 in-game and 5 invitable friends give an
        // array of 8, with in-game friends at indices 0 to 2 and invitable ones at 3 to 7.
        Object[] friend_list = new Object[ingame_count + invitable_count];
        int list_index = 0;
        
        // copy ingame friends
        if (ingameFriends != null)
        {
	        for (GraphObject friend : ingameFriends) {
	        	friend_list[list_index++] = friend;
	        }
        }
        
        // copy invitable friends
        if (invitableFriends != null)
        {
	        for (GraphObject friend : invitableFriends) {
	        	friend_list[list_index++] = friend;
	        }
        }
        
        loadedFriends(friend_list);
    }
    
    /**
     * Shows a requests dialog for the active session; a null user or message leaves that field
     * unset.
     */
    public void inviteFriends(String user, String message)
    {
    	Log.i("CarToons", "fb want invite friends");
    	
    	WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(mActivity, Session.getActiveSession());
    	
    	// setup message
    	if (message != null) {
    		builder.setMessage(message);
    	}
    	
    	// setup target
    	if (user != null) {
    	    builder.setTo(user);
    	}
    	
    	// setup callback
    	builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
		    public void onComplete(Bundle values, FacebookException error) {
		        if (error == null) {
			    	String post_id = values.getString("request");
			    	// A missing or blank request id counts as not sent (0), a real id as sent (1);
			    	// an explicit cancel also reports 0, and any other error reports -1.
			    	if ((post_id == null) || (post_id.trim().length() == 0)) {
			    		queryInvitesResult(0);
			    	} else {
			    		queryInvitesResult(1);
			    	}
			    } else {
			    	Log.i("CarToons", "fb invite error: " + error.toString());
			    	if (error instanceof FacebookOperationCanceledException) {
			    		queryInvitesResult(0);
			    	} else {
			    		queryInvitesResult(-1);
			    	}
			    }
		    }
		});
    	
    	// invoke dialog
    	mActivity.runOnUiThread(new Runnable() { public void run() {
    		// The dialog is built and shown on the UI thread, because the caller may be on another
    		// thread.
    		builder.build().show();
    	}});
    }
    
    /**
     * Queues a link post with no app link and tries to publish it now; if login or publish
     * permission is missing, handlePendingMessage asks for it and the post resumes from
     * onSessionStateChange.
     */
    public void postMessage(String name, String desc, String image) {
    	mPendingMessage = new Message(name, desc, null, image);
        handlePendingMessage(true);
    }
    
    public void postPicture(Bitmap image) {
    	// Logs the size, which needs a non-null bitmap.
    	Log.i("CarToons", "fb want publish picture " + image.getWidth() + "x" + image.getHeight());
		mPendingMessage = new Message(image);
		handlePendingMessage(true);
    }
    
    /**
     * Swaps the red and blue bytes of each pixel in place and keeps alpha and green; for example
     * 0xFF112233 becomes 0xFF332211. The masked blue value is never negative, so the right shift
     * brings no sign bits in.
     */
    public void postPicture(int[] pixels, int size_w, int size_h)
    {
    	// swap red and blue channels
    	for (int p = 0; p < pixels.length; ++p)
    	{
    		int alpha = pixels[p] & 0xFF000000;
    		int green = pixels[p] & 0x0000FF00;
    		int blue = (pixels[p] & 0x00FF0000) >> 16;
    		int red = (pixels[p] & 0x000000FF) << 16;
        	pixels[p] = (alpha | green | blue | red);
    	}
    	
    	Bitmap image = Bitmap.createBitmap(pixels, size_w, size_h, Bitmap.Config.ARGB_8888);
    	postPicture(image);
    }
    
    /**
     * Reports true only when the session is opened and both id and name are known, so an open
     * session that is still fetching the user reads as disconnected.
     */
    public void queryCurrentStatus() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                statusChanged(isConnected() && hasUserInfo());
            }
        });
    }
    
    /**
     * Like the other query helpers, this posts the native call to the UI thread so results arrive
     * on one thread whichever callback produced them.
     */
    private void queryInvitesResult(final int result) {
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			invitesResult(result);
    		}
    	});
    }
    
    private void queryPublishResult(final int result) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                publishResult(result);
            }
        });
    }
    
    private void queryPageHasStatus(final int result, final int providedCB) {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	pageHasStatus(result, providedCB);
            }
        });
    }
    
    /**
     * Opening without a known user starts getUserInfo, which reports the status once it finishes;
     * closing clears the in-memory user (the stored preferences are kept) and reports at once.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
    	Log.i("CarToons", "fb session state chaged to " + state);
    	
        if (state.isOpened() || state.isClosed()) 
        {
            if (state.isOpened()) {
            	if (!hasUserInfo()) { getUserInfo(); }
            	else queryCurrentStatus();
            }
            if (state.isClosed()) {
            	mUserNM = null;
            	mUserID = null;
            	queryCurrentStatus();
            }
            
            // Any opened or closed transition settles a waiting post, whether it publishes now or
            // is reported as cancelled.
            if (mPendingMessage != null) {
                handlePendingMessage(false);
            }
        }
    }
    
    private boolean hasPublishPermission()
    {
        Session session = Session.getActiveSession();
        // The session must be opened and already granted publish_actions; read-only logins fail
        // this check.
        return (session != null && session.isOpened() && session.getPermissions().contains("publish_actions"));
    }
    
    private void onDialogSuccess() {
    	Log.i("CarToons", "fb dialog success");
        queryPublishResult(1);
    }
    
    private void onDialogCancelled() {
    	Log.i("CarToons", "fb dialog cancel");
        queryPublishResult(0);
    }
    
    private void onDialogError(Exception error) {
    	if (error == null) Log.i("CarToons", "fb dialog undefined error");
    	else Log.i("CarToons", "fb dialog error: " + error.toString());
        queryPublishResult(-1);
    }
    
    /**
     * openSession is true when a post starts and false from the session callback. With true,
     * missing login or permission is requested and the message stays queued; with false, it is
     * published if possible and otherwise dropped below.
     */
    private void handlePendingMessage(boolean openSession)
    {
        Session session = Session.getActiveSession();
        if (session.isOpened()) 
        {
            if (hasPublishPermission())
            {
                publishMessage(mPendingMessage);
                mPendingMessage = null;
            } 
            else if (openSession)
            {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, ALL_PERMISSIONS);
                newPermissionsRequest.setCallback(mOnStatus);
                newPermissionsRequest.setRequestCode(-1);
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
        } 
        else if (openSession && session.getState() != SessionState.OPENING) 
        {
            if (session.isClosed()) {
                // A closed session is replaced with a fresh active session before it is asked to
                // open for publishing.
                session = new Session(mActivity);
                Session.setActiveSession(session);
            }
            Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
            openRequest.setCallback(mOnStatus);
            openRequest.setPermissions(ALL_PERMISSIONS);
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            // An open failure is only printed, and the message stays queued until a later session
            // change or post.
            try { session.openForPublish(openRequest); } catch (Exception e) { e.printStackTrace(); }
        }
        if (!openSession && mPendingMessage != null) {
        	// pending message could not be published, report it as cancelled
            mPendingMessage = null;
            queryPublishResult(0);
        }
    }
    
    /**
     * Pictures are uploaded directly by a Graph request with no dialog; link posts go through the
     * native share dialog when one can be presented, otherwise through the web feed dialog. Every
     * path ends in onDialogSuccess, onDialogCancelled or onDialogError.
     */
    private void publishMessage(Message message) 
    {
    	if (message.isPicture())
    	{
            final Request postPhotoRequest = Request.newUploadPhotoRequest(Session.getActiveSession(), message.picture, new com.facebook.Request.Callback() {
                public void onCompleted(Response response)
                {
                	if (response.getError() == null) {
                		onDialogSuccess();
                	} else {
                		onDialogError(response.getError().getException());
                	}
                }
            });
            
        	mActivity.runOnUiThread(new Runnable() { 
        		public void run() {
        			postPhotoRequest.executeAsync();
        		}
        	});
    	}
    	else 
    	{
	        boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(mActivity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	        if (canPresentShareDialog) {
	            publishUsingShareDialog(message);
	        } else {
	            publishUsingWebDialog(message);
	        }
    	}
    }
    
    /**
     * Presents the native share dialog with the message's name and description, adding the link
     * and picture only when they are set.
     */
    private void publishUsingShareDialog(Message message) {
        FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mActivity);
        builder.setName(message.name);
        builder.setDescription(message.desc);
        if (message.appLink != null) {
            builder.setLink(message.appLink);
        }
        if (message.imgLink != null) {
            builder.setPicture(message.imgLink);
        }
        FacebookDialog.PendingCall pendingCall = builder.build().present();
        // Tracking the call lets the share dialog's result arrive through onActivityResult, where
        // ShareDialogCallbackWrapper maps it to a publish result.
        mFacebook.trackPendingDialogCall(pendingCall);
    }

    /**
     * Fallback feed dialog tied to the active session; its result comes straight to
     * WebDialogCallbackWrapper rather than through onActivityResult.
     */
    private void publishUsingWebDialog(Message message) {
        WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession());
        builder.setName(message.name);
        builder.setDescription(message.desc);
        if (message.appLink != null) {
            builder.setLink(message.appLink);
        }
        if (message.imgLink != null) {
            builder.setPicture(message.imgLink);
        }
        builder.setOnCompleteListener(new WebDialogCallbackWrapper());
        builder.build().show();
    }
    
    private class ShareDialogCallbackWrapper implements FacebookDialog.Callback
    {
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
        {
        	onDialogError(error);
        }

        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
        {
            // A completion with no data or no non-blank post id is reported as cancelled (0),
            // otherwise as success (1).
            String completed = (data != null) ? FacebookDialog.getNativeDialogPostId(data) : null;

            if ((data == null) || (completed == null) || (completed.trim().length() == 0)) {
                onDialogCancelled();
            } 
            else {
                onDialogSuccess();
            }
        }
    }
    
    private class WebDialogCallbackWrapper implements WebDialog.OnCompleteListener
    {
        public void onComplete(Bundle values, FacebookException error)
        {
            if (error == null) {
            	// A missing or blank post_id counts as cancelled; a cancel exception also gives 0,
            	// and any other error gives -1.
            	String completed = values.getString("post_id");
                if ((completed == null) || (completed.trim().length() == 0)) {
                    onDialogCancelled();
                } else {
                    onDialogSuccess();
                }
            } else if (error instanceof FacebookOperationCanceledException) {
                onDialogCancelled();
            } else {
                onDialogError(error);
            }
        }
    }

    /**
     * No SDK work happens on start or stop; the helper is driven only by resume, pause, destroy,
     * saved state and activity results.
     */
    public void onStart()
    {
    }
    
    public void onResume()
    {
        // The host activity must call each of these forwarders from its matching callback, because
        // UiLifecycleHelper tracks the session and pending dialogs through them.
        mFacebook.onResume();
    }

    public void onPause()
    {
        mFacebook.onPause();
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
        mFacebook.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        mFacebook.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Forwards activity results so logins and share dialogs can finish; a new
        // ShareDialogCallbackWrapper turns native share results into publishResult codes.
        mFacebook.onActivityResult(requestCode, resultCode, intent, new ShareDialogCallbackWrapper());
    }
}
