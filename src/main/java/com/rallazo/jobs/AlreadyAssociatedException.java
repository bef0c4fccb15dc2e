/*
 * Checked exception that only passes its message to Exception.
 */
package com.rallazo.jobs;

class AlreadyAssociatedException extends Exception
{
	public AlreadyAssociatedException(String msg)
	{
		super(msg);
	}
}
