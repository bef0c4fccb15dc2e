package com.rallazo.jobs;

//Exception Definition

class AppIsClosingException extends Exception
{
	//Constructor that accepts a message
	public AppIsClosingException(String message)
	{
		super(message);
	}
}
