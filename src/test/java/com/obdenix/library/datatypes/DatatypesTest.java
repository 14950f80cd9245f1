/*
 * Checks the two parsing types in this package only through their public results. NamesValuesList
 * pairs split names with integer values and answers lookups. SetsArray counts values into sets,
 * prints them and can be rebuilt from its printed form.
 */
package com.obdenix.library.datatypes;

import static org.junit.Assert.*;

import org.junit.Test;

public class DatatypesTest {

	@Test
	public void namesValuesListPairsParsableValuesAndFindsThem() {
		// "b" pairs with "x", which is not a number, so the expected size is 2 and "c" moves up to
		// index 1.
		NamesValuesList list = new NamesValuesList("a,b,c", "1,x,3", ",");
		assertEquals(2, list.size());
		assertEquals("a", list.get(0).mName);
		assertEquals(1, list.get(0).mValue);
		assertEquals("c", list.get(1).mName);
		assertEquals(3, list.get(1).mValue);
		assertEquals(1, list.indexOf(3));
		assertEquals(-1, list.indexOf(2));
		// 2 lies at equal distance from 1 and 3, and the expected answer for that tie is the lower
		// index, 0.
		assertEquals(0, list.indexOfClosestTo(2));
		assertEquals(1, list.indexOfClosestTo(9));
		// With duplicate values, indexOf is expected to return the first match.
		assertEquals(0, new NamesValuesList("a,b", "5,5", ",").indexOf(5));
	}

	@Test
	public void namesValuesListIsEmptyForUnequalCounts() {
		NamesValuesList list = new NamesValuesList("a;b", "1", ";");
		assertEquals(0, list.size());
		assertEquals(-1, list.indexOfClosestTo(1));
	}

	@Test
	public void setsArrayCountsSetsAndPrintsThem() {
		SetsArray sets = new SetsArray();
		sets.nextValue();
		sets.nextSet();
		sets.nextSet();
		// One value, two set breaks in a row, then one value still print as only two counts, 1 and
		// 1.
		sets.nextValue();
		assertEquals("Sets: 1,1", sets.toString());
		assertEquals("sets__1_1", sets.toURLSafeString());
		SetsArray empty = new SetsArray();
		empty.nextSet();
		assertEquals("Sets: 0", empty.toString());
		// The printed form parses back to the same text.
		assertEquals("Sets: 3,1", new SetsArray("Sets: 3,1").toString());
	}

	/**
	 * A non-numeric count is expected to throw rather than be skipped.
	 */
	@Test(expected = NumberFormatException.class)
	public void setsArrayRejectsANonNumber() {
		new SetsArray("Sets: 3,x");
	}
}
