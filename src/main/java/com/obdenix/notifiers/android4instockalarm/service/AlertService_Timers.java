package com.obdenix.notifiers.android4instockalarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.obdenix.library.timedevent.SimpleTimedEvent;
import com.obdenix.notifiers.android4instockalarm.R;
import com.obdenix.notifiers.android4instockalarm.activity.DevicesHelper;
import com.obdenix.notifiers.android4instockalarm.activity.Nexus4InStockAlarmActivity;
import com.obdenix.notifiers.android4instockalarm.analytics.Nexus4InStockAlarmAnalytics;
import com.obdenix.notifiers.android4instockalarm.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Service that checks the selected device's product page when started with MESSAGE_CHECK_NOW, and
 * that schedules repeating checks through AlarmManager when started with MESSAGE_RESET_ALARMS.
 */
public class AlertService_Timers extends Service {

	private AlertServiceState mAlertServiceState = AlertServiceState.NEXUS_4_INIT;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private AlertNotificationHelper mAlertNotificationHelper;
	private AlertNotificationStrings mAlertNotificationStrings;
	private SimpleTimedEvent mSimpleTimedEvent;
	// Runs the page checks, off the main thread.
	private HandlerThread mCheckThread;

	private String mNotificationTitle;
	private String mNotificationContentRunning;
	private String mNotificationContentLastChecked;
	private String mNotificationContentAvailable;
	private String mNotificationContentCheckFailed;
	private String mNexusWebsiteSoldoutString;
	private String mNexusWebsiteAddToCartString;

	private PreferencesHelper mPreferencesHelper;

	private Nexus4InStockAlarmAnalytics mNexus4InStockAlarmAnalytics;

	private Resources mResources;

	private boolean mShouldCheckWebsite = false;

	private Intent mOpenNexusWebPageIntent;

	private Intent mOpenSetupActivityIntent;

	private BroadcastReceiver mReceiver;

	/**
	 * Held for the whole page check so two commands cannot fetch the page and change state at
	 * once.
	 */
	private final ReentrantLock isChecking = new ReentrantLock();

	/**
	 * Keeps overlapping onStartCommand calls from each creating and acquiring their own wake lock
	 * at the same time.
	 */
	private final ReentrantLock isStarting = new ReentrantLock();

	/**
	 * Intent extra keys read as booleans in onStartCommand; when an extra is absent it is read as
	 * false.
	 */
	public static String MESSAGE_CHECK_NOW = "CHECK_NOW";
	public static String MESSAGE_RESET_ALARMS = "RESET_ALARMS";

	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track
																// of all
																// current
																// registered
																// clients.
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/** The 4 possible states of this application */
	private enum AlertServiceState {
		NEXUS_4_INIT, NEXUS_4_UNAVAILABLE, NEXUS_4_AVAILABLE, NEXUS_4_CHECK_FAILED
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isStarting.lock();

		try {
			// Keep the CPU awake while handling this command.
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "Nexus4_wakelock");

			mWakeLock.acquire();

			// A sticky restart passes a null intent, which carries neither command.
			boolean shouldCheckNow = intent != null && intent.getBooleanExtra(
					MESSAGE_CHECK_NOW, false);
			boolean shouldResetAlarms = intent != null && intent.getBooleanExtra(
					MESSAGE_RESET_ALARMS, false);

			// The check is queued on the check thread before the alarm is reset, so a command
			// carrying both extras checks the page first. The wake lock is acquired once more
			// for the check and released when it ends.
			if (shouldCheckNow) {
				final PowerManager.WakeLock checkWakeLock = mWakeLock;
				checkWakeLock.acquire();
				new Handler(mCheckThread.getLooper()).post(new Runnable() {
					@Override
					public void run() {
						checkNow();
						checkWakeLock.release();
					}
				});
			}

			if (shouldResetAlarms) {
				AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				Intent i = new Intent(this, CheckNowAlarmReceiver.class);
				// Request code 123 and the same receiver intent must match the ones in onDestroy,
				// or the cancel there would not find this alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						123, i, 0);

				// The first alarm fires immediately and then repeats at the configured interval.
				// For example, 15 minutes gives 15 * 60 * 1000 = 900000 ms. The multiplication is
				// done in int, so it overflows above about 35791 minutes.
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(), mPreferencesHelper
								.readCheckIntervalMinsPreference() * 60 * 1000,
						pendingIntent);
			}

