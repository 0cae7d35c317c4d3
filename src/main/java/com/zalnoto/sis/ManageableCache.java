package com.zalnoto.sis;

import com.zalnoto.sis.client.Manager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Cache for keeping recently obtained manageable objects.  When the
 * cache is full, the item which was least recently added is
 * removed.
 */
public class ManageableCache
{

	/** The maximum capacity of the cache */
	private int mMaxSize;
	public int getMaxSize () { return mMaxSize; }

	/**
	 * The maximum number of request failures which can occur before the
	 * cache grows.  A "failure" is a request
	 * for an object which is not in the cache which must be retrieved
	 * from the database.
	 */
	private int mMaxFailures = 2;
	public int getMaxFailures () { return mMaxFailures; }
	public void setMaxFailures (int value) { mMaxFailures = value; }

	/**
	 * The maximum number of request successes which can occur before the
	 * cache shrinks.  A
	 * "success" is a request for an object which is already in the
	 * cache and does not need to be retrieved from the database.
	 */
	private int mMaxSuccesses = 30;
	public int getMaxSuccesses () { return mMaxSuccesses; }
	public void setMaxSuccesses (int value) { mMaxSuccesses = value; }

	private int mFailures;
	private int mSuccesses;

	private LinkedList mIdentities;
	private Map mCache;

	private Object mSessionID;

	private Manager mManager;

	/** The maximum size possible for cache expansion */
	private static final int cMaxMaxSize = 50;

	/** The minimum size possible for cache shrinkage */
	private static final int cMinMaxSize = 3;

	/** Delay, in milliseconds, used by the success timer. */
	private static final int cSuccessTime = 5;


	private class SuccessTimerThread
		extends Thread
	{
		SuccessTimerThread()
		{
		}

		public void run()
		{
			try
			{
				this.sleep(cSuccessTime);
			}
			catch (InterruptedException ixcp) { /* dont care */ }
		}
	}

	/**
	 * constructor - simple initializer
	 * @param	manager	used to access database
	 * @param	maxSize The maximum number of objects possible in the cache
	 * 					at any one time.
	 * @param	sessionID	An identity object to get session specific
	 * 						manageable objects from the database.
	 */
	public ManageableCache(Manager manager, int maxSize, Object sessionID)
	{
		if (maxSize < 1)
			throw new RuntimeException("maxSize must be > 1");

		mManager = manager;
		mMaxSize = maxSize;
		mSessionID = sessionID;

		mIdentities = new LinkedList();
		mCache = new HashMap();

		mFailures = 0;
		mSuccesses = 0;
	}

	/**
	 * place the object with identity 'identity' into the cache
	 * The element will NOT be the last out of the cache when
	 * room is needed.
	 * @param identity
	 * @throws DoesNotExistException
	 */
	public void cache(Object identity)
		throws DoesNotExistException
	{
		if(mCache.containsKey(identity))
			return;

		while (mIdentities.size() >= mMaxSize)
		{
			mCache.remove(mIdentities.getLast());
			mIdentities.removeLast();
		}
		Manageable manageable = null;
                try {
                    manageable = mManager.get(identity, mSessionID);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    return;
                }
		mCache.put(identity, manageable);

		mIdentities.addFirst(identity);
	}

	/**
	 * get the specified object.  If it is not in the cache, an
	 * attempt will be made to get a copy via a manager.  If that
	 * causes the cache to be full, the oldest element in the
	 * cache will be dropped.
	 * @param identity
	 * @throws DoesNotExistException
	 */
	public Manageable get(Object identity)
		throws DoesNotExistException
	{
		if (mCache.get(identity) == null)
		{
			failed();
			cache(identity);
		}
		else
		{
			succeeded();
		}
		return (Manageable)mCache.get(identity);
	}

	public void clear()
	{
		mCache.clear();
		mIdentities.clear();
	}

	private void failed()
	{
		mSuccesses = 0; //reset successes

		if (++mFailures > mMaxFailures)
		{
			mFailures = 0;
			if (mMaxSize < cMaxMaxSize)
				mMaxSize ++;
		}
	}

	private void succeeded()
	{
		mFailures = 0; //reset failures
		if (++mSuccesses > mMaxSuccesses)
		{
			mSuccesses = 0;
			if (mMaxSize > cMinMaxSize)
				mMaxSize --;
		}
	}

}
