package com.zalnoto.sis;

/**
 * Thrown when an item asked for (a student, a user) does not exist.
 */
public class DoesNotExistException extends SISException
{
	public DoesNotExistException()
	{
		super();
	}
}
