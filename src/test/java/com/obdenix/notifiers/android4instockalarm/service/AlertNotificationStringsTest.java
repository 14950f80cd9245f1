/*
 * Checks the notification texts that AlertNotificationStrings builds from its three prefixes, and
 * when they gain the time of the last good check.
 */
package com.obdenix.notifiers.android4instockalarm.service;

import static org.junit.Assert.*;

import org.junit.Test;

public class AlertNotificationStringsTest {
	/**
	 * Two digits, a colon and two digits, then two slash-separated pairs of digits in parentheses.
	 */
	private static final String TIME = "\\d\\d:\\d\\d \\(\\d\\d/\\d\\d\\)";

	@Test
	public void stringsCarryTheTimeOfTheLastGoodCheck() {
		AlertNotificationStrings strings = new AlertNotificationStrings("Last checked", "In stock at", "Failed. ");
		// Before any sold-out string has been made, the failed text is just its prefix. Once one
		// has been made, the failed text has the last-checked time appended.
		assertEquals("Failed. ", strings.generateCheckFailedString());
		assertTrue(strings.generateSoldoutString().matches("Last checked at " + TIME));
		assertTrue(strings.generateCheckFailedString().matches("Failed\\. Last checked at " + TIME));
		assertTrue(strings.generateAvailableString().matches("In stock at " + TIME));
	}
}
