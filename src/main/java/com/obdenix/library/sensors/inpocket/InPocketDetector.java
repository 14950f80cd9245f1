/*
 * Decides whether the phone is in a pocket by combining two sensors. The orientation sensor's
 * pitch must fall in a window chosen by the standing direction, and the proximity sensor must read
 * close. Each listener stores its own sensor's verdict and pairs it with the other sensor's last
 * stored verdict in updateInPocketState. That method tells the caller's InPocketDetectorEvents
 * only when the combined state flips. The constructor registers the listeners at once, and
 * activateSensors and deactivateSensors register and unregister them.
 */
package com.obdenix.library.sensors.inpocket;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class InPocketDetector
{
	public enum InPocketDirection
	{
		STANDING_UPSIDE_UP, STANDING_UPSIDE_DOWN
	}

	// ///////////////////////////////
	// /////////// PUBLIC FIELDS
	// ///////////////////////////////
	public static final float G = 9.81F;
	/**
	 * Half-width of the accepted pitch window around each centre. Upside up gives -140 to -40, and
	 * upside down gives 40 to 140.
	 */
	public static final float POCKET_TILTING_Y = 50;
	public static final float POCKET_TILTING_Y_UP_SIDE_UP = -90;
	public static final float POCKET_TILTING_Y_UP_SIDE_DOWN = 90;
	/**
	 * Fraction of the proximity sensor's maximum range at or below which the sensor counts as
	 * covered.
	 */
	public static final float POCKET_PROXIMITY_THRESHOLD = 0.05F;
	// ///////////////////////////////
	// /////////// PRIVATE FIELDS
	// ///////////////////////////////
	// Constants
	private static final int PROXIMITY = 0;
	/**
	 * Index of the pitch reading in the orientation event's values.
	 */
	private static final int Y = 1;
	// Fields
	private boolean mIsSensorsActivated;
	private SensorEventListener mProximitySensorEventListener;
	private SensorEventListener mAccelerometerSensorEventListener;
	/**
	 * Each sensor's latest verdict is kept apart, so a reading from one sensor can be combined
	 * with the other sensor's last one.
	 */
	private boolean mIsInPocketByAccelerometer, mIsInPocketByProximity, mIsInPocket;
	private InPocketDetectorEvents mInPocketDetectorEvents;
	private SensorManager mSensorManager;
	private InPocketDirection mInPocketDirection;
	private float mMinPocketTiltingY;
	private float mMaxPocketTiltingY;

	// ///////////////////////////////
	// /////////// PRIVATE METHODS
	// ///////////////////////////////

	private void initPocketTiltingYBounds()
	{
		// Any direction other than STANDING_UPSIDE_UP, null included, takes the upside down
		// window.
		if (mInPocketDirection == InPocketDirection.STANDING_UPSIDE_UP)
		{
			mMinPocketTiltingY = POCKET_TILTING_Y_UP_SIDE_UP - POCKET_TILTING_Y;
			mMaxPocketTiltingY = POCKET_TILTING_Y_UP_SIDE_UP + POCKET_TILTING_Y;
		}
		else
		{
			mMinPocketTiltingY = POCKET_TILTING_Y_UP_SIDE_DOWN - POCKET_TILTING_Y;
			mMaxPocketTiltingY = POCKET_TILTING_Y_UP_SIDE_DOWN + POCKET_TILTING_Y;
		}
	}

	private void initEventListenersFields()
	{
		mProximitySensorEventListener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}

			public void onSensorChanged(SensorEvent event)
			{
				// A sensor with a maximum range of 5 gives a threshold of 0.25, and a reading of
				// 0.25 or less counts as covered.
				final float distance = event.sensor.getMaximumRange() * POCKET_PROXIMITY_THRESHOLD;
				if (event.values[PROXIMITY] <= distance)
				{
					// Keeps the accelerometer's last verdict and changes only the proximity half.
					updateInPocketState(mIsInPocketByAccelerometer, true);
				}
				else
				{
					updateInPocketState(mIsInPocketByAccelerometer, false);
				}
			}
		};

		mAccelerometerSensorEventListener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}

			public void onSensorChanged(SensorEvent event)
			{
				synchronized (this)
				{
					// The window is inclusive at both ends, so a pitch of exactly -40 counts as
					// tilted when standing upside up.
					final boolean isInPocket;
					// Test tilting in bounds
					if (mMinPocketTiltingY <= event.values[Y] && event.values[Y] <= mMaxPocketTiltingY)
					{
						isInPocket = true;
					}
					else
					{
						isInPocket = false;
					}
					updateInPocketState(isInPocket, mIsInPocketByProximity);
				}
			}
		};

	}

	private synchronized void updateInPocketState(boolean byAccelerometer, boolean byProximity)
	{
		// In or out?
		mIsInPocketByAccelerometer = byAccelerometer;
		mIsInPocketByProximity = byProximity;
		final boolean prevIsInPocket = mIsInPocket;
		// The phone is in a pocket only when both sensors agree. Because events fire only on a
		// change, repeated identical readings send nothing.
		mIsInPocket = mIsInPocketByAccelerometer && mIsInPocketByProximity;

		// Send appropriate events
		if (prevIsInPocket != mIsInPocket)
		{
			if (mIsInPocket)
			{
				mInPocketDetectorEvents.onInPocket();
			}
			else
			{
				mInPocketDetectorEvents.onOutPocket();
			}
		}
	}

	// ////////////////////////////////
	// //////////// CONSTRUCTOR
	// ////////////////////////////////
	public InPocketDetector(SensorManager sensorManager, InPocketDirection inPocketDirection, InPocketDetectorEvents inPocketDetectorEvents)
	{
		// Initial fields
		this.mIsInPocket = false;
		this.mIsInPocketByAccelerometer = false;
		this.mIsInPocketByProximity = false;
		this.mIsSensorsActivated = false;
		this.mInPocketDirection = inPocketDirection;
		this.mSensorManager = sensorManager;
		this.mInPocketDetectorEvents = inPocketDetectorEvents;
		// The listeners must exist before activateSensors registers them.
		initEventListenersFields();
		activateSensors();
		initPocketTiltingYBounds();
	}

	// /////////////////////////////////////////////////////
	// /////////////// PUBLIC METHODS
	// /////////////////////////////////////////////////////

	public void activateSensors()
	{
		// The flag keeps repeated calls from registering the listeners twice.
		if (!mIsSensorsActivated)
		{
			// Start listening
			mSensorManager.registerListener(mAccelerometerSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(mProximitySensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_GAME);
			mIsSensorsActivated = true;
		}
	}

	public void deactivateSensors()
	{
		if (mIsSensorsActivated)
		{
			// Stop listening
			mSensorManager.unregisterListener(mAccelerometerSensorEventListener);
			mSensorManager.unregisterListener(mProximitySensorEventListener);
			mIsSensorsActivated = false;
		}
	}

	/**
	 * Reports the current state whether or not it changed. Since the state starts out of the
	 * pocket, a call made before any reading sends onOutPocket.
	 */
	public void resendEvents()
	{
		if (mIsInPocket)
		{
			mInPocketDetectorEvents.onInPocket();
		}
		else
		{
			mInPocketDetectorEvents.onOutPocket();
		}
	}
}
