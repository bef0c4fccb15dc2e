package com.rallazo.jobs;

//Exception Definition

class ConnectingException extends Exception
{
	//Constructor that accepts a message
	public ConnectingException(String message)
	{
		super(message);
	}
}
