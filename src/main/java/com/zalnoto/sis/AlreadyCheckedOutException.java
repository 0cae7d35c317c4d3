package com.zalnoto.sis;

/**
 * Thrown when an item is checked out that someone else has already checked out.
 */
public class AlreadyCheckedOutException extends SISException
{
	public AlreadyCheckedOutException()
	{
		super();
	}
}
