package com.rallazo.jobs;

//Exception Definition

class NotAssociatedException extends Exception
{
	//Constructor that accepts a message
	public NotAssociatedException(String message)
	{
		super(message);
	}
}
