/*
 * Checked exception that carries only a message string and adds no fields or behaviour of its own.
 */
package com.obdenix.library.datatypes.exceptions;

public class NamesAndValuesPairsException extends Exception
{
	private static final long serialVersionUID = 422549117085988190L;

	public NamesAndValuesPairsException(String msg)
	{
		super(msg);
	}
}
