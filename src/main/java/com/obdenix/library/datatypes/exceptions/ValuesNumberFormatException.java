/*
 * Checked exception holding just a message, with no state beyond what Exception itself keeps.
 */
package com.obdenix.library.datatypes.exceptions;

public class ValuesNumberFormatException extends Exception
{
	private static final long serialVersionUID = -8193604471690046627L;

	public ValuesNumberFormatException(String msg)
	{
		super(msg);
	}

}
