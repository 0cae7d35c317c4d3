/*
 * Guards stored Manageables with a checkout table: a caller's key must hold an identity before it
 * can delete that item or check it back in. mCheckedOut maps each identity to the one key holding
 * it. The synchronized methods check and change that table together with StorageInterface, so two
 * callers cannot hold the same identity at once. Lookups go straight to storage and ignore the
 * key, and get also marks whether the caller's key holds the item.
 */
package com.zalnoto.sis.server;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Manageable;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.client.Manager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the Manager interface, and provides life cycle
 * management functions for all the Manageables in the system.
 */
public class ManagerImpl implements Manager {	

	/**
	 * Identity to checkout key, at most one key per identity. An entry lives from checkout until
	 * checkin, delete or an undo. It is a plain HashMap, so changes rely on the synchronized
	 * methods.
	 */
	Map mCheckedOut;
	
	StorageInterface mStorage;

	public ManagerImpl(StorageInterface psi) throws RemoteException {
		super();
		
		mCheckedOut = new HashMap();
		mStorage = psi;
	}

	/**
	 * @see Manager#getIdentities(java.lang.Object)
	 */
	public IdentityList getIdentities(Object pCheckoutKey) throws RemoteException {
		// The checkout key plays no part in any identity query.
		return mStorage.getIdentities();
	}

	/**
	 * @see Manager#getIdentities(java.lang.Object,boolean,java.lang.Object)
	 */	
	public IdentityList getIdentities(Object pCategory, boolean pForward, Object pCheckoutKey) throws RemoteException {
		return mStorage.getIdentities(pCategory, pForward);
	}

	/**
	 * @see Manager#getIdentities(Manageable,java.lang.Object)
	 */
	public IdentityList getIdentities(Manageable pSampleManageable, Object pCheckoutKey) throws RemoteException {
		return mStorage.getIdentities(pSampleManageable);
	}

	/**
	 * @see Manager#getIdentities(Manageable,java.lang.Object,boolean,java.lang.Object)
	 */	
	public IdentityList getIdentities(Manageable pSampleManageable, Object pCategory, boolean pForward, Object pCheckoutKey) throws RemoteException {
		return mStorage.getIdentities(pSampleManageable, pCategory, pForward);
	}

	/**
	 * @see Manager#get(java.lang.Object,java.lang.Object)
	 */
	public Manageable get(Object pIdentity, Object pCheckoutKey) throws RemoteException, DoesNotExistException {
		Manageable manageable = mStorage.retrieve(pIdentity);
		// Compares the caller's key with the held one. Example: identity 42 held by "A" gives true
		// for get(42,"A") and false for get(42,"B") or for an item no one holds.
		manageable.setCheckedOut(pCheckoutKey.equals(mCheckedOut.get(pIdentity)));
		return manageable;
	}

	/**
	 * @see Manager#getMultiple(IdentityList,Object)
	 */	
	public Manageable[] getMultiple(IdentityList pIl, Object pCheckoutKey) throws RemoteException, DoesNotExistException {
		// No checked-out flag is set on these items, unlike get.
		return mStorage.retrieveMultiple(pIl);
	}
	
	/**
	 * @see Manager#add(Manageable,java.lang.Object)
	 */
	synchronized public Object add(Manageable pManageable, Object pCheckoutKey) throws RemoteException, AlreadyExistsException {
		// Adding does not check the new item out.
		return mStorage.add(pManageable);
	}
	
	/**
	 * @see Manager#delete(java.lang.Object,java.lang.Object)
	 */
	synchronized public void delete(Object pIdentityOfManageableToDelete, Object pCheckoutKey) throws RemoteException, com.zalnoto.sis.NotCheckedOutException, com.zalnoto.sis.DoesNotExistException {
		// A missing identity throws DoesNotExistException before the key is checked. Only the
		// holder may delete, and its entry is dropped so the identity does not stay locked.
		if (mStorage.exists(pIdentityOfManageableToDelete)) {
			if (pCheckoutKey.equals(mCheckedOut.get(pIdentityOfManageableToDelete))) {
				mStorage.delete(pIdentityOfManageableToDelete);
				mCheckedOut.remove(pIdentityOfManageableToDelete);
			} else
				throw new NotCheckedOutException();
		} else
			throw new DoesNotExistException();
	}

	/**
	 * @see Manager#checkout(java.lang.Object,java.lang.Object)
	 */
	synchronized public Manageable checkout(Object pIdentityOfManageableToCheckout, Object pCheckoutKey) throws RemoteException, com.zalnoto.sis.DoesNotExistException, com.zalnoto.sis.AlreadyCheckedOutException {
		if (mStorage.exists(pIdentityOfManageableToCheckout)) {
			// An identity held by any key, even the caller's own, throws
			// AlreadyCheckedOutException.
			if (!mCheckedOut.containsKey(pIdentityOfManageableToCheckout)) {
				mCheckedOut.put(pIdentityOfManageableToCheckout, pCheckoutKey);
				// The entry is put before get, so the returned item is flagged as checked out to
				// this key.
				return get(pIdentityOfManageableToCheckout, pCheckoutKey);
			} else
				throw new AlreadyCheckedOutException();
		} else
			throw new DoesNotExistException();
	}

	/**
	 * @see Manager#checkin(Manageable,java.lang.Object)
	 */
	synchronized public void checkin(Manageable pManageableToCheckin, Object pCheckoutKey) throws RemoteException, com.zalnoto.sis.NotCheckedOutException, com.zalnoto.sis.DoesNotExistException {
		// Uses the identity carried by the item. Its entry is removed and the caller's copy
		// replaces the stored one.
		Object indentity = pManageableToCheckin.getIdentity();
		if (mStorage.exists(indentity)) {
			if (pCheckoutKey.equals(mCheckedOut.get(indentity))) {
				mCheckedOut.remove(indentity);
				mStorage.replace(pManageableToCheckin);
			} else
				throw new NotCheckedOutException();
		} else
			throw new DoesNotExistException();
	}

	/**
	 * @see Manager#undoCheckout(java.lang.Object,java.lang.Object)
	 */
	synchronized public void undoCheckout(Object pIdentityOfManageableToUndoCheckoutFor, Object pCheckoutKey) throws RemoteException, NotCheckedOutException {
		// No existence check here: it fails only when this key does not hold the identity.
		if (pCheckoutKey.equals(mCheckedOut.get(pIdentityOfManageableToUndoCheckoutFor)))
			mCheckedOut.remove(pIdentityOfManageableToUndoCheckoutFor);
		else
			throw new NotCheckedOutException();
	}

	/**
	 * @see Manager#undoAllCheckouts(java.lang.Object)
	 */
	synchronized public void undoAllCheckouts(Object pCheckoutKey) throws RemoteException {
		// Removing through the values view drops every identity held by this key.
		Iterator iterator = mCheckedOut.values().iterator();
		while (iterator.hasNext())
			if (iterator.next().equals(pCheckoutKey))
				iterator.remove();
	}

}
