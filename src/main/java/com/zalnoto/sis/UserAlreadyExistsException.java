package com.zalnoto.sis;

/**
 * Thrown whenever a user is attempted to be added 
 * and there is already a user with the same username.
 */
public class UserAlreadyExistsException extends SISException
{
	/**
	 * Carries no message. Use the other constructor to name the duplicate username.
	 */
	public UserAlreadyExistsException()
	{
	}

	public UserAlreadyExistsException(String pMessage)
	{
		super(pMessage);
	}
}
