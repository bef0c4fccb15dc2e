package com.rallazo.jobs;

//Exception Definition

class AlreadyConnectedException extends Exception
{
	//Constructor that accepts a message
	public AlreadyConnectedException(String message)
	{
		super(message);
	}
}
