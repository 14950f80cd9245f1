/*
 * Keeps the app's few settings in one private SharedPreferences file and reads them back with
 * fixed defaults. Each public save/read pair binds one setting to one key and delegates to a
 * private overload chosen by value type, so each key is written and read as the same type, boolean
 * or int.
 */
package com.obdenix.notifiers.android4instockalarm.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper
{
	//preferences
	public final String PREFS_FILENAME = "android4instockalarm";
	public final String PREFS_SERVICE_STATE = "PREFS_SERVICE_STATE";
	public final String PREFS_NOTIFY_LAST_CHECKED = "PREFS_NOTIFY_LAST_CHECKED";
	public final String PREFS_CHECK_INTERVAL_MINS = "PREFS_CHECK_INTERVAL_MINS";
	public final String PREFS_DEVICE = "PREFS_DEVICE";
	/**
	 * These defaults apply whenever a key has never been saved: service on, last-checked notices
	 * shown, a 15-minute check interval and device id 0.
	 */
	public final boolean DEFAULT_PREFS_SERVICE_STATE = true;
	public final boolean DEFAULT_PREFS_NOTIFY_LAST_CHECKED = true;
	public final int DEFAULT_PREFS_CHECK_INTERVAL_MINS = 15;
	public final int DEFAULT_PREFS_DEVICE = 0;
	
	private Context mContext;
	
	public PreferencesHelper (Context context)
	{
		mContext = context;
	}
	
	// We need an Editor object to make preference changes.
	private void savePreference(String preferenceName, boolean preferenceValue)
	{
		// Each call looks the file up again, so the same helper can be used from any component
		// that holds a Context.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit, unlike apply, writes to storage before returning, so a read made right after
		// this call sees the new value.
		editor.putBoolean(preferenceName, preferenceValue);

		// Commit the edits!
		editor.commit();
	}

	private void savePreference(String preferenceName, int preferenceValue)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(preferenceName, preferenceValue);

		// Commit the edits!
		editor.commit();
	}

	private boolean readPreference(String preferenceName, boolean preferenceDefault)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		return settings.getBoolean(preferenceName, preferenceDefault);
	}

	/**
	 * An unsaved key yields the default; SharedPreferences throws ClassCastException if a key was
	 * stored as another type, which the typed wrappers below avoid.
	 */
	private int readPreference(String preferenceName, int preferenceDefault)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		return settings.getInt(preferenceName, preferenceDefault);
	}
	
	public void saveServiceStatePreference(boolean isServiceOn)
	{
		savePreference(PREFS_SERVICE_STATE, isServiceOn);
	}

	public boolean readServiceStatePreference()
	{
	    return readPreference(PREFS_SERVICE_STATE, DEFAULT_PREFS_SERVICE_STATE);
	}

	public void saveNotifyLastCheckedPreference(boolean showLastChecked)
	{
		savePreference(PREFS_NOTIFY_LAST_CHECKED, showLastChecked);
	}
	public boolean readNotifyLastCheckedPreference()
	{
	    return readPreference(PREFS_NOTIFY_LAST_CHECKED, DEFAULT_PREFS_NOTIFY_LAST_CHECKED);
	}
	
	public void saveCheckIntervalMinsPreference(int checkIntervalMins)
	{
		savePreference(PREFS_CHECK_INTERVAL_MINS, checkIntervalMins);
	}
	public int readCheckIntervalMinsPreference()
	{
	    // The value is in minutes; the service turns it into milliseconds for its timer.
	    return readPreference(PREFS_CHECK_INTERVAL_MINS, DEFAULT_PREFS_CHECK_INTERVAL_MINS);
	}
	
	public void saveDevicePreference(int id)
	{
		savePreference(PREFS_DEVICE, id);
	}
	/**
	 * The service passes this id to DevicesHelper to pick the device name and product page, so 0
	 * is used until one is saved.
	 */
	public int readDevicePreference()
	{
	    return readPreference(PREFS_DEVICE, DEFAULT_PREFS_DEVICE);
	}
}
