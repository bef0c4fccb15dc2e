package com.rallazo.jobs;

//Exception Definition

class RandomIdisNullException extends Exception
{
	//Constructor that accepts a message
	public RandomIdisNullException(String message)
	{
		super(message);
	}
}
