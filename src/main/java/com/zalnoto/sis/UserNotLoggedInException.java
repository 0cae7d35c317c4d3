/*
 * Thrown by User.loggedOut when the user's login count is already zero.
 */
package com.zalnoto.sis;

public class UserNotLoggedInException extends SISException
{
	public UserNotLoggedInException()
	{
	}

	public UserNotLoggedInException(String pMessage)
	{
		super(pMessage);
	}
}
