/*
 * Stores the given context at construction and then runs initAnalytics; callers report events
 * through analyticsReport and call dispose when done.
 */
package com.obdenix.notifiers.android4instockalarm.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Nexus4InStockAlarmAnalytics {

	private static String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";
	private static String FLURRY_ANALYTICS_ID = "YOUR_FLURRY_API_KEY";
	private GoogleAnalyticsTracker tracker;
	private Context mContext;

	public Nexus4InStockAlarmAnalytics(Context context) {
		mContext = context;
		initAnalytics();
	}

	private void initAnalytics() {
	}

	public void analyticsReport(String event) {
	}

	public void dispose() {
	}
}
