package com.obdenix.notifiers.android4instockalarm.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdenix.notifiers.android4instockalarm.R;
import com.obdenix.notifiers.android4instockalarm.preferences.PreferencesHelper;
import com.obdenix.notifiers.android4instockalarm.service.AlertService;

public class Nexus4InStockAlarmActivity extends Activity {
	private static final String SERVICE_CLASS_NAME = AlertService.class
			.getName();
	private ToggleButton mToggleButton;
	private SeekBar mSeekbarCheckInterval;
	private CheckBox mChkboxNotifyLastChecked;
	private Spinner mSpnrDevices;
	private TextView mTxtviewCheckInterval;
	private Resources mResources;
	private PreferencesHelper mPreferencesHelper;
	private DevicesHelper mDevicesHelper;

	private String mChecksFrequencyEvery;
	private String mChecksFrequencyMinimalUsage;
	private String mChecksFrequencyPerMonth;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields must exist before the views and listeners that read them; the service is started
		// on create only when the saved state says it was running.
		super.onCreate(savedInstanceState);
		initFields();
		setContentView(R.layout.main);
		assignViews();
		assignFieldsFromResources();
		initSpnrDevices();
		initEventListeners();
		// Restores a running service from the saved preference, even if the process was killed and
		// the service is no longer running.
		if (mPreferencesHelper.readServiceStatePreference()) {
			startAlertService();
		}
	}

	/**
	 * Initializes spinner
	 */
	private void initSpnrDevices() {
		int lastSelectedDevice = mPreferencesHelper.readDevicePreference();
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				mDevicesHelper.getDevicesNamesList());
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		mSpnrDevices.setAdapter(dataAdapter);
		// Selecting the saved position writes the same value back to preferences and may fire the
		// spinner's selection listener once it is attached.
		setSpinnerValue(lastSelectedDevice);
	}

	private void initFields() {
		mResources = getResources();
		mPreferencesHelper = new PreferencesHelper(this);
		mDevicesHelper = new DevicesHelper();
	}

	/**
	 * assigns resource fields
	 */
	private void assignFieldsFromResources() {
		mChecksFrequencyEvery = mResources
				.getString(R.string.checks_frequency_check_every);
		mChecksFrequencyMinimalUsage = mResources
				.getString(R.string.checks_frequency_minimal_usage);
		mChecksFrequencyPerMonth = mResources
				.getString(R.string.checks_frequency_per_month);
	}

	private void assignViews() {
		mToggleButton = (ToggleButton) findViewById(R.id.btn);
		mChkboxNotifyLastChecked = (CheckBox) findViewById(R.id.chkboxNotifyLastChecked);
		mSeekbarCheckInterval = (SeekBar) findViewById(R.id.seekbarCheckInterval);
		mTxtviewCheckInterval = (TextView) findViewById(R.id.txtviewCheckInterval);
		mSpnrDevices = (Spinner) findViewById(R.id.spnrDevices);
	}

	/**
	 *  Initialize event handling
	 */
	private void initEventListeners() {
		// Listeners are attached after the spinner and views are filled in, so the initial setup
		// does not itself trigger a service restart.
		mToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAlertService();
			}
		});

		mChkboxNotifyLastChecked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mPreferencesHelper
								.saveNotifyLastCheckedPreference(isChecked);
					}
				});

		mSeekbarCheckInterval
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// ignored
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// ignored
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress starts at 0 but the interval is stored in minutes starting at
						// 1, so a progress of 4 saves 5 minutes; this keeps the interval from ever
						// being zero.
						mPreferencesHelper
								.saveCheckIntervalMinsPreference(progress + 1);
						// This sets the progress again from the stored value, which maps back to
						// the same progress, so the listener does not loop.
						updateSeekBarAndLabelState();
						// A new interval only takes effect after the service is restarted; a
						// stopped service stays stopped.
						restartAlertService();
					}
				});

		mSpnrDevices
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						setSpinnerValue(position);
						restartAlertService();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Restores saved app state
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The toggle follows the actual service state instead of the saved flag, and the flag is
		// rewritten to match.
		updateToggleButtonStateAndPreferences();
		updateCheckBoxState();
		updateSeekBarAndLabelState();
		updateSpinnerState();
	}

	private void setSpinnerValue(int id) {
		mPreferencesHelper.saveDevicePreference(id);
		updateSpinnerState();
	}

	private void updateSpinnerState() {
		mSpnrDevices.setSelection(mPreferencesHelper.readDevicePreference());
	}

	/**
	 *  Updates Progress bar and labels for user
	 */
	private void updateSeekBarAndLabelState() {
		// Assumes the stored interval is at least 1; a stored 0 would make the division below
		// throw.
		int checkIntervalMins = mPreferencesHelper
				.readCheckIntervalMinsPreference();
		// Integer estimate of monthly data use: 2250 divided by the interval, so 5 minutes gives
		// 450 and 1 minute gives 2250.
		int mbPerMonth = 2250
				/ checkIntervalMins;
		mSeekbarCheckInterval.setProgress(checkIntervalMins - 1);
		mTxtviewCheckInterval.setText(mChecksFrequencyEvery + " "
				+ checkIntervalMins + " " + mChecksFrequencyMinimalUsage + " "
				+ mbPerMonth + " " + mChecksFrequencyPerMonth);
	}

	private void updateCheckBoxState() {
		boolean isLastCheckedChecked = mPreferencesHelper
				.readNotifyLastCheckedPreference();
		mChkboxNotifyLastChecked.setChecked(isLastCheckedChecked);
	}

	/**
	 * Updates Toggle button on screen to be checked if the service is running,
	 * and store state in preferences.
	 */
	private void updateToggleButtonStateAndPreferences() {
		// Check if the service is running
		if (isMyServiceRunning(SERVICE_CLASS_NAME)) {
			// Change the toggle button to be "Pushed in" and store in
			// preferences
			mToggleButton.setChecked(true);
			mPreferencesHelper.saveServiceStatePreference(true);
		} else {
			// Change the toggle button to be "Pushed out" and store in
			// preferences
			mToggleButton.setChecked(false);
			mPreferencesHelper.saveServiceStatePreference(false);
		}
	}

	/**
	 * Checks if a services is running
	 * 
	 * @param serviceClassName
	 *            class name of the service
	 * @return true if is running, false if not
	 */
	private boolean isMyServiceRunning(String serviceClassName) {
		// Matches by class name across all running services, so Integer.MAX_VALUE is passed to
		// return every entry.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Restarts the alarm service if it is running.
	 */
	private void restartAlertService() {
		boolean isRunning = isMyServiceRunning(SERVICE_CLASS_NAME);
		// Only a running service is restarted, so changing settings never starts a stopped one.
		if (isRunning) {
			stopAlertService();
			startAlertService();
		}
		// Called after the start or stop, so the toggle and saved flag reflect whatever the
		// service state is now.
		updateToggleButtonStateAndPreferences();
	}

	/**
	 * Check if alarm service is running, and stop/start.
	 */
	private void toggleAlertService() {
		boolean isRunning = isMyServiceRunning(SERVICE_CLASS_NAME);
		if (isRunning) {
			stopAlertService();
		} else {
			startAlertService();
		}
		updateToggleButtonStateAndPreferences();
	}

	/**
	 * Starts the Alarm service
	 */
	private void startAlertService() {
		Intent i = new Intent(this, AlertService.class);
		startService(i);
	}

	/**
	 * Stop the alarm service.
	 */
	private void stopAlertService() {
		Intent i = new Intent(this, AlertService.class);
		stopService(i);
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
