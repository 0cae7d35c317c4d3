package com.zalnoto.sis;

import java.io.Serializable;

/**
 * This is the User class for the 
 * application, holding the login data, 
 * permissions and preferences of one user.
 */
public class User implements Serializable, Manageable
{  
	/**
	 * Returns a unique identifier for this object.
	 * @return a unique identifier for this object.
	 */
	public Object getIdentity()
	{
		// May be null: the no-argument constructor leaves it unset until setIdentity is called.
		return mIdentity;
	}

	/**
	 * Sets the identity for this object.
	 * It is important to note that this method does not make any checks 
	 * to make sure the identity is valid so you are responsible for 
	 * ensuring it when calling this method.
	 * @param pIdentity The identity to set.
	 */
	public void setIdentity(Object pIdentity)
	{
		mIdentity = pIdentity;
	}

	private Object mIdentity;
	private boolean mCheckedOut = false;
	private String mUsername;
	private String mPassword;
	private Permissions mPermissions;
	private int mSortIndex;
	private boolean mSortAscending;
	private boolean mAllowMultipleLogins;

	/**
	 * Only the constructors, loggedIn and loggedOut change this count; no setter exists. It is
	 * serialized along with the rest of the user.
	 */
	private int mNumberLoggedIn;

	/**
	 * Returns true if this user is currently checked out.
	 * @return true if this user is currently checked out.
	 */
	public boolean isCheckedOut()
	{
		return mCheckedOut;
	}

	/**
	 * Sets whether or not this user is currently checked out.
	 * @param pIsCheckedOut true if this user is currently checked out.
	 */
	public void setCheckedOut(boolean pIsCheckedOut)
	{
		mCheckedOut = pIsCheckedOut;
	}

	/**
	 * Returns this user's username.
	 * @return this user's username.
	 */
	public String getUsername()
	{
		return mUsername;
	}

	/**
	 * Sets this user's username.
	 * @param pUsername This user's username.
	 */
	public void setUsername(String pUsername)
	{
		mUsername = pUsername;
	}

	/**
	 * Returns this user's password.
	 * @return This user's password.
	 */
	public String getPassword()
	{
		return mPassword;
	}

	/**
	 * Sets this user's password.
	 * @param pPassword This user's password.
	 */
	public void setPassword(String pPassword)
	{
		mPassword = pPassword;
	}

	/**
	 * Compares a password and returns true if the two passwords
	 * are equal, false if otherwise.
	 * @param pPassword the password to compare to this user's password.
	 * @return true if the two passwords are equal, false if otherwise.
	 */
	public boolean checkPassword(String pPassword)
	{
		// Two null passwords count as a match; a null stored password never matches a non-null
		// one.
		return (mPassword == null ? pPassword == null : mPassword.equals(pPassword));
	}

	/** 
	 * Get the permission set for this user.
	 * @return The permission set for this user.
	 */
	public Permissions getPermissions()
	{
		return mPermissions;
	}

	/**
	 * Sets the permission set for this user.
	 * @param pPermissions The permissions for this user.
	 */
	public void setPermissions(Permissions pPermissions)
	{
		mPermissions = pPermissions;
	}

	/**
	 * Gets this user's sort index.  This is the column index of the student list
	 * used when this user logins in and whether or not it should be sorted ascending
	 * or descending. 
	 * @return This user's sort index.  
	 */
	public int getSortIndex()
	{
		return mSortIndex;
	}

	/**
	 * Sets this user's sort index.  
	 * @param pSortIndex This user's sort index.
	 */
	public void setSortIndex(int pSortIndex)
	{
		mSortIndex = pSortIndex;
	}

	/**
	 * Gets this user's sort direction.
	 * @return the user's sort direction.
	 */
	public boolean isSortAscending()
	{
		return mSortAscending;
	}

	/**
	 * Sets this user's sort direction.
	 * @param pSortAscending The user's sort direction.
	 */
	public void setSortAscending(boolean pSortAscending)
	{
		mSortAscending = pSortAscending;
	}

	/**
	 * Returns true if this user can log in multiple times.  False otherwise.
	 * @return true if this user can log in multiple times.  False otherwise.
	 */
	public boolean allowMultipleLogins()
	{
		return mAllowMultipleLogins;
	}

	/**
	 * Sets whether or not this user is able to log in multiple times.
	 * @param pAllowMultipleLogins true if this user can log in multiple times; false otherwise.
	 */
	public void setAllowMultipleLogins(boolean pAllowMultipleLogins)
	{
		mAllowMultipleLogins = pAllowMultipleLogins;
	}

	/**
	 * Returns the number of times this user is logged in.
	 * @return the number of times this user is logged in.
	 */
	public int getNumberLoggedIn()
	{
		return mNumberLoggedIn;
	}

	/**
	 * Creates a new uninitialized user.
	 */
	public User()
	{
		mIdentity = null;
		mUsername = null;
		mPassword = null;
		mPermissions = null;
		mNumberLoggedIn = 0;
		// A new user defaults to sorting the student list by column index 3, ascending, with
		// multiple logins allowed.
		mSortIndex = 3;
		mSortAscending = true;
		mAllowMultipleLogins = true;
	}

	/**
	 * Creates a new user.
	 * @param pIdentity Unique identifier.
	 * @param pUsername Username for user validation.
	 * @param pPassword Password for user validation.
	 * @param pPermissions Permissions for this user.
	 * @param pSortIndex The default sort index for sorting this user's student list.
	 * @param pSortAscending The default sort direction for this user's student list.
	 * @param pAllowMultipleLogins Whether or not this users is allowed to login multiple times.
	 */
	public User(Object pIdentity, String pUsername, String pPassword, Permissions pPermissions, int pSortIndex, boolean pSortAscending, boolean pAllowMultipleLogins)
	{
		mIdentity = pIdentity;
		mUsername = pUsername;
		mPassword = pPassword;
		mPermissions = pPermissions;
		// Every new user starts with nobody logged in, whatever else is passed.
		mNumberLoggedIn = 0;
		mSortIndex = pSortIndex;
		mSortAscending = pSortAscending;
		mAllowMultipleLogins = pAllowMultipleLogins;
	}

	/**
	 * This method should be called whenever a user logins into the system.
	 */
	public void loggedIn()
	{
		// This does not check allowMultipleLogins, so the caller must decide whether a further
		// login is allowed before counting it.
		mNumberLoggedIn++;
	}

	/**
	 * This method should be called whenever a user logs out of the system.
	 * @throws UserNotLoggedInException Thrown if the user count is already at 0.
	 */	
	public void loggedOut()
			throws UserNotLoggedInException
	{
		// Checked before the decrement, so the count never goes below zero through these methods.
		if (mNumberLoggedIn <= 0)
			throw new UserNotLoggedInException();

		mNumberLoggedIn--;
	}

	/**
	 * Returns the Username of this object.
	 * @return the Username of this object.
	 */
	public String toString()
	{
		// Returns null for a user built with the no-argument constructor until a username is set.
		return mUsername;
	}
}
