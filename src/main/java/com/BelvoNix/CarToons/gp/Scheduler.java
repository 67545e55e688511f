/*
 * Schedules local notifications through AlarmManager and keeps progress notifications.
 * scheduleNotification builds the Notification up front, parcels it with its key into a broadcast
 * Intent for Receiver, and arms an RTC alarm whose PendingIntent request code is the key's
 * hashCode. When the alarm fires, Receiver posts that notification with the key as tag, but only
 * while MainEntity reports no running activity. discardNotification either cancels one pending
 * alarm by rebuilding a matching PendingIntent or, with a null key, clears shown message
 * notifications. For progress notifications the caller keeps the builder and passes it back on
 * each update.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class Scheduler
{
	static final String NOTIFICATION_INDEX_KEY = "id";
	static final String NOTIFICATION_VALUE_KEY = "notify";
	/**
	 * Message and ongoing notifications use different ids, so the same key used as a tag never
	 * makes one replace the other.
	 */
	public static int ID_MESSAGE_NOTIFICATON = 0;
	public static int ID_ONGOING_NOTIFICATON = 1;
	
	private Activity mActivity;
	private PendingIntent mStartApp;
	
	public Scheduler(Activity activity, boolean discard)
	{
		Log.i("CarToons", "create scheduler");
		
		mActivity = activity;
		Intent start = new Intent(mActivity, MainEntity.class);
		// These flags bring an existing MainEntity to the front instead of stacking a new
		// instance.
		start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mStartApp = PendingIntent.getActivity(mActivity, 0, start, 0);
		
		if (discard)
		{
			discardNotificationsOnDestroy();
		}
	}
	
	/**
	 * The timestamp is in seconds since the epoch. Multiplying by 1000L makes the product a long,
	 * so 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
	 */
	public void scheduleNotification(String key, String message, int timestamp)
	{
		Log.d("CarToons", "notification shedule '" + key + "' at timestamp " + timestamp);
		
		Notification notification = new NotificationCompat.Builder(mActivity)
			.setSmallIcon(R.drawable.note_icon)
			.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon))
			.setContentTitle(mActivity.getResources().getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(mStartApp)
			.setWhen(1000L * timestamp)
			.setAutoCancel(true)
			.setOnlyAlertOnce(true)
			.build();
		
		Intent notificationIntent = new Intent(mActivity, Receiver.class);
		notificationIntent.setAction("com.nevosoft.NOTIFICATION");
		notificationIntent.putExtra(NOTIFICATION_INDEX_KEY, key);
		notificationIntent.putExtra(NOTIFICATION_VALUE_KEY, notification);
		
		// Scheduling the same key again yields an equal PendingIntent, so FLAG_UPDATE_CURRENT
		// swaps in the new extras and the alarm is replaced. Distinct keys with equal hashCodes
		// overwrite each other the same way.
		PendingIntent pi = PendingIntent.getBroadcast(mActivity, key.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; an alarm due during sleep is delivered at the next wake.
		alarmManager.set(AlarmManager.RTC, 1000L * timestamp, pi);
	}
	
	public void discardNotification(String key)
	{
		if (key != null)
		{
			Log.d("CarToons", "notification discard - " + key);
			
			Intent notificationIntent = new Intent(mActivity, Receiver.class);
			notificationIntent.setAction("com.nevosoft.NOTIFICATION");
			
			// Extras are ignored when PendingIntents are matched, so the same action, component
			// and request code are enough to find the scheduled one. FLAG_NO_CREATE returns null
			// when nothing is pending.
			PendingIntent pi = PendingIntent.getBroadcast(mActivity, key.hashCode(), notificationIntent, PendingIntent.FLAG_NO_CREATE);
			
			if (pi != null)
			{
				AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pi);
			}
		} 
		else
		{
			Log.d("CarToons", "notification discard all visible");
			
			NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			// This call only removes a notification posted with a null tag. Fired notifications
			// carry their key as tag, hence the loop below.
			manager.cancel(ID_MESSAGE_NOTIFICATON);
			// Fired notifications carry their key as tag. The shown ones can only be listed from
			// API 23.
			if (android.os.Build.VERSION.SDK_INT >= 23)
			{
				for (StatusBarNotification shown : manager.getActiveNotifications())
				{
					if (shown.getId() == ID_MESSAGE_NOTIFICATON)
						manager.cancel(shown.getTag(), ID_MESSAGE_NOTIFICATON);
				}
			}
		}
	}
	
	public void discardNotificationsOnDestroy()
	{
		Log.d("CarToons", "notifications discard on destroy");
		
		NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears ongoing progress notifications as well as message notifications.
		manager.cancelAll();		
	}
	
	// -- ongoing notification with progress indicator ----------
	
	public Object buildOngoingNotification(String message)
	{
		// Returned as Object; commitOngoingNotification casts it back.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity)
			.setSmallIcon(R.drawable.note_icon)
			.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon))
			.setContentTitle(mActivity.getResources().getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(mStartApp)
			.setWhen(System.currentTimeMillis());
		
		return builder;
	}
	
	public void commitOngoingNotification(Object builderObj, String key, String message, int percentage)
	{
		NotificationCompat.Builder builder = (NotificationCompat.Builder)builderObj; 
		
		if ( message != null )
			builder.setContentText(message);
		
		// -2 removes the bar and -1 makes it indeterminate. Any other value is drawn out of 100
		// without clamping, so 45 shows 45 of 100.
		if ( percentage == -2 )
		{
			// remove progress bar
			builder.setProgress(0, 0, false);
		}
		else if ( percentage == -1 )
		{
			// setup bar in indeterminate mode
			builder.setProgress(0, 0, true);
		}
		else
		{
			builder.setProgress(100, percentage, false);
		}
		
		NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing the same key and id updates the shown notification in place.
		manager.notify(key, ID_ONGOING_NOTIFICATON, builder.build());
	}
	
	public void removeOngoingNotification(String key)
	{
		NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(key, ID_ONGOING_NOTIFICATON);
	}
	
	// -- local notification receiver
	public static class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// While the activity runs, the notification is dropped, not deferred.
			if (!MainEntity.isActivityRunning())
			{
				String key = intent.getStringExtra(NOTIFICATION_INDEX_KEY);
				Notification notification = intent.getParcelableExtra(NOTIFICATION_VALUE_KEY);
				
				Log.d("CarToons", "notification fire - " + key);
				
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(key, Scheduler.ID_MESSAGE_NOTIFICATON, notification);
			}
		}
	}
}