			mWakeLock.release();
		} finally {
			isStarting.unlock();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	// This method is only executed once the first time the service is called.
	public void onCreate() {
		super.onCreate();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mCheckThread = new HandlerThread("AlertService_Timers checks");
		mCheckThread.start();
		mResources = getResources();
		// Strings must be loaded before initFields, which passes them into the notification
		// helpers.
		assignFieldsFromResources();

		initFields();
		initIntents();

		initAnalytics();

		DevicesHelper devicesHelper = new DevicesHelper();

		int deviceId = mPreferencesHelper.readDevicePreference();

		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);

		// The INIT state turns on mShouldCheckWebsite; without it checkNow would do nothing.
		changeState(AlertServiceState.NEXUS_4_INIT, deviceInfo);
	}

	private void initIntents() {
		// Intent to open the setup activity when clicking on notification alarm.
		mOpenSetupActivityIntent = new Intent(this,
				Nexus4InStockAlarmActivity.class);
		mOpenSetupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	private void initAnalytics() {
		// Analytics reportings
		mNexus4InStockAlarmAnalytics = new Nexus4InStockAlarmAnalytics(this);

		mNexus4InStockAlarmAnalytics.analyticsReport("service_started");
	}

	private void initFields() {
		mAlertNotificationStrings = new AlertNotificationStrings(
				mNotificationContentLastChecked,
				mNotificationContentAvailable, mNotificationContentCheckFailed);

		mAlertNotificationHelper = new AlertNotificationHelper(this,
				mNotificationTitle, mNotificationContentRunning);

		mPreferencesHelper = new PreferencesHelper(this);
	}

	private void assignFieldsFromResources() {
		mNotificationTitle = mResources.getString(R.string.nexus_4_alarm);
		mNotificationContentRunning = mResources
				.getString(R.string.nexus_4_alarm_running);
		mNotificationContentLastChecked = mResources
				.getString(R.string.nexus_4_alarm_last_checked);
		mNotificationContentAvailable = mResources
				.getString(R.string.nexus_4_alarm_available);
		mNotificationContentCheckFailed = mResources
				.getString(R.string.nexus_4_alarm_check_failed);
		mNexusWebsiteSoldoutString = mResources
				.getString(R.string.nexus_4_soldout_string);
		mNexusWebsiteAddToCartString = mResources
				.getString(R.string.nexus_4_add_to_cart_string);
	}

	/**
	 * Fetches the page on the check thread, which can block for up to the HTTP timeouts, and
	 * then moves to the matching state.
	 */
	private void checkNow() {

		// Wait until no other webpage checking is running.
		isChecking.lock();

		DevicesHelper devicesHelper = new DevicesHelper();

		int deviceId = mPreferencesHelper.readDevicePreference();

		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);

		try {
			// This flag is false after AVAILABLE, so once the product is found in stock no further
			// checks run until INIT is entered again.
			if (mShouldCheckWebsite == true) {
				try {
					boolean isNexusSoldout = ProductWebpage.isSoldout(
							deviceInfo.deviceWebSite, mNexusWebsiteSoldoutString,
							mNexusWebsiteAddToCartString);

					if (isNexusSoldout) {
						changeState(AlertServiceState.NEXUS_4_UNAVAILABLE, deviceInfo);
					} else {
						changeState(AlertServiceState.NEXUS_4_AVAILABLE, deviceInfo);
					}
				} catch (DidNotSucceedToCheckWebpageException e) {
					changeState(AlertServiceState.NEXUS_4_CHECK_FAILED, deviceInfo);
				}
			}
		} finally {
			isChecking.unlock();
		}
	}

	

	/**
	 * Posts the notification for the new state and records it. Vibration happens only on a change
	 * into AVAILABLE or CHECK_FAILED.
	 */
	private void changeState(AlertServiceState newAlertServiceState, DevicesHelper.DeviceInfo deviceInfo) {
		// Initialize these intents each time, so when some data (i.e the
		// website we are checking and has to be changed) has changed
		mOpenNexusWebPageIntent = new Intent(Intent.ACTION_VIEW);
		mOpenNexusWebPageIntent.setData(Uri.parse(deviceInfo.deviceWebSite));

		// When using Vibrator, we must remember to add the VIBRATE permission
		// to the Android Manifest.
		boolean vibrate = false;

		// Don't vibrate when new state is NEXUS_4_UNAVAILABLE,
		// NEXUS_4_INIT, or when state doesn't change.
		if (newAlertServiceState != mAlertServiceState
				&& newAlertServiceState != AlertServiceState.NEXUS_4_UNAVAILABLE
				&& newAlertServiceState != AlertServiceState.NEXUS_4_INIT) {
			vibrate = true;
		}

		switch (newAlertServiceState) {
		case NEXUS_4_INIT:
			mShouldCheckWebsite = true;
			mAlertServiceState = AlertServiceState.NEXUS_4_INIT;
			break;
		case NEXUS_4_UNAVAILABLE:
			// Notify only if this preference was selected
			if (mPreferencesHelper.readNotifyLastCheckedPreference()) {
				mAlertNotificationHelper
						.doNotification(
								mAlertNotificationStrings
										.generateSoldoutString(), vibrate,
								false, mOpenSetupActivityIntent, deviceInfo.deviceName);
			}
			mAlertServiceState = AlertServiceState.NEXUS_4_UNAVAILABLE;

			break;
		case NEXUS_4_AVAILABLE:
			// Stops further checks so the in-stock notification is not repeated.
			mShouldCheckWebsite = false;
			mAlertNotificationHelper
					.doNotification(mAlertNotificationStrings
							.generateAvailableString(), vibrate, true,
							mOpenNexusWebPageIntent, deviceInfo.deviceName);
			mAlertServiceState = AlertServiceState.NEXUS_4_AVAILABLE;

			break;
		case NEXUS_4_CHECK_FAILED:
			mAlertNotificationHelper
					.doNotification(mAlertNotificationStrings
							.generateCheckFailedString(), vibrate, false,
							mOpenSetupActivityIntent, deviceInfo.deviceName);

			mAlertServiceState = AlertServiceState.NEXUS_4_CHECK_FAILED;

			break;
		}
	}

	// Handles various messages events coming from any Activities
	// that has to do with this service
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// Duplicate registrations are kept, and remove drops only one of them.
				mClients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel timers
		if (mSimpleTimedEvent != null) {
			mSimpleTimedEvent.cancelTimers();
		}
		mCheckThread.quit();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		mNexus4InStockAlarmAnalytics.analyticsReport("service_ended");
		
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(this, CheckNowAlarmReceiver.class);
		// This must match the PendingIntent built in onStartCommand so that the repeating alarm is
		// cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				123, i, 0);
		
		alarmMgr.cancel(pendingIntent);
			
	}


}
