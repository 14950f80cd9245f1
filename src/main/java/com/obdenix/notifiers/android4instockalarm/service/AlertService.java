/*
 * Runs as a background service that repeatedly checks the chosen device's product web page through
 * ProductWebpage.isSoldout and posts notifications about the result. onCreate loads strings,
 * helpers and the device choice, starts a dedicated check thread and enters the INIT state.
 * changeState then drives a small state machine: unavailable or failed checks schedule the next
 * check after the saved interval, while an available result stops checking. A partial wake lock is
 * held from creation to destruction, and client Messengers registered through the bound interface
 * are kept in a list.
 */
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

public class AlertService extends Service
{
	/** Alert service states */
	private enum AlertServiceState
	{
		NEXUS_4_INIT,
		NEXUS_4_UNAVAILABLE,
		NEXUS_4_AVAILABLE,
		NEXUS_4_CHECK_FAILED;
	}

	/**
	 * Starting at INIT means a first result of AVAILABLE or CHECK_FAILED counts as a change and
	 * vibrates.
	 */
	private AlertServiceState mAlertServiceState = AlertServiceState.NEXUS_4_INIT;
	
	private AlertNotificationHelper mAlertNotificationHelper;
	private PreferencesHelper mPreferencesHelper;
	private AlertNotificationStrings mAlertNotificationStrings;
	private Nexus4InStockAlarmAnalytics mNexus4InStockAlarmAnalytics;

	/**
	 * Cleared once the product is found available; startPeriodicalChecks then does nothing, so no
	 * further timer is set.
	 */
	private boolean mShouldCheckWebsite = false;
	private SimpleTimedEvent mSimpleTimedEvent;
	/** Runs the page checks and their timers, off the main thread. */
	private HandlerThread mCheckThread;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private Intent mOpenSetupActivityIntent;
	private Intent mOpenNexusWebPageIntent;
	
	private BroadcastReceiver mReceiver;
	
	private Resources mResources;
	private String mNotificationTitle;
	private String mNotificationContentRunning;
	private String mNotificationContentLastChecked;
	private String mNotificationContentAvailable;
	private String mNotificationContentCheckFailed;
	private String mNexusWebsiteSoldoutString;
	private String mNexusWebsiteAddToCartString;
	
	/**
	 * Held for a whole check so the first check posted from INIT and later timer callbacks never
	 * overlap or interleave their state changes.
	 */
	private final ReentrantLock isChecking = new ReentrantLock();

	@Override
	public void onCreate()
	{
		super.onCreate();
		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);        
		// A partial lock keeps the CPU running with the screen off; it is released only in
		// onDestroy.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Nexus4_wakelock"); 
		mWakeLock.acquire();

		mResources = getResources();
		// Strings must be loaded before initFields hands them to the helpers, and
		// mPreferencesHelper must exist before the device id is read below.
		assignFieldsFromResources();
		initFields();
		initIntents();
		initAnalytics();
		
