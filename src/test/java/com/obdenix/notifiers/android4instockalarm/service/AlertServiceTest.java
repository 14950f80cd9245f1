/*
 * Runs AlertService, AlertService_back and AlertService_Timers under Robolectric. Every
 * notification they are expected to post carries the failed-check text, so one notification with
 * id 1 shows that a check ran and for which device. The tests cover the wake lock, when checks run
 * on the services' own threads, registering messenger clients, and the Timers variant's repeating
 * alarm. Idling every looper is what lets checks that are due actually run.
 */
package com.obdenix.notifiers.android4instockalarm.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.obdenix.notifiers.android4instockalarm.activity.Nexus4InStockAlarmActivity;
import com.obdenix.notifiers.android4instockalarm.preferences.PreferencesHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {
	private static final String FAILED = "Could not check the store page. ";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Asserts there is exactly one notification, with id 1, the device's title, the failure text
	 * and a tap action that opens the main activity.
	 */
	private Notification onlyNotification(String device) {
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(device + " stock alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(FAILED, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Nexus4InStockAlarmActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		return notification;
	}

	/** Runs what is due on the main looper and on the services' check threads. */
	private void idleChecks() {
		// Checks run on loopers that the services create, so idling only the main looper would
		// leave them pending.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	/** Holds the service's check lock on another thread until the returned latch counts down. */
	private CountDownLatch holdCheckLock(Service service) throws Exception {
		// Reflection reaches the service's private lock, which it uses while checking. Holding
		// this lock elsewhere makes a check wait, so a test can look at the state before the check
		// runs.
		Field field = service.getClass().getDeclaredField("isChecking");
		field.setAccessible(true);
		ReentrantLock isChecking = (ReentrantLock) field.get(service);
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		new Thread(() -> {
			isChecking.lock();
			held.countDown();
			try {
				// The five-second limit frees the lock even if a test never counts down.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			} finally {
				isChecking.unlock();
			}
		}).start();
		// Returns only once the other thread really holds the lock.
		held.await();
		return release;
	}

	@Test
	public void checksAtOnceThenAfterEachIntervalUntilDestroyed() throws Exception {
		// Creating the service takes a wake lock and sets up its first check.
		ServiceController<AlertService> controller = Robolectric.buildService(AlertService.class).create();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		idleChecks();
		// The first alert comes with a vibration pattern.
		assertNotNull(onlyNotification("Nexus 6 (32GB Midnight Blue)").vibrate);

		new PreferencesHelper(app).saveDevicePreference(3);
		// After 14 of the default 15 minutes, no new check has run, so the title still shows the
		// old device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		idleChecks();
		assertEquals("Nexus 6 (32GB Midnight Blue) stock alarm",
				shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		idleChecks();
		// The check at the 15-minute mark reads the saved device 3, and this repeat alert has no
		// vibration pattern.
		assertNull(onlyNotification("Nexus 6 (64GB Cloud White)").vibrate);

		// The first looper other than the main one belongs to the check thread.
		Thread checkThread = ShadowLooper.getAllLoopers().stream()
				.filter(looper -> looper != Looper.getMainLooper()).findFirst().get().getThread();
		// Destroying the service releases the wake lock, and the check thread ends within five
		// seconds.
		controller.destroy();
		assertFalse(lock.isHeld());
		checkThread.join(5000);
		assertFalse(checkThread.isAlive());
	}

	@Test
	public void creatingTheServiceLeavesThePageCheckToItsCheckThread() throws Exception {
		for (Class<? extends Service> type : Arrays.asList(AlertService.class, AlertService_back.class)) {
			ServiceController<? extends Service> controller = Robolectric.buildService(type);
			// The lock is taken before create, so no notification afterwards shows that create did
			// not run the check on this thread.
			CountDownLatch release = holdCheckLock(controller.get());
			controller.create();
			assertEquals(0, shadowOf(notifications).size());
			release.countDown();
			idleChecks();
			onlyNotification("Nexus 6 (32GB Midnight Blue)");
			controller.destroy();
			// Clearing the notifications lets the next service type again expect exactly one.
			notifications.cancelAll();
		}
	}

	@Test
	public void messengerRegistersAndUnregistersClients() throws Exception {
		AlertService service = Robolectric.buildService(AlertService.class).create().get();
		// The binder wraps a Messenger whose messages are handled on the main looper, so each send
		// needs an idle before its effect shows.
		Messenger messenger = new Messenger(service.onBind(new Intent(app, AlertService.class)));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()));
		Message register = Message.obtain(null, AlertService.MSG_REGISTER_CLIENT);
		register.replyTo = client;
		messenger.send(register);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.mClients.size());
		assertSame(client, service.mClients.get(0));

		Message unregister = Message.obtain(null, AlertService.MSG_UNREGISTER_CLIENT);
		unregister.replyTo = client;
		messenger.send(unregister);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.mClients.isEmpty());
	}

	@Test
	public void timersServiceSetsARepeatingAlarmWhoseBroadcastChecksNow() throws Exception {
		// A 5-minute interval should give a repeating alarm of 5 × 60000 = 300000 ms.
		new PreferencesHelper(app).saveCheckIntervalMinsPreference(5);
		Intent reset = new Intent(app, AlertService_Timers.class).putExtra(AlertService_Timers.MESSAGE_RESET_ALARMS, true);
		ServiceController<AlertService_Timers> controller = Robolectric.buildService(AlertService_Timers.class, reset)
				.create().startCommand(0, 1);
		// The reset intent only sets alarms and runs no check.
		assertEquals(0, shadowOf(notifications).size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(5 * 60000, alarm.getIntervalMs());
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());

		// Firing the alarm sends its broadcast to CheckNowAlarmReceiver, which starts the Timers
		// service with MESSAGE_CHECK_NOW.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent checkNow = shadowOf(app).getNextStartedService();
		assertEquals(AlertService_Timers.class.getName(), checkNow.getComponent().getClassName());
		assertTrue(checkNow.getBooleanExtra(AlertService_Timers.MESSAGE_CHECK_NOW, false));
		// With the lock held, the check-now start must take a wake lock and leave the check
		// waiting. After release the check posts its alert and the wake lock is let go.
		CountDownLatch release = holdCheckLock(controller.get());
		controller.withIntent(checkNow).startCommand(0, 2);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(lock.isHeld());
		release.countDown();
		idleChecks();
		assertNotNull(onlyNotification("Nexus 6 (32GB Midnight Blue)").vibrate);
		assertFalse(lock.isHeld());

		// A sticky restart delivers a null intent.
		controller.get().onStartCommand(null, 0, 3);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.destroy();
		// Destroying the service cancels its alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
