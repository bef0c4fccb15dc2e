package com.rallazo.jobs;

//Exception Definition

class SSIDisNullException extends Exception
{
	//Constructor that accepts a message
	public SSIDisNullException(String message)
	{
		super(message);
	}
}
