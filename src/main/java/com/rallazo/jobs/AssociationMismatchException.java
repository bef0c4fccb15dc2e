package com.rallazo.jobs;

//Exception Definition

class AssociationMismatchException extends Exception
{
	//Constructor that accepts a message
	public AssociationMismatchException(String message)
	{
		super(message);
	}
}
