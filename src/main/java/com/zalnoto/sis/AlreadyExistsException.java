package com.zalnoto.sis;

/**
 * Thrown when an item is added and there is already one with the same identity.
 */
public class AlreadyExistsException extends SISException
{
	public AlreadyExistsException()
	{
		super();
	}
}
