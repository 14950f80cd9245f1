/*
 * Posts the app's single status notification, rebuilt on each call from one reused Notification
 * object under a fixed id, so every alert replaces the previous one instead of stacking. Each call
 * chooses whether it vibrates, plays the default alarm sound and which Intent it opens.
 */
package com.obdenix.notifiers.android4instockalarm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

public class AlertNotificationHelper
{
	private Context mContext;
	private String mNotificationContentRunning;
	private String mNotificationTitle;
	private final int mNotifID = 1;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	public AlertNotificationHelper(Context context, String notificationTitle,
			String notificationContentRunning)
	{
		mNotificationContentRunning = notificationContentRunning;
		mNotificationTitle = notificationTitle;
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ticker text and timestamp are set once here; later calls change only the content, alerts
		// and icon.
		mNotification = new Notification(android.R.drawable.ic_dialog_info, mNotificationContentRunning,System.currentTimeMillis());
	}

	public void doNotification(String text, boolean vibrate, boolean sound, Intent action, String deviceName)
	{
		PendingIntent detailsIntent = PendingIntent.getActivity(mContext, 0, action, 0);
		
		CharSequence from = deviceName + " " + mNotificationTitle;
		
		mNotification.setLatestEventInfo(mContext, from, text, detailsIntent);
		
		// Clear this
		mNotification.vibrate = null;
		mNotification.sound = null;
		mNotification.icon = android.R.drawable.ic_dialog_info;
	
		// And fill it if needed
		if (vibrate)
		{
			// Pattern: wait 100 ms, vibrate 250, pause 100, vibrate 500.
			mNotification.vibrate = new long[] {100, 250, 100, 500};
		}
		if (sound)
		{
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// With no default alarm ringtone the alert stays silent, but the star icon still marks
			// it.
			if (alarmSound != null)
			{
				mNotification.sound = alarmSound;
			}
			mNotification.icon = android.R.drawable.btn_star_big_on;
		}
		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(mNotifID, mNotification);
	}
}
