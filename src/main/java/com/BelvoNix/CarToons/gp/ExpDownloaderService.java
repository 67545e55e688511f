/*
 * Supplies the expansion-file downloader library with its license key, salt and alarm receiver,
 * and provides DownloaderLayout, an XML-inflated view that shows download state and progress. The
 * layout creates a client stub after inflation; the host calls onStart and onStop to connect and
 * disconnect it. Once the service connects, the layout gets a proxy for pause, resume and cellular
 * requests, and registers its messenger to receive state and progress messages. setCompletion must
 * be called before the completed state arrives, since that state runs the stored Runnable.
 */
package com.BelvoNix.CarToons.gp;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpDownloaderService extends DownloaderService
{
    private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public String getPublicKey() 
    {
        // Key the library uses for its license check, taken from Properties.
        return Properties.getPublicKey();
    }

    @Override
    public byte[] getSALT() 
    {
        // The same array instance is returned on every call.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() 
    {
        // Points the library's alarms at the receiver that restarts this service.
        return ExpDownloaderReceive.class.getName();
    }

    /**
     * Declares the IDownloaderClient callbacks, which arrive through the stub created in
     * onFinishInflate.
     */
    public static class DownloaderLayout extends RelativeLayout implements IDownloaderClient
    {
        ProgressBar mProgress;
        TextView mStatusText;
        TextView mProgressFrac;
        TextView mProgressPerc;
        TextView mSpeed;
        TextView mTimer;

        Button mPauseButton;
        Button mWifiSettingsButton;

        Runnable    mRunCompletion;
        
        /**
         * Last state shown; setState compares against it so the status text changes only when the
         * state does.
         */
        int mState;
        
        /**
         * Mirrors the pause button: true means the button offers resume.
         */
        boolean mPause;

        /**
         * Null until onServiceConnected; the pause button checks for this.
         */
        IDownloaderService mRemoteService;
        /**
         * Created at the end of onFinishInflate; onStart and onStop check it for null when called
         * before inflation.
         */
        IStub mDLStub;
        View mViewDownload;
        View mViewCellular;

        public DownloaderLayout(Context context, AttributeSet attrs) 
        {
            super(context, attrs);
        }

        @Override
        protected void onFinishInflate() 
        {
            super.onFinishInflate();
            // Each of these IDs must exist in the inflated layout, because the buttons get
            // listeners right away.
            mProgress       = (ProgressBar)findViewById( R.id.progressBar );
            mStatusText     = (TextView) findViewById( R.id.statusText );
            mProgressFrac   = (TextView) findViewById( R.id.progressAsFraction );
            mProgressPerc   = (TextView) findViewById(R.id.progressAsPercentage );
            mSpeed          = (TextView) findViewById( R.id.progressAverageSpeed );
            mTimer          = (TextView) findViewById( R.id.progressTimeRemaining );

            mViewDownload   = findViewById( R.id.downloaderDashboard );
            mViewCellular   = findViewById( R.id.approveCellular );

            mPauseButton    = (Button) findViewById( R.id.pauseButton );
            mWifiSettingsButton = (Button) findViewById( R.id.wifiSettingsButton );

            mPauseButton.setOnClickListener
            (
                new View.OnClickListener() 
                {
                    @Override
                    public void onClick( View view ) 
                    {
                        // mRemoteService is set only in onServiceConnected; a tap before that
                        // does nothing.
                        if( mRemoteService == null )
                        {
                            return;
                        }
                        if( mPause ) 
                        {
                            mRemoteService.requestContinueDownload();
                        } 
                        else 
                        {
                            mRemoteService.requestPauseDownload();
                        }
                        // Flips the local flag immediately; the next onDownloadStateChanged
                        // overwrites it with the service's actual state.
                        setPause( !mPause );
                    }
                }
            );

            mWifiSettingsButton.setOnClickListener
            (
                new View.OnClickListener() 
                {
                    @Override
                    public void onClick( View v ) 
                    {
                        // Opens system Wi-Fi settings so the user can connect Wi-Fi instead of
                        // allowing cellular.
                        Intent intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
                        getContext().startActivity( intent );
                    }
                }
            );
            
            Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
            resumeOnCell.setOnClickListener
            (
                new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        // Grants cellular downloading, resumes, and hides the prompt; the service
                        // must already be connected.
                        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mViewCellular.setVisibility(View.GONE);
                    }
                }
            );

            // Binds this client to ExpDownloaderService; messages come back through the
            // IDownloaderClient methods.
            mDLStub = DownloaderClientMarshaller.CreateStub(this, ExpDownloaderService.class);
        }

        private void setState( int newState ) 
        {
            if (mState != newState) 
            {
                mState = newState;
                // The library's Helpers map each state to its string resource.
                mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
            }
        }

        private void setPause(boolean paused)
        {
            mPause = paused;
            // The label names the action the next tap performs.
            mPauseButton.setText( paused ? R.string.text_button_resume : R.string.text_button_pause );
        }

        @Override
        public void onServiceConnected( Messenger m ) 
        {
            mRemoteService = DownloaderServiceMarshaller.CreateProxy( m );
            // Gives the service this stub's messenger so state and progress updates reach this
            // view.
            mRemoteService.onClientUpdated( mDLStub.getMessenger() );
        }

        @Override
        public void onDownloadStateChanged( int newState ) 
        {
            setState( newState );
            // The dashboard stays visible except for failures and the cellular-permission pauses,
            // which set it false.
            boolean showDashboard = true;
            boolean showCellular = false;
            boolean paused;
            boolean indeterminate;

            // Each state picks dashboard and cellular-panel visibility, pause label and spinner
            // mode; for example STATE_PAUSED_NEED_CELLULAR_PERMISSION hides the dashboard, shows
            // the cellular panel and sets the button to resume.
            switch( newState ) 
            {
                case IDownloaderClient.STATE_IDLE:
                    paused = false;
                    indeterminate = true;
                    break;

                case IDownloaderClient.STATE_DOWNLOADING:
                    paused = false;
                    showDashboard = true;
                    indeterminate = false;
                    break;

                case IDownloaderClient.STATE_FETCHING_URL:
                case IDownloaderClient.STATE_CONNECTING:
                    paused = false;
                    showDashboard = true;
                    indeterminate = true;
                    break;

                case IDownloaderClient.STATE_FAILED_CANCELED:
                case IDownloaderClient.STATE_FAILED:
                case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                case IDownloaderClient.STATE_FAILED_UNLICENSED:
                    paused = true;
                    showDashboard = false;
                    indeterminate = false;
                    break;

                case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                    showDashboard = false;
                    showCellular = true;
                    paused = true;
                    indeterminate = false;
                    break;    

                case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                    paused = true;
                    indeterminate = false;
                    break;

                case IDownloaderClient.STATE_PAUSED_ROAMING:
                case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                    paused = true;
                    indeterminate = false;
                    break;

                case IDownloaderClient.STATE_COMPLETED:
                    Log.i(Properties.LOG_TAG,"download finished");
                    // Returns before any visibility or button updates; the Runnable from
                    // setCompletion must already be set.
                    mRunCompletion.run();
                    return;

                default:                    
                    // Unknown states show as paused with an indeterminate bar.
                    paused = true;
                    indeterminate = true;
                    break;
            }
            
            int newDashVisibility = showDashboard ? View.VISIBLE : View.GONE;
            
            // Visibility is only set when it actually changes.
            if( mViewDownload.getVisibility() != newDashVisibility ) mViewDownload.setVisibility( newDashVisibility );

            int cellVisibility = (showCellular ? View.VISIBLE : View.GONE);
            if( mViewCellular.getVisibility() != cellVisibility ) mViewCellular.setVisibility( cellVisibility );

            mProgress.setIndeterminate( indeterminate );
            setPause( paused );
        }

        @Override
        public void onDownloadProgress( DownloadProgressInfo progress ) 
        {
            mSpeed.setText  ( getContext().getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)) );
            mTimer.setText  ( getContext().getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)) );
            // Both values are divided by 256 (shift by 8) so they fit an int progress bar while
            // keeping their ratio; a total of 27,598,028 bytes becomes a maximum of 107,804.
            mProgress.setMax( (int) (progress.mOverallTotal >> 8) );
            mProgress.setProgress( (int) (progress.mOverallProgress >> 8) );
            // Multiplies before dividing to keep integer precision, so 13,799,014 of 27,598,028
            // shows "50%"; mOverallTotal must be nonzero.
            mProgressPerc.setText( Long.toString( progress.mOverallProgress * 100 / progress.mOverallTotal ) + "%");
            mProgressFrac.setText( Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal) );
        }
        
        public void onStart(Context c)
        {
            // Called from the host's start step so the stub connects to the service and
            // onServiceConnected can follow.
            if( null != mDLStub ) mDLStub.connect(c);  
        }
        public void onStop(Context c)
        {
            // Counterpart of onStart, called when the host stops.
            if( null != mDLStub ) mDLStub.disconnect(c);            
        }
        
        public void setCompletion( Runnable c )
        {
            // Runnable executed when the service reports STATE_COMPLETED.
            mRunCompletion = c;
        }
        
    }
}
