package com.obdenix.notifiers.android4instockalarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by AlertService_Timers' repeating alarm; asks that service to check the page now.
 */
public class CheckNowAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each alarm tick becomes a start of AlertService_Timers carrying the check-now flag.
		Intent i = new Intent(context, AlertService_Timers.class);
		i.putExtra(AlertService_Timers.MESSAGE_CHECK_NOW, true);
		context.startService(i);
	}
}
