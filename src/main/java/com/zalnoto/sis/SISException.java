/*
 * Base checked exception for this package. It carries an optional message, and the other
 * exceptions here extend it.
 */
package com.zalnoto.sis;

public class SISException
	extends Exception
{
	public SISException()
	{
		super();	
	}
	
	public SISException(String message)
	{
		super(message);	
	}
}
