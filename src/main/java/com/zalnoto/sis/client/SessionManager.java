/*
 * Remote login contract: login exchanges a username and password for a Session, and logout ends
 * that Session.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.InvalidLoginException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.UserNotLoggedInException;

import java.rmi.RemoteException;

public interface SessionManager {

	public Session login(String username, String password)throws RemoteException, InvalidLoginException;

	public void logout(Session session)throws RemoteException, UserNotLoggedInException;
}
