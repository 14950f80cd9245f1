/*
 * Mutable pair of a text name and an integer value.
 */
package com.obdenix.library.datatypes;

public class NameValue
{
	public String mName;
	public int mValue;
	
	public NameValue(String Name, int Value)
	{
		mName = Name;
		mValue = Value;
	}
}
