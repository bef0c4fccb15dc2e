package com.rallazo.jobs;

//Exception Definition

class NotConnectedException extends Exception
{
	//Parameterless Constructor
	public NotConnectedException() { }

	//Constructor that accepts a message
	public NotConnectedException(String message)
	{
		super(message);
	}
}
