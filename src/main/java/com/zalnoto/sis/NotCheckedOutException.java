/*
 * Checked SISException for acting on an object that is not checked out.
 */
package com.zalnoto.sis;

public class NotCheckedOutException
	extends SISException
{
	public NotCheckedOutException()
	{
		super();
	}
	
	public NotCheckedOutException(String message)
	{
		super(message);
	}

}
