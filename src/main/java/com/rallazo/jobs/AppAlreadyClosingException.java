package com.rallazo.jobs;

//Exception Definition

class AppAlreadyClosingException extends Exception
{
	//Constructor that accepts a message
	public AppAlreadyClosingException(String message)
	{
		super(message);
	}
}
