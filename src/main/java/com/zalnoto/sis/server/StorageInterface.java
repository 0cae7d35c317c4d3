package com.zalnoto.sis.server;

import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Manageable;

/**
 * The storage behind a <code>ManagerImpl</code>: it finds, reads and writes
 * the <code>Manageable</code> objects of one kind.
 */
public interface StorageInterface {

	/**
	 * Gets the identities of all the stored objects.
	 * @return the identities of all the stored objects.
	 */
	public IdentityList getIdentities();

	/**
	 * Gets the identities of all the stored objects, ordered.
	 * @param pCriteria What to order them by.
	 * @param pForward true for ascending order.
	 * @return the identities of all the stored objects.
	 */
	public IdentityList getIdentities(Object pCriteria, boolean pForward);

	/**
	 * Gets the identities of the stored objects matching a sample.
	 * @param pSample The sample to match.
	 * @return the identities of the matching objects.
	 */
	public IdentityList getIdentities(Manageable pSample);

	/**
	 * Gets the identities of the stored objects matching a sample, ordered.
	 * @param pSample The sample to match.
	 * @param pCriteria What to order them by.
	 * @param pForward true for ascending order.
	 * @return the identities of the matching objects.
	 */
	public IdentityList getIdentities(Manageable pSample, Object pCriteria, boolean pForward);

	/**
	 * Returns true if an object with this identity is stored.
	 * @param pIdentity The identity to look for.
	 * @return true if an object with this identity is stored.
	 */
	public boolean exists(Object pIdentity);

	/**
	 * Reads the object with this identity.
	 * @param pIdentity The identity of the object.
	 * @return the stored object.
	 */
	public Manageable retrieve(Object pIdentity) throws DoesNotExistException;

	/**
	 * Reads the objects with these identities.
	 * @param pIdentities The identities of the objects.
	 * @return the stored objects.
	 */
	public Manageable[] retrieveMultiple(IdentityList pIdentities) throws DoesNotExistException;

	/**
	 * Writes a changed object over the stored one.
	 * @param pItem The changed object.
	 */
	public void replace(Manageable pItem) throws DoesNotExistException;

	/**
	 * Stores a new object.
	 * @param pItem The new object.
	 * @return the identity it was stored under.
	 */
	public Object add(Manageable pItem) throws AlreadyExistsException;

	/**
	 * Removes the object with this identity.
	 * @param pIdentity The identity of the object.
	 */
	public void delete(Object pIdentity) throws DoesNotExistException;
}
