/*
 * Finds the launcher activity through the package manager and creates it. It then serves every
 * service start request in turn and lists each started service as running, so the later lifecycle
 * steps see them. After idling every looper, it prints the title, the widget states and each
 * posted notification.
 */
package com.obdenix.notifiers.android4instockalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, from the manifest's launcher activity, with Robolectric as the
 * host: services that the app starts are created and listed as running. Prints the main screen.
 * Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Class.forName on the component name lets the manifest choose which activity starts, and
		// the unchecked cast is why the method suppresses that warning.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// Only onCreate runs here, so the services it starts can be created and listed before
		// start and resume.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();

		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		// Each call removes the intent it returns, so the loop ends on null. Starts that a service
		// requests while it is created join the same queue.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
					.create().startCommand(0, 1);
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = started.getComponent();
			running.add(info);
		}
		// Without this, the ActivityManager shadow reports no running services.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		Activity activity = controller.start().resume().visible().get();
		// This idles the service threads as well as the main one, so their posted work and
		// notifications land before printing.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}

		System.out.println("== " + activity.getTitle() + " ==");
		System.out.println("Device:   " + ((Spinner) activity.findViewById(R.id.spnrDevices)).getSelectedItem());
		System.out.println("Interval: " + ((TextView) activity.findViewById(R.id.txtviewCheckInterval)).getText());
		CheckBox notify = activity.findViewById(R.id.chkboxNotifyLastChecked);
		System.out.println("[" + (notify.isChecked() ? "x" : " ") + "] " + notify.getText());
		System.out.println("Toggle:   " + ((ToggleButton) activity.findViewById(R.id.btn)).getText());
		System.out.println("Running:  " + running.size() + " service(s)");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			System.out.println("Notice:   " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