		DevicesHelper devicesHelper = new DevicesHelper();
		int deviceId = mPreferencesHelper.readDevicePreference();
		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);
		
		mCheckThread = new HandlerThread("AlertService checks");
		mCheckThread.start();
		// INIT turns checking on and starts the first check at once, on the check thread.
		changeState(AlertServiceState.NEXUS_4_INIT, deviceInfo);
	}
	
	private void initIntents()
	{
		mOpenSetupActivityIntent = new Intent(this, Nexus4InStockAlarmActivity.class);
		mOpenSetupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void initAnalytics()
	{
		mNexus4InStockAlarmAnalytics = new Nexus4InStockAlarmAnalytics(this);
		mNexus4InStockAlarmAnalytics.analyticsReport("service_started");
	}

	private void initFields()
	{
		mAlertNotificationStrings = new AlertNotificationStrings(
				mNotificationContentLastChecked,
				mNotificationContentAvailable,
				mNotificationContentCheckFailed);
		
		mAlertNotificationHelper = new AlertNotificationHelper(this,
				mNotificationTitle, mNotificationContentRunning);
		
		mPreferencesHelper = new PreferencesHelper(this);
	}
	
	private void assignFieldsFromResources()
	{
		mNotificationTitle = mResources.getString(R.string.nexus_4_alarm);
		mNotificationContentRunning = mResources.getString(R.string.nexus_4_alarm_running);
		mNotificationContentLastChecked = mResources.getString(R.string.nexus_4_alarm_last_checked);
		mNotificationContentAvailable = mResources.getString(R.string.nexus_4_alarm_available);
		mNotificationContentCheckFailed = mResources.getString(R.string.nexus_4_alarm_check_failed);
		mNexusWebsiteSoldoutString = mResources.getString(R.string.nexus_4_soldout_string);
		mNexusWebsiteAddToCartString = mResources.getString(R.string.nexus_4_add_to_cart_string);
	}
	
	private void startPeriodicalChecks()
	{
		isChecking.lock(); 
		
		DevicesHelper devicesHelper = new DevicesHelper();
		int deviceId = mPreferencesHelper.readDevicePreference();
		DevicesHelper.DeviceInfo deviceInfo = devicesHelper.getDevice(deviceId);
		
		try
		{
			// When false, the lock is taken and released with no check and no state change, so the
			// chain of checks ends here.
			if (mShouldCheckWebsite)
			{
				try
				{
					// A DidNotSucceedToCheckWebpageException from this lookup becomes
					// CHECK_FAILED, which, like UNAVAILABLE, schedules the next check.
					boolean isNexusSoldout = 
							ProductWebpage.isSoldout(deviceInfo.deviceWebSite, mNexusWebsiteSoldoutString, mNexusWebsiteAddToCartString);
					if (isNexusSoldout)
					{
							changeState(AlertServiceState.NEXUS_4_UNAVAILABLE, deviceInfo);
					}
					else
					{
							changeState(AlertServiceState.NEXUS_4_AVAILABLE, deviceInfo);
					}
				}
				catch (DidNotSucceedToCheckWebpageException e)
				{
					changeState(AlertServiceState.NEXUS_4_CHECK_FAILED, deviceInfo);
				}
			}
		}
		finally
		{
			isChecking.unlock();
		}
	}

	private void changeState(AlertServiceState newAlertServiceState, DevicesHelper.DeviceInfo deviceInfo)
	{
		// Rebuilt on each change from the current device's page address; only the AVAILABLE
		// notification opens it.
		mOpenNexusWebPageIntent = new Intent(Intent.ACTION_VIEW);
		mOpenNexusWebPageIntent.setData(Uri.parse(deviceInfo.deviceWebSite));
		
		boolean vibrate = false;
		
		// Vibrate only on a change into AVAILABLE or CHECK_FAILED: UNAVAILABLE to AVAILABLE
		// vibrates, a second CHECK_FAILED in a row does not, and any move into UNAVAILABLE is
		// silent.
		if ((newAlertServiceState !=  mAlertServiceState) &&
				(newAlertServiceState !=  AlertServiceState.NEXUS_4_UNAVAILABLE) &&
				(newAlertServiceState !=  AlertServiceState.NEXUS_4_INIT))
		{
			vibrate = true;
		}
		
		switch (newAlertServiceState)
		{
		case NEXUS_4_INIT:
			mShouldCheckWebsite = true;
			mAlertServiceState = AlertServiceState.NEXUS_4_INIT;
			// Runs the first check right away, without waiting for the timer. It runs on the check
			// thread, so initNextWebcheck's timers run there too.
			new Handler(mCheckThread.getLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					startPeriodicalChecks();
				}
			});
			break;
		case NEXUS_4_UNAVAILABLE:
			// With last-checked notices turned off, a sold-out result shows nothing, but the next
			// check is still scheduled below.
			if (mPreferencesHelper.readNotifyLastCheckedPreference())
			{
				mAlertNotificationHelper.doNotification(
						mAlertNotificationStrings.generateSoldoutString(),
						vibrate, false, mOpenSetupActivityIntent, deviceInfo.deviceName);
			}
			mAlertServiceState = AlertServiceState.NEXUS_4_UNAVAILABLE;
			initNextWebcheck();
			break;
		case NEXUS_4_AVAILABLE:
			// No initNextWebcheck here, so checking stops once the product is found; the sound
			// flag plays the alarm.
			mShouldCheckWebsite = false;
			mAlertNotificationHelper.doNotification(
					mAlertNotificationStrings.generateAvailableString(), 
					vibrate, true, mOpenNexusWebPageIntent, deviceInfo.deviceName);
			mAlertServiceState = AlertServiceState.NEXUS_4_AVAILABLE;
			break;
		case NEXUS_4_CHECK_FAILED:
			mAlertNotificationHelper.doNotification(
					mAlertNotificationStrings.generateCheckFailedString(),
					vibrate, false, mOpenSetupActivityIntent, deviceInfo.deviceName);
			mAlertServiceState = AlertServiceState.NEXUS_4_CHECK_FAILED;
			initNextWebcheck();
			break;
		}
	}

	private void initNextWebcheck()
	{
		// Each scheduling makes a new SimpleTimedEvent whose callback runs the next check, which
		// in turn schedules another unless checking has stopped.
		mSimpleTimedEvent = new SimpleTimedEvent(new SimpleTimedEventEvents()
		{
			@Override
			public void onTimerDone(int eventValue)
			{
				startPeriodicalChecks();
			}
		});
		// The interval is stored in minutes and converted to milliseconds: the default 15 gives 15
		// * 60 * 1000 = 900000.
		mSimpleTimedEvent.startTimer(
				mPreferencesHelper.readCheckIntervalMinsPreference() * 60 * 1000, 0);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding returns the Messenger's binder, so clients reach the service only through
		// IncomingHandler messages.
		return mMessenger.getBinder();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stays null until some result has scheduled a timer.
		if (mSimpleTimedEvent != null)
		{
			mSimpleTimedEvent.cancelTimers();
		}
		// Drops the check thread's pending timers with it.
		mCheckThread.quit();
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
		mNexus4InStockAlarmAnalytics.analyticsReport("service_ended");
		// Released last, after cleanup, balancing the acquire in onCreate.
		mWakeLock.release();
	}

	
	/** Manages communication to clients */
	
	/** Keeps track of all current registered clients. */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	/**
	 * Command to the service to register a client, receiving callbacks from the
	 * service. The Message's replyTo field must be a Messenger of the client
	 * where callbacks should be sent.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	/**
	 * Command to the service to unregister a client, or stop receiving
	 * callbacks from the service. The Message's replyTo field must be a
	 * Messenger of the client as previously given with MSG_REGISTER_CLIENT.
	 */
	public static final int MSG_UNREGISTER_CLIENT = 2;
	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// replyTo is added as sent, so registering the same Messenger twice stores it
				// twice, and each unregister removes one copy.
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

	// This is what we use to set up communication:
	final Messenger mMessenger = new Messenger(new IncomingHandler());
}
