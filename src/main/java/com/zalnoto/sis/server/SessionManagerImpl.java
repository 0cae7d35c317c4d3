/*
 * Checks a login against the stored users and, on a match, opens a Session over the shared
 * student, user and general managers. Each login takes a fresh Integer identity from a counter and
 * uses it both for the user look-ups and for the new session; logout only closes the session it is
 * given.
 */
package com.zalnoto.sis.server;

import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityListIterator;
import com.zalnoto.sis.InvalidLoginException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.User;
import com.zalnoto.sis.UserNotLoggedInException;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.sis.client.Manager;
import com.zalnoto.sis.client.SessionManager;

import java.rmi.RemoteException;

/**
 * This class implements the SessionManager interface: it checks a login
 * against the users and hands out a <code>Session</code> over the managers.
 */
public class SessionManagerImpl implements SessionManager {

	/**
	 * These managers are passed unchanged to each Session that login creates; the user manager is
	 * also where login looks users up.
	 */
	private Manager mStudentManager;
	private Manager mUserManager;
	private GeneralManager mGeneralManager;

	/** the last checkout identity handed out; each session gets the next one */
	private int mLastIdentity;

	public SessionManagerImpl(Manager pStudentManager, Manager pUserManager, GeneralManager pGeneralManager) {
		mStudentManager = pStudentManager;
		mUserManager = pUserManager;
		mGeneralManager = pGeneralManager;
		mLastIdentity = 0;
	}

	/**
	 * @see SessionManager#login(String,String)
	 */
	synchronized public Session login(String pUsername, String pPassword) throws RemoteException, InvalidLoginException {
		// The counter moves before any user is checked, so a failed login also uses up an
		// identity: the first call gets 1, the next 2, and so on. Synchronized keeps two logins
		// from getting the same number.
		Object identity = new Integer(++mLastIdentity);

		IdentityListIterator iterator = mUserManager.getIdentities(identity).getIterator();
		while (iterator.hasNext()) {
			User user;
			try {
				// A user whose identity is listed but can no longer be fetched is skipped, not
				// treated as a failed login.
				user = (User) mUserManager.get(iterator.next(), identity);
			} catch (DoesNotExistException e) {
				continue;
			}

			// The user name matches regardless of case and the password goes through the user's
			// own check; the first user passing both is taken.
			if (user.getUsername().equalsIgnoreCase(pUsername) && user.checkPassword(pPassword)) {
				// A user that does not allow multiple logins is refused when its login count is
				// above zero; this message names the user, unlike the one at the end.
				if (!user.allowMultipleLogins() && user.getNumberLoggedIn() > 0)
					throw new InvalidLoginException("User " + user.getUsername() + " is already logged in.");

				user.loggedIn();
				return new Session(identity, user, mStudentManager, mUserManager, mGeneralManager);
			}
		}

		// Reached when no user matched, whether the name or the password was wrong; the message
		// does not say which.
		throw new InvalidLoginException("Invalid username or password.");
	}

	/**
	 * @see SessionManager#logout(Session)
	 */
	public void logout(Session pSession) throws RemoteException, UserNotLoggedInException {
		pSession.close();
	}
}
