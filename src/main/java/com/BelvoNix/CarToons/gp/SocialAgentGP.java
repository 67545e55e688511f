/*
 * Connects native game code to Google Play Games and Google+ through one GoogleApiClient: the
 * owning activity builds this object, forwards onStart, onStop, onSaveInstanceState and
 * onActivityResult to it, and native code calls the public methods. The connection callbacks store
 * the signed-in user's id and name, and queryCurrentStatus tells native code on the UI thread
 * whether the client is connected and both values are known. Sign-in UI appears only when a login
 * was explicitly requested (mForceConnect) and no resolution is already on screen (mResolveError).
 * Friend lists, pictures and invite outcomes come back through the native callbacks after the
 * asynchronous work finishes.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.People.LoadPeopleResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SocialAgentGP implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * These are declared native, so their bodies come from a native library; each SocialAgentGP
	 * constructor calls initLifecycle once before the client is built.
	 */
	private static native void initLifecycle();
	private static native void statusChanged(boolean login);
	private static native void loadedFriends(Object[] friends);
	private static native void loadedPicture(String user_id, Bitmap bmp);
	private static native void publishResult(int result);
	private static native void invitesResult(int result);

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;

	private String mUserID;
	private String mUserNM;
	
	/**
	 * True while a sign-in resolution activity is open; it is restored from the saved bundle in
	 * the constructor.
	 */
	private boolean mResolveError;
	/**
	 * Set only by switchLogin and consumed by onConnectionFailed, so failures of automatic
	 * connects, such as the one in onStart, never open sign-in UI.
	 */
	private boolean mForceConnect;
	/**
	 * Only written to the log.
	 */
	private String mLinkID;

	// activity request codes
	private static final int RC_INTENT_SIGN_IN 		= 5001;
	/**
	 * These codes let onActivityResult tell apart the activities started from this class.
	 */
	private static final int RC_INTENT_INVITES 	= 5002;
	private static final int RC_SHOW_ACHIEVEMENTS 	= 5003;
	private static final int RC_SHOW_LEADERBOARDS 	= 5004;
	
	// internal state vars
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	
	// constructor
	public SocialAgentGP(Activity activity, Bundle savedInstanceState)
	{
		// get app link id
		mLinkID = Utility.getMetadataApplicationId(activity);
		
		// When the manifest has meta-data, the Games APP_ID replaces the value taken above;
		// Bundle.getString yields null if that key is absent.
		try
		{
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				mLinkID = ai.metaData.getString("com.google.android.gms.games.APP_ID");
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		Log.d("CarToons", "gp create lifecycle for app_id " + mLinkID);
	    
		// init lifecycle
		initLifecycle();
		
		// store activity
		mActivity = activity;
		
		// create client
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES)
			.addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
		
		// get states
		mResolveError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
		// The constructor does not connect; the first connect happens in onStart.
		mForceConnect = false;
	}
	
	// get connect status
	public boolean isConnected()
	{
		return mGoogleApiClient.isConnected();
	}
	
	// has user info
	public boolean hasUserInfo()
	{
		// Both fields are set together in onConnected and cleared together on logout or
		// suspension.
		return mUserID != null && mUserNM != null;
	}
	
	// switch login
	public void switchLogin(int login)
	{
		// Calls made while a connect is in progress are ignored. When connected, login 1 clears
		// the account and reconnects, and any other value signs out. When not connected, any
		// nonzero value connects, and 0 does nothing.
		if (!mGoogleApiClient.isConnecting())
		{
			if (mGoogleApiClient.isConnected())
			{
				mUserNM = null;
				mUserID = null;
				
				if (login == 1)
				{
					// force reconnect is requested
					mForceConnect = true;
					
					// reset login, this should cause resolution to show login
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					// mForceConnect is set first so that, if this reconnect fails,
					// onConnectionFailed may start the sign-in resolution.
					mGoogleApiClient.reconnect();
				}
				else
				{
					// do proper disconnect
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					// Reports the signed-out state at once, because both user fields were cleared
					// above.
					queryCurrentStatus();
				}
			}
			else if (login != 0)
			{
				// force reconnect is requested
				mForceConnect = true;
				
				// do logical login or connect
				mGoogleApiClient.connect();
			}
		}
	}
	
	// load friends
	public void loadFriends()
	{
		Log.i("CarToons", "gp wants load friends");
		// A null page token asks for the first page of visible people.
		PendingResult<LoadPeopleResult> result = Plus.PeopleApi.loadVisible(mGoogleApiClient, null);
		result.setResultCallback(
				new ResultCallback<LoadPeopleResult>()
				{
					@Override
					public void onResult(LoadPeopleResult peopleData)
					{
						int status = peopleData.getStatus().getStatusCode();
						if (status == CommonStatusCodes.SUCCESS)
						{
							PersonBuffer personBuffer = peopleData.getPersonBuffer();
							int count = personBuffer.getCount();
							Log.i("CarToons", "gp load friends done: " + count);
							
							// The Person objects are read from the buffer, which is closed right
							// after queryLoadedFriends returns, so native code must finish reading
							// them inside that call.
							Person[] friends = new Person[count];
							for (int i=0; i<count; i++)
								friends[i] = personBuffer.get(i);
							
							queryLoadedFriends(friends);
							personBuffer.close();
						}
						else
						{
							// A null array tells native code the load failed. On SIGN_IN_REQUIRED
							// the client reconnects without setting mForceConnect, so a second
							// failure shows no sign-in UI.
							queryLoadedFriends(null);
							if (status == CommonStatusCodes.SIGN_IN_REQUIRED)
							{
								Log.i("CarToons", "gp load friends requires relogin");
								mGoogleApiClient.disconnect();
								mGoogleApiClient.connect();
							}
							else
								Log.e("CarToons", "gp load friends failed with status: " + peopleData.getStatus());
						}
						// Releases the result on every path, successful or not.
						peopleData.release();
					}
				});
	}
	
	// load user picture
	public Bitmap loadPicture(String user_id, int width, int height)
	{
		// result.await blocks, so this method must not run on the UI thread; loadPictureAsync
		// calls it from an AsyncTask. Any failure leaves null as the result.
		String getURL = null;
		Bitmap gcIcon = null;
		try
		{
			PendingResult<LoadPeopleResult> result = Plus.PeopleApi.load(mGoogleApiClient, user_id);
			
			LoadPeopleResult personData = result.await();
			int status = personData.getStatus().getStatusCode();
			if (status == CommonStatusCodes.SUCCESS)
			{
				PersonBuffer personBuffer = personData.getPersonBuffer();
				int count = personBuffer.getCount();
				
				if (count > 0)
				{
					Person person = personBuffer.get(0);
					if (person.hasImage())
					{
						getURL = person.getImage().getUrl();
						int p = getURL.indexOf("?sz=");
						if (p != -1)
							getURL = getURL.substring(0, p);
					}
				}
				personBuffer.close();
			}
			personData.release();
			
			if (getURL != null)
			{
				URL gcLink = new URL(getURL + "?sz=" + width);
				InputStream in = gcLink.openConnection().getInputStream();
				gcIcon = BitmapFactory.decodeStream(in);
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return gcIcon;
	}
	
	// load user picture async without blocking ui thread
	public void loadPictureAsync(final String user_id, final int width, final int height)
	{
		// The AsyncTask is created on the UI thread, so onPostExecute, and with it loadedPicture,
		// runs there; a failed load passes null.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AsyncTask<Void, Void, Bitmap> loader = new AsyncTask<Void, Void, Bitmap>()
				{
					@Override
					public Bitmap doInBackground(Void... params)
					{
						return loadPicture(user_id, width, height);
					}

					@Override
					protected void onPostExecute(Bitmap result)
					{
						loadedPicture(user_id, result);
					}
				};
				loader.execute();
			}
		});
	}
	
	// invite friends
	public void inviteFriends(String invited_ids, String invite_msg)
	{
		// invited_ids is a comma-separated list, so "a,b" becomes two recipients, each created
		// with the display name "friend".
		String[] ids = invited_ids.split(",");
	    List<Person> friends = new ArrayList<Person>(ids.length);
	    for (String id : ids)
	    	friends.add(PlusShare.createPerson(id, "friend"));
	    
	    Log.i("CarToons", "gp want invite friends " + ids.length);
	    
		// use a link back to app market
		final String link = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
		final String deep_source = link;
		
		PlusShare.Builder plus = new PlusShare.Builder(mActivity);
		plus.addCallToAction("PLAY", Uri.parse(link), deep_source);
	    plus.setContentUrl(Uri.parse(link));
	    plus.setContentDeepLinkId(deep_source, null, null, null);
	    // The current signed-in person is passed as the sender alongside the recipient list.
	    plus.setRecipients(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient), friends);
	    plus.setText(invite_msg);

	    // The share activity's outcome returns under RC_INTENT_INVITES, and onActivityResult
	    // always reports it to native code as 0.
	    mActivity.startActivityForResult(plus.getIntent(), RC_INTENT_INVITES);
	}
	
	// query current status
	public void queryCurrentStatus()
	{
		// Posting to the UI thread means statusChanged always runs there, whichever thread calls
		// this method.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				statusChanged(isConnected() && hasUserInfo());
			}
		});
	}
	
	// query current friend list
	public void queryLoadedFriends(final Object[] data)
	{
		// Unlike queryCurrentStatus, this calls native code directly on the caller's thread.
		loadedFriends(data);
	}
	
	// implement ConnectionCallbacks
    @Override
    public void onConnected(Bundle connectionHint)
    {
    	Log.i("CarToons", "gp service connected");
    	
        // If no profile is returned, the user fields stay as they were, and after a logout they
        // are null, so the status reported below is false even though the client is connected.
        Person player = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (player != null)
        {
        	mUserID = player.getId();
            mUserNM = player.getDisplayName();
            Log.i("CarToons", "gp user loaded: " + mUserID + " name: " + mUserNM);
        }
        else
        	Log.i("CarToons", "gp missing user info");
        
		queryCurrentStatus();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
    	Log.i("CarToons", "gp service suspended");
        // Clearing both fields makes hasUserInfo false until the next onConnected.
        mUserNM = null;
        mUserID = null;
        queryCurrentStatus();
    }

    // implement OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
    	Log.i("CarToons", "gp service connection failed: " + result.toString());
    	
        // While a resolution is on screen, further failures are ignored so only one sign-in dialog
        // opens. The flag survives recreation through onSaveInstanceState and is cleared in
        // onActivityResult, or at once when the resolution cannot be started.
        if (!mResolveError)
        {
        	// Failures from automatic connects, such as onStart or the relogin in loadFriends,
        	// find this flag false and are dropped without a status report. Resetting the flag
        	// means one request opens at most one resolution.
        	if (mForceConnect)
        	{
        		mForceConnect = false;
        		
	            if (result.hasResolution())
	            {
	                try
	                {
	                    mResolveError = true;
	                    result.startResolutionForResult(mActivity, RC_INTENT_SIGN_IN);
	                }
	                catch (Exception e)
	                {
						Log.i("CarToons", "gp resolution exception: " + e.toString());
						// No resolution is on screen, so later failures are handled again.
						mResolveError = false;
	                    if (e instanceof IntentSender.SendIntentException)
	                    {
	                        // The retry runs with mForceConnect already false, so a further
	                        // failure opens no UI.
	                        mGoogleApiClient.connect();
	                    }
	                }
	            }
	            else
	            {
	            	Log.i("CarToons", "gp no resolution result");
	            	// Reports the unchanged, not-signed-in state to native code.
	            	queryCurrentStatus();
	            }
        	}
        }
    }

    // show leaderboard
	public void showLeaderboard(String leaderboard_id)
	{
		if (isConnected())
		{
			Log.i("CarToons", "gp show leaderbord: " + leaderboard_id);
            mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboard_id), RC_SHOW_LEADERBOARDS);
		}
		else
		{
			// Starts a login instead; the leaderboard is not opened afterwards on its own.
			switchLogin(1);
		}
	}
	
	// show achievement
	public void showAchievement()
	{
		if (isConnected())
		{
			Log.i("CarToons", "gp show achievements");
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_SHOW_ACHIEVEMENTS);
		}
		else
		{
			switchLogin(1);
		}
	}

	// check user is signed
	public boolean checkGP()
	{
		return isConnected();
	}

	// post leaderboard result
	public void postLeaderboard(String leaderboard_id, long score)
	{
		if (isConnected())
        	Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard_id, score);
	}
	
	// post achievement result
	public void postAchievement(String achievement_id, int cur_progress, int max_progress)
	{
		// fix progress
        cur_progress = cur_progress > max_progress ? max_progress : cur_progress;
        
		// The progress is first clamped to max_progress, so cur 7 with max 5 sends 5 steps. A max
		// of 1 or less unlocks the achievement outright. A progress of zero or less, or no
		// connection, sends nothing.
		if (cur_progress > 0 && isConnected())
		{
			if (max_progress > 1)
				Games.Achievements.setSteps(mGoogleApiClient, achievement_id, cur_progress);
			else
				Games.Achievements.unlock(mGoogleApiClient, achievement_id);
		}
	}

	// on activity lifecycle methods
	public void onStart()
	{
		// Without a previously chosen account this connect fails silently, because mForceConnect
		// is false.
		mGoogleApiClient.connect();
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
        // Pairs with the connect in onStart.
        if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
	}

	public void onDestroy()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
		// Keeps the open-resolution flag across activity recreation so a second sign-in dialog is
		// not started.
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolveError);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// manage signin process
		if (requestCode == RC_INTENT_SIGN_IN)
		{
			// Cleared for every outcome, so later connection failures are handled again.
			mResolveError = false;
			Log.i("CarToons", "gp connect result code: " + resultCode);
			
			if (resultCode == Activity.RESULT_OK)
			{
				// The guard avoids starting a second connect when the client is already connecting
				// or connected.
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
	            	mGoogleApiClient.connect();
			}
			else
			{
				queryCurrentStatus();
			}
		}
		
		// manage invite friend process
		if (requestCode == RC_INTENT_INVITES)
		{
			// result is ignored on GP
			invitesResult(0);
		}

		if (requestCode == RC_SHOW_ACHIEVEMENTS || requestCode == RC_SHOW_LEADERBOARDS)
		{
			// The games UI reports that the session is no longer valid. Because mForceConnect is
			// not set here, a failed reconnect does not open sign-in UI.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// we need to force a reconnect
				Log.i("CarToons", "gp reconnect required");
	            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	            mGoogleApiClient.reconnect();
			}
		}
		
	}

}
