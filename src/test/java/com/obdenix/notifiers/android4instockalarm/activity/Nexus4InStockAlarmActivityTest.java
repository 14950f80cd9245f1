/*
 * Drives the main activity under Robolectric. The tests check what a first launch shows, that each
 * choice is saved through PreferencesHelper and comes back on relaunch, and how stop and start
 * intents for AlertService depend on whether the host lists that service as running. Within a
 * test, preferences survive between launches. Started and stopped intents wait in queues that each
 * assertion consumes in order.
 */
package com.obdenix.notifiers.android4instockalarm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdenix.notifiers.android4instockalarm.R;
import com.obdenix.notifiers.android4instockalarm.preferences.PreferencesHelper;
import com.obdenix.notifiers.android4instockalarm.service.AlertService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Nexus4InStockAlarmActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads and writes the same preferences the activity uses.
	 */
	private final PreferencesHelper prefs = new PreferencesHelper(app);

	private Nexus4InStockAlarmActivity launch() {
		Nexus4InStockAlarmActivity activity = Robolectric.buildActivity(Nexus4InStockAlarmActivity.class).setup().get();
		// Runs work the activity posted while it was being set up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Tells the activity, as the host would, whether AlertService runs. */
	private void setServiceRunning(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		// Only the component name is filled in, so the activity can find the service in the
		// running list.
		info.service = new ComponentName(app, AlertService.class);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(running ? Collections.singletonList(info)
				: Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private void assertServiceIntent(Intent intent) {
		assertEquals(AlertService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void launchShowsDefaultsAndStartsSavedService() {
		Nexus4InStockAlarmActivity activity = launch();
		Spinner spinner = activity.findViewById(R.id.spnrDevices);
		assertEquals(4, spinner.getCount());
		assertEquals(0, spinner.getSelectedItemPosition());
		// 15 minutes goes with progress 14, and later 5 with progress 4 and 10 with progress 9, so
		// the shown interval is progress plus one.
		assertEquals("Check every 15 minutes, using at least 150 MB per month",
				((TextView) activity.findViewById(R.id.txtviewCheckInterval)).getText().toString());
		assertEquals(14, ((SeekBar) activity.findViewById(R.id.seekbarCheckInterval)).getProgress());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkboxNotifyLastChecked)).isChecked());
		// A first launch with default preferences asks for AlertService.
		assertServiceIntent(shadowOf(app).getNextStartedService());
		// The host runs no service here, so the toggle and the saved state follow that.
		assertFalse(((ToggleButton) activity.findViewById(R.id.btn)).isChecked());
		assertFalse(prefs.readServiceStatePreference());
	}

	@Test
	public void choicesAreSavedRestartTheRunningServiceAndAreRestored() {
		Nexus4InStockAlarmActivity activity = launch();
		// Drops the start from the launch, so later checks see only intents that the changes
		// caused.
		shadowOf(app).clearStartedServices();
		// With the service listed as running, each change below must stop it and then start it
		// again.
		setServiceRunning(true);
		((Spinner) activity.findViewById(R.id.spnrDevices)).setSelection(2);
		// The spinner's selection callback arrives through the looper, so nothing is saved until
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.readDevicePreference());
		// The stop is expected before the restart.
		assertServiceIntent(shadowOf(app).getNextStoppedService());
		assertServiceIntent(shadowOf(app).getNextStartedService());

		((SeekBar) activity.findViewById(R.id.seekbarCheckInterval)).setProgress(4);
		assertEquals(5, prefs.readCheckIntervalMinsPreference());
		// Checking three times as often, every 5 minutes instead of every 15, triples the stated
		// data use from 150 MB to 450 MB.
		assertEquals("Check every 5 minutes, using at least 450 MB per month",
				((TextView) activity.findViewById(R.id.txtviewCheckInterval)).getText().toString());
		assertServiceIntent(shadowOf(app).getNextStoppedService());
		assertServiceIntent(shadowOf(app).getNextStartedService());

		((CheckBox) activity.findViewById(R.id.chkboxNotifyLastChecked)).setChecked(false);
		// This checkbox change is only saved, and no stop or start intent is checked.
		assertFalse(prefs.readNotifyLastCheckedPreference());

		// The relaunch reads the choices saved above, and the service is still listed as running,
		// so the toggle is on and the saved state is true.
		Nexus4InStockAlarmActivity relaunched = launch();
		assertEquals(2, ((Spinner) relaunched.findViewById(R.id.spnrDevices)).getSelectedItemPosition());
		assertEquals(4, ((SeekBar) relaunched.findViewById(R.id.seekbarCheckInterval)).getProgress());
		assertTrue(((TextView) relaunched.findViewById(R.id.txtviewCheckInterval)).getText().toString().contains(" 450 "));
		assertFalse(((CheckBox) relaunched.findViewById(R.id.chkboxNotifyLastChecked)).isChecked());
		assertTrue(((ToggleButton) relaunched.findViewById(R.id.btn)).isChecked());
		assertTrue(prefs.readServiceStatePreference());
	}

	@Test
	public void changesLeaveAStoppedServiceStopped() {
		Nexus4InStockAlarmActivity activity = launch();
		// No service is listed as running here, so the interval change must send neither a stop
		// nor a start.
		shadowOf(app).clearStartedServices();
		((SeekBar) activity.findViewById(R.id.seekbarCheckInterval)).setProgress(9);
		assertEquals(10, prefs.readCheckIntervalMinsPreference());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void toggleStartsAStoppedServiceAndStopsARunningOne() {
		// With the saved state off, launching starts nothing.
		prefs.saveServiceStatePreference(false);
		Nexus4InStockAlarmActivity activity = launch();
		assertNull(shadowOf(app).getNextStartedService());
		ToggleButton toggle = activity.findViewById(R.id.btn);
		// Clicking while no service is listed sends a start.
		toggle.performClick();
		assertServiceIntent(shadowOf(app).getNextStartedService());

		setServiceRunning(true);
		activity.findViewById(R.id.btn).performClick();
		assertServiceIntent(shadowOf(app).getNextStoppedService());
		// Still listed as running by the host, so the toggle stays on.
		assertTrue(toggle.isChecked());
		setServiceRunning(false);
		toggle.performClick();
		// The toggle reflects the host's list, not the click, so it goes off even though a start
		// was sent.
		assertFalse(toggle.isChecked());
		assertServiceIntent(shadowOf(app).getNextStartedService());
	}
}
