/*
 * Drives an InPocketDetector with fake orientation and proximity readings through Robolectric's
 * sensor manager. Each callback appends "in " or "out " to one shared string, so every assertion
 * checks the whole sequence of events so far. Readings are delivered one at a time, and an event
 * depends on the latest value of both sensors.
 */
package com.obdenix.library.sensors.inpocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InPocketDetectorTest {
	private final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	private final StringBuilder events = new StringBuilder();

	private InPocketDetector detector(InPocketDetector.InPocketDirection direction) {
		// A maximum range of 5 makes a reading of 5 count as far and 0 as near in these tests.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(manager).addSensor(orientation);
		shadowOf(manager).addSensor(proximity);
		return new InPocketDetector(manager, direction, new InPocketDetectorEvents() {
			public void onInPocket() {
				events.append("in ");
			}

			public void onOutPocket() {
				events.append("out ");
			}
		});
	}

	private void send(Sensor sensor, float value) {
		// Pitch goes in values[1] of an orientation event, with the other axes at 0. A proximity
		// event carries a single value.
		float[] values = sensor == orientation ? new float[] {0, value, 0} : new float[] {value};
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	@Test
	public void standingUpsideUpNeedsPitchAndNearProximity() {
		InPocketDetector detector = detector(InPocketDetector.InPocketDirection.STANDING_UPSIDE_UP);
		// The pitch alone fires nothing, because proximity has not yet read near.
		send(orientation, -90);
		assertEquals("", events.toString());
		send(proximity, 0);
		// A second near reading does not repeat "in".
		send(proximity, 0);
		assertEquals("in ", events.toString());
		// resendEvents reports the current state again, which is why a second "in" comes before
		// the "out" from the far reading.
		detector.resendEvents();
		send(proximity, 5);
		assertEquals("in in out ", events.toString());
		send(proximity, 0);
		// A pitch of 0 gives "out" even though proximity still reads near.
		send(orientation, 0);
		assertEquals("in in out in out ", events.toString());

		// Deactivating removes every listener, and activating registers two again, one for each
		// sensor.
		detector.deactivateSensors();
		assertTrue(shadowOf(manager).getListeners().isEmpty());
		detector.activateSensors();
		assertEquals(2, shadowOf(manager).getListeners().size());
	}

	@Test
	public void standingUpsideDownUsesItsOwnWindow() {
		detector(InPocketDetector.InPocketDirection.STANDING_UPSIDE_DOWN);
		send(proximity, 0);
		send(orientation, -90);
		assertEquals("", events.toString());
		// -90 counts as outside this direction's pitch window, 140 as inside and 141 as outside
		// again.
		send(orientation, 140);
		assertEquals("in ", events.toString());
		send(orientation, 141);
		assertEquals("in out ", events.toString());
	}
}
