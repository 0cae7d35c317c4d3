package com.zalnoto.sis;

public class UnknownFieldException
	extends SISException
{
	public UnknownFieldException(String message)
	{
		super(message);	
	}
}
