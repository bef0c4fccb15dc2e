package com.rallazo.jobs;

//Exception Definition

class NoFocusException extends Exception
{
	//Constructor that accepts a message
	public NoFocusException(String message)
	{
		super(message);
	}
}
