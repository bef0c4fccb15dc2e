/*
 * Checked exception that passes its message unchanged to Exception.
 */
package com.rallazo.jobs;

class ContextIsNullException extends Exception
{
	public ContextIsNullException(String msg)
	{
		super(msg);
	}
}
