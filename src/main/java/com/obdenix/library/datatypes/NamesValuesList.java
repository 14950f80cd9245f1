package com.obdenix.library.datatypes;

import java.util.ArrayList;

/**
 * Parallel lists of names and integer values split from two strings by one separator regex.
 */
public class NamesValuesList
{
	// /////////////////////////////////////////////////////
	// //////////////// PRIVATE FIELDS
	// /////////////////////////////////////////////////////
	private ArrayList<NameValue> mNameValues;

	// /////////////////////////////////////////////////////
	// //////////////// CONSTRUCTOR
	// /////////////////////////////////////////////////////
	public NamesValuesList(String namesString, String valuesString, String separatorRegularExpression)
	{
		super();
		// Init NameValues list
		mNameValues = new ArrayList<NameValue>();
		// Check parameters availability
		if (namesString != null && valuesString != null)
		{
			// Split both strings via the same separator
			String[] namesArray = namesString.split(separatorRegularExpression);
			String[] valuesArray = valuesString.split(separatorRegularExpression);
			// Make sure both arrays are of the same size
			int arraySize = namesArray.length;
			// Mismatched counts leave the list empty rather than pairing names with the wrong
			// values.
			if (namesArray.length == valuesArray.length)
			{
				// Loop each NameValue and push to list
				for (int i = 0; i < arraySize; i++)
				{
					// In case there is wrong value in the values array,
					// skip this pair
					try
					{
						String name = namesArray[i];
						// A value that fails to parse drops its pair, so later indices shift and
						// no longer match the input positions.
						int value = Integer.parseInt(valuesArray[i]);
						NameValue nv = new NameValue(name, value);
						mNameValues.add(nv);
					}
					catch (NumberFormatException ex)
					{
						continue;
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////
	// ////////////// PUBLIC METHODS
	// /////////////////////////////////////////////////
	public int indexOf(int Value)
	{
		// Returns the first match for duplicate values, or -1 when none is found.
		int valueIndex = -1;
		// Loop current values and return the index which matches the
		// given value
		for (int i = 0; i < mNameValues.size(); i++)
		{
			if (mNameValues.get(i).mValue == Value)
			{
				valueIndex = i;
				break;
			}
		}
		return valueIndex;
	}

	public int indexOfClosestTo(int Value)
	{
		// On a tie the earlier index wins because only a strictly smaller difference replaces it;
		// returns -1 for an empty list.
		int valueIndex = 0;
		if (mNameValues.size() >= 1)
		{
			int lastDifference = Math.abs(mNameValues.get(valueIndex).mValue - Value);
			// Loop current values and find index with closest
			// difference from value
			for (int i = 1; i < mNameValues.size(); i++)
			{
				// The subtraction can overflow for values far apart, which would make the
				// difference wrong.
				int currentDifference = Math.abs(mNameValues.get(i).mValue - Value);
				if (currentDifference < lastDifference)
				{
					lastDifference = currentDifference;
					valueIndex = i;
				}
			}
		}
		else
			valueIndex = -1;
		return valueIndex;
	}

	public int size()
	{
		return mNameValues.size();
	}

	public NameValue get(int Index)
	{
		return mNameValues.get(Index);
	}
}
