/*
 * Checked SISException raised for an invalid login, with an optional message.
 */
package com.zalnoto.sis;

public class InvalidLoginException
	extends SISException
{
	public InvalidLoginException()
	{
		super();
	}
	
	public InvalidLoginException(String message)
	{
		super(message);
	}
	
}
