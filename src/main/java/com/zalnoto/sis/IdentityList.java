/*
 * Wraps the caller's array reference as a list of fixed length. get, toArray and every iterator
 * from getIterator share that one array, so writes made through any of them show in the others.
 */
package com.zalnoto.sis;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * Simple fixed list backed by an array of objects.
 */
public class IdentityList
	implements Serializable
{

	private Object[] mList;
	
	
	public IdentityList(Object[] list)
	{
		mList = list;	
	}
	
	public IdentityListIterator getIterator()
	{
		return new IdentityListIterator(mList);
	}
	
	public int size()
	{
		return mList.length;
	}
	
	public Object get(int index)
		throws NoSuchElementException
	{
		if (index < mList.length)
			return mList[index];
		else
			throw new NoSuchElementException();
	}
	
	public Object[] toArray()
	{
		return mList;	
	}
	
	
}
