package com.zalnoto.sis.client;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Manageable;
import com.zalnoto.sis.NotCheckedOutException;

import java.rmi.RemoteException;

/**
 * This is the most generic interface for managing 
 * <code>Manageable</code> objects in the application.
 */
public interface Manager 
{
	/**
	 * Gets all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pIdentity</code>.
	 * @param pIdentity The identity of which to find other <code>Manageable</code> objects.
	 * @return all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pIdentity</code>.
	 */
	public IdentityList getIdentities(Object pIdentity)
		   throws RemoteException;
	
	/**
	 * Gets all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pIdentity</code>.
	 * @param pIdentity The identity of which to find other <code>Manageable</code> objects.
	 * @param pIncludeCheckedOut Whether or not to include <code>Manageable</code> objects 
	 * that are currently checked out.
	 * @param pCheckoutBy The person to check out the objects with.
	 * @return all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pIdentity</code>.
	 */
	public IdentityList getIdentities(Object pIdentity, boolean pIncludeCheckedOut, Object pCheckoutBy)
			throws RemoteException;
	
	/**
	 * Gets all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pManageable</code>.
	 * @param pManageable The <code>Manageable</code> object of which to find other <code>Manageable</code> objects.
	 * @param pPerformedBy The person who is trying to perform the operation.
	 * @return all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pManageable</code>.
	 */
	public IdentityList getIdentities(Manageable pManageable, Object pPerformedBy)
			throws RemoteException;
	
	/**
	 * Gets all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pManageable</code>.
	 * @param pManageable The <code>Manageable</code> object of which to find other <code>Manageable</code> objects.
	 * @param pPerformedBy The person who is trying to perform the operation.
	 * @param pIncludeCheckedOut Whether or not to include <code>Manageable</code> objects 
	 * that are currently checked out.
	 * @param pCheckoutBy The person to check out the objects with.
	 * @return all the identities for <code>Manageable</code> objects 
	 * pertaining to <code>pManageable</code>.
	 */
	public IdentityList getIdentities(Manageable pManageable, Object pPerformedBy, boolean pIncludeCheckedOut, Object pCheckoutBy)
			throws RemoteException;
	
	/**
	 * Gets the <code>Manageable</code> object pertaining to <code>pIdentity</code>.
	 * @param pIdentity The identity of the <code>Manageable</code> to get.
	 * @param pPerformedBy The person who is trying to perform the get operation.
	 * @return The <code>Manageable</code> object pertaining to <code>pIdentity</code>.
	 */
	public Manageable get(Object pIdentity, Object pPerformedBy)
			throws RemoteException,	DoesNotExistException;

	/**
	 * Gets <code>Manageable</code> objects pertaining to each of the identities in <code>pIdentities</code>.
	 * @param pIdentities The identities of the <code>Manageable</code> objects to get.
	 * @param pPerformedBy The person who is trying to perform the operation.
	 * @return <code>Manageable</code> objects pertaining to each of the identities in <code>pIdentities</code>.
	 */
	public Manageable[] getMultiple(IdentityList pIdentities, Object pPerformedBy)
			throws RemoteException, DoesNotExistException;

	
	/**
	 * Adds a new <code>Manageable</code> to the list of <code>Manageable</code> objects.
	 * @param pManageable The new <code>Manageable</code> object to add to the server.
	 * @param pPerformedBy The person that is trying to perform the add operation.
	 * @return The result of adding the new <code>Manageable</code> object.
	 */
	public Object add(Manageable pManageable, Object pPerformedBy)
			throws RemoteException,	AlreadyExistsException;

	/**
	 * Deletes a <code>Manageable</code>.
	 * @param pIdentity The identity of the <code>Manageable</code> to delete.
	 * @param pPerformedBy The person that is trying to perform the operation.
	 */
	public void delete(Object pIdentity, Object pPerformedBy)
			throws RemoteException, NotCheckedOutException,	DoesNotExistException;

	/**
	 * Obtains a lock on the object so that only it can change its data.
	 * @param pIdentity The identity of the <code>Manageable</code> to check out.
	 * @param pPerformedBy The person that is trying to perform the operation.
	 * @return The object that was checked out.
	 */
	public Manageable checkout(Object pIdentity, Object pPerformedBy)
			throws RemoteException, DoesNotExistException, AlreadyCheckedOutException;

	/**
	 * Checks a <code>Manageable</code>'s data back in.
	 * @param pToCheckin The updated object to check in.
	 * @param pPerformedBy The person that is trying to perform the operation.
	 */
	public void checkin(Manageable pToCheckin, Object pPerformedBy)
			throws RemoteException, NotCheckedOutException,	DoesNotExistException; 
	
	/**
	 * Undoes a checkout done by this object checkout, releasing 
	 * the lock so the object can be automatically checked out again.
	 * @param pIdentity The identity of the object to undo the checkout on.
	 * @param pPerformedBy The person that is trying to perform the operation.
	 */
	public void undoCheckout(Object pIdentity, Object pPerformedBy)          
	   throws RemoteException, NotCheckedOutException;
	
	/**
	 * Undoes all checkouts for a client.
	 * @param pPerformedBy The person that is trying to perform the operation.
	 */
	public void undoAllCheckouts(Object pPerformedBy)          
	   throws RemoteException;
}
