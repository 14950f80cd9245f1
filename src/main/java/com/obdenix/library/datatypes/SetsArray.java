package com.obdenix.library.datatypes;

import java.util.ArrayList;

/**
 * A list of counters, one per set, where the last entry is the one being advanced.
 */
public class SetsArray
{
	// ////////////////////////////////////////////
	// ////////////// PRIVATE FIELDS
	// ////////////////////////////////////////////
	private static final String PREFIX = "Sets: ";
	private static final String URL_SAFE_PREFIX = "sets__";
	private static final String SEPARATOR = ",";
	private static final String URL_SAFE_SEPARATOR = "_";
	private static final String EMPTY_STRING = "";
	private ArrayList<Integer> sets;

	// ///////////////////////////////////////////
	// ////////////// CONSTRUCTORS
	// ///////////////////////////////////////////
	public SetsArray(String setsArrayString)
	{
		super();
		sets = new ArrayList<Integer>();
		// Explode array string and push to list
		String modifiedArrayString = setsArrayString.replaceFirst(PREFIX, EMPTY_STRING);
		String[] setsStringArray = modifiedArrayString.split(SEPARATOR);
		for (String valueStr : setsStringArray)
		{
			// Any unparsable element, including an empty string, throws NumberFormatException out
			// of the constructor.
			Integer value = Integer.parseInt(valueStr);
			sets.add(value);
		}
	}

	public SetsArray()
	{
		super();
		sets = new ArrayList<Integer>();
		// Starts with one empty set so nextValue always has a last entry to increment.
		sets.add(new Integer(0));
	}

	// ////////////////////////////////////////////
	// ////////////// PUBLIC METHODS
	// ////////////////////////////////////////////
	public void nextValue()
	{
		sets.set(sets.size() - 1, sets.get(sets.size() - 1) + 1);
	}

	public void nextSet()
	{
		// Avoids opening a new set while the current one is still 0, so there is never a run of
		// empty sets.
		if (sets.get(sets.size() - 1) != 0)
		{
			// Last value of array is not 0,
			// add new 0 value
			sets.add(new Integer(0));
		}
	}

	@Override
	public String toString()
	{
		String retVal = PREFIX;
		for (Integer val : sets)
		{
			retVal += val + SEPARATOR;
		}
		// Leave out last comma only if length is greater than 0
		retVal = retVal.substring(0, Math.max(retVal.length() - 1, 0));
		return retVal;
	}
	
	public String toURLSafeString()
	{
		String retVal = URL_SAFE_PREFIX;
		for (Integer val : sets)
		{
			retVal += val + URL_SAFE_SEPARATOR;
		}
		// Leave out last separator only if length is greater than 0
		retVal = retVal.substring(0, Math.max(retVal.length() - 1, 0));
		return retVal;
	}
}
