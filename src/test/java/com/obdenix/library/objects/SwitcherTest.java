/*
 * Checks that a Switcher built with 100 moves a proposed scroll end to the nearest multiple of 100
 * and takes 200 ms to get there.
 */
package com.obdenix.library.objects;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {

	private Switcher legalized(int proposedFinalX) {
		Switcher switcher = new Switcher(RuntimeEnvironment.getApplication(), 100);
		switcher.startScroll(0, 0, proposedFinalX, 0);
		switcher.legalizeFinalX();
		return switcher;
	}

	@Test
	public void scrollEndMovesToTheNearestIncrementIn200ms() {
		// 149 is below the halfway point 150 and goes down to 100, while 150 itself goes up to
		// 200.
		assertEquals(100, legalized(149).getFinalX());
		Switcher up = legalized(150);
		assertEquals(200, up.getFinalX());
		assertEquals(200, up.getDuration());
	}
}
