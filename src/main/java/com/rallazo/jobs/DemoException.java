package com.rallazo.jobs;

//Exception Definition

class DemoException extends Exception
{
	//Constructor that accepts a message
	public DemoException(String message)
	{
		super(message);
	}
}
