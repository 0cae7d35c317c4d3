package com.zalnoto.sis;

import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.sis.client.Manager;

import java.io.Serializable;
import java.rmi.RemoteException;

public class Session 
	implements Serializable
{
	private User mUser;	
	public User getUser() { return mUser; } 
	
	/** the identity used to checkout objects for this session */
	private Object mIdentity;
	public Object getIdentity() { return mIdentity; }
	
	/** manager handling all student objects */		
	private Manager mStudentManager;
	public Manager getStudentManager() { return mStudentManager; }
	
	/** manager handling all user objects */
	private Manager mUserManager;
	public Manager getUserManager() { return mUserManager; }
	
	private GeneralManager mGeneralManager;
	public GeneralManager getGeneralManager() { return mGeneralManager; }
	
	/** constructor - simple initializer */
	public Session(Object identity, User user, 
					Manager studentManager, Manager userManager, GeneralManager generalManager)
	{
		mUser = user;
		mIdentity = identity;
		mStudentManager = studentManager;
		mUserManager = userManager;
		mGeneralManager = generalManager;
	}
	
	/**
	* close the session - mark the user as logged out and undo all
	* object checkouts made with this session's identity.
	*/
	public void close()
	{
            try 
            {
                Manager userManager = getUserManager();
                userManager.undoAllCheckouts(mIdentity);
                getStudentManager().undoAllCheckouts(mIdentity);
                userManager.checkout(mUser.getIdentity(), mIdentity);
                userManager.checkin(mUser, mIdentity);
                mUser.loggedOut();
            } 
            catch (RemoteException ex)
            {
                ex.printStackTrace();
            }
            catch(AlreadyCheckedOutException checkoutExcept)
            { }	
            catch(DoesNotExistException doesNotExist)
            { }
            catch (NotCheckedOutException notCheckedOut)
            {
            }
            catch (UserNotLoggedInException userNotDefined)
            { }
	}
	
	/**
	 * when the session is no longer needed it can be marked for
	 * destruction.
	 */
	public void destroy()
	{
		mUser = null;	
	}
}
