/*
 * Checks that SimpleTimedEvent reports each timer's code after its delay on the main looper. The
 * tests advance Robolectric's paused clock instead of waiting in real time.
 */
package com.obdenix.library.timedevent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleTimedEventTest {
	private final StringBuilder done = new StringBuilder();
	private final SimpleTimedEvent timers = new SimpleTimedEvent(new SimpleTimedEventEvents() {
		public void onTimerDone(int event) {
			done.append(event).append(' ');
		}
	});

	@Test
	public void timersDeliverTheirCodesAfterTheirDelays() {
		timers.startTimer(2000, 7);
		// The timers are started out of order, so code 3 should fire first.
		timers.startTimer(1000, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals("", done.toString());
		// 999 ms plus 1001 ms adds up to exactly 2000 ms, so both timers are due by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		assertEquals("3 7 ", done.toString());
	}

	@Test
	public void cancelTimersDropsAllPending() {
		timers.startTimer(1000, 3);
		timers.startTimer(2000, 7);
		timers.cancelTimers();
		// Five seconds covers both delays, so an empty string shows that cancelling dropped both
		// timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("", done.toString());
	}
}
