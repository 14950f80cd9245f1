package com.obdenix.notifiers.android4instockalarm.service;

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
import com.obdenix.library.timedevent.SimpleTimedEventEvents;
import com.obdenix.notifiers.android4instockalarm.R;
import com.obdenix.notifiers.android4instockalarm.activity.DevicesHelper;
import com.obdenix.notifiers.android4instockalarm.activity.Nexus4InStockAlarmActivity;
import com.obdenix.notifiers.android4instockalarm.analytics.Nexus4InStockAlarmAnalytics;
import com.obdenix.notifiers.android4instockalarm.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Service that checks the product page in a loop that reschedules itself through SimpleTimedEvent,
 * holding a wake lock from onCreate until onDestroy.
 */
public class AlertService_back extends Service {

	private AlertServiceState mAlertServiceState = AlertServiceState.NEXUS_4_INIT;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private AlertNotificationHelper mAlertNotificationHelper;
	private AlertNotificationStrings mAlertNotificationStrings;
	private SimpleTimedEvent mSimpleTimedEvent;
	// Runs the page checks and their timers, off the main thread.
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

	/** The 4 possible states of this application */
	private enum AlertServiceState {
		NEXUS_4_INIT, NEXUS_4_UNAVAILABLE, NEXUS_4_AVAILABLE, NEXUS_4_CHECK_FAILED
	}

	private BroadcastReceiver mReceiver;

	private final ReentrantLock isChecking = new ReentrantLock();

	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track
																// of all
																// current
																// registered
																// clients.
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	// This method is only executed once the first time the service is called.
	public void onCreate() {
		super.onCreate();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Keep the CPU awake until the service is destroyed.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"Nexus4_wakelock");

		// The lock is held for the service's whole lifetime and is released only in onDestroy.
		mWakeLock.acquire();

		mResources = getResources();
		assignFieldsFromResources();

		initFields();
		initIntents();

		initAnalytics();
		
		
		DevicesHelper devicesHelper = new DevicesHelper();

		int deviceId = mPreferencesHelper.readDevicePreference();

		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);

		mCheckThread = new HandlerThread("AlertService_back checks");
		mCheckThread.start();

		// Entering INIT queues the first check, so creating the service triggers a page fetch on
		// the check thread.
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
	 * Each check runs one page fetch. The UNAVAILABLE and CHECK_FAILED states schedule the next
	 * one, while AVAILABLE ends the loop.
	 */
	private void startPeriodicalChecks() {

		isChecking.lock();

		DevicesHelper devicesHelper = new DevicesHelper();

		int deviceId = mPreferencesHelper.readDevicePreference();

		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);

		try {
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
			// The first check, and any state change it causes, runs on the check thread, so
			// initNextWebcheck's timers run there too.
			new Handler(mCheckThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					startPeriodicalChecks();
				}
			});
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
			// Each rescheduling replaces mSimpleTimedEvent, so onDestroy cancels only the most
			// recent timer.
			initNextWebcheck();
			break;
		case NEXUS_4_AVAILABLE:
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

			initNextWebcheck();
			break;
		}
	}

	private void initNextWebcheck() {
		// Schedule the next website check after the configured interval (in minutes):
		mSimpleTimedEvent = new SimpleTimedEvent(new SimpleTimedEventEvents() {

			@Override
			public void onTimerDone(int eventValue) {
				startPeriodicalChecks();
			}
		});

		int checkIntervalMins = mPreferencesHelper
				.readCheckIntervalMinsPreference();

		// The interval is converted from minutes to milliseconds in int. For example, 10 minutes
		// gives 600000 ms.
		mSimpleTimedEvent.startTimer(checkIntervalMins * 60 * 1000, 0);
	}

	// Handles various messages events coming from any Activities
	// that has to do with this service
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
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
		// Drops the check thread's pending timers with it.
		mCheckThread.quit();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		mNexus4InStockAlarmAnalytics.analyticsReport("service_ended");

		mWakeLock.release();
	}
}
