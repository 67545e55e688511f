/*
 * Plays a video from the app's assets in full screen: playVideo starts this activity with the
 * asset path in an intent extra, onCreate prepares a MediaPlayer, and playback starts once the
 * SurfaceView's surface exists. The end of the video, a touch release, or a failure to open the
 * file calls onCompletion, which releases the player and finishes the activity. A null mPlayer
 * marks a player that has already been released, which prevents a second release in onDestroy.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VideoPlayer extends Activity implements View.OnTouchListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener
{
	// intent extra key for the video path
    private static String FILE_NAME = "file";

    // video player
    private SurfaceView mWindow;
    private MediaPlayer mPlayer;

    // play video
	static void playVideo(Context ctx, String path)
	{
        Intent videoPlaybackActivity = new Intent(ctx, VideoPlayer.class);
        videoPlaybackActivity.putExtra(FILE_NAME, path);
        ctx.startActivity(videoPlaybackActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    // setup activity
        Bundle extras = getIntent().getExtras();
	    String fileName = extras.getString(FILE_NAME);
	    
        try
        {
        	// openFd requires the asset to be stored uncompressed in the package; otherwise it
        	// throws and the catch below ends the activity.
        	AssetFileDescriptor afd = getAssets().openFd(fileName);
        	try
        	{
        		mPlayer = new MediaPlayer();
        		// The offset and length are needed because the descriptor covers the whole package
        		// file, not only this asset.
        		mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        		mPlayer.setOnCompletionListener(this);
        		mPlayer.prepare();
        	}
        	finally
        	{
        		// Closing the descriptor after prepare; the player keeps its own reference to the
        		// data source.
        		afd.close();
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// Releases the player if one was created and requests finish; onCreate still goes on
        	// to build the view.
        	onCompletion(mPlayer);
        }
	    
        // create surface view
	    mWindow = new SurfaceView(this);
	    mWindow.setOnTouchListener(this);
	    mWindow.getHolder().addCallback(this);
	    setContentView(mWindow);
	}

    // Needed by SurfaceHolder.Callback
	@Override
    public void surfaceCreated(SurfaceHolder holder)
    {
		// The display can be attached only once the surface exists, so playback starts here rather
		// than in onCreate.
		mPlayer.setDisplay(holder);
		mPlayer.start();
    }

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
		// The surface goes when the screen is left; surfaceCreated starts playback again on return.
		if (mPlayer != null)
			mPlayer.pause();
    }

	@Override
	protected void onDestroy()
	{
		// Leaving by back, or any other end before completion, releases the player here.
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

    // Needed by OnCompletionListener
	@Override
    public void onCompletion(MediaPlayer mp)
    {
		if (mPlayer != null)
		{
			Log.i("CarToons", "video - completion");
			mPlayer.release();
			mPlayer = null;
		}
       	finish();
    }

    // Needed by OnTouchListener
	@Override
    public boolean onTouch(View v, MotionEvent motionEvent)
    {        
        int nAction = motionEvent.getAction();
        // Masking out the pointer index lets a second finger's ACTION_POINTER_UP match as well.
        nAction &= MotionEvent.ACTION_MASK;
        
        if (mPlayer != null)
        {
            if (nAction == MotionEvent.ACTION_POINTER_UP || nAction == MotionEvent.ACTION_UP)
            {
            	Log.i("CarToons", "video - touch");
            	onCompletion(mPlayer);
            }
        }
        
        // Returning true consumes ACTION_DOWN, which is required for the later up events to reach
        // this listener.
        return true;
    }
}
