/*
 * Checked exception whose only content is the message handed to Exception.
 */
package com.rallazo.jobs;

class ScaleNotFoundException extends Exception
{
	public ScaleNotFoundException(String msg)
	{
		super(msg);
	}
}
