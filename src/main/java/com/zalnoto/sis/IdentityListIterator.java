package com.zalnoto.sis;

import java.util.NoSuchElementException;

/**
 * Iterator over an array of objects.  It exposes several methods
 * not in the standard interface, including current().
 * 
 * If the underlying list is changed while this iterator is in use
 * any number of catastrophes could result.
 */
public class IdentityListIterator 
	implements Cloneable
{
	
	private Object[] mList;
	private int mIterator;
	
	public int getIndex () { return mIterator; }
	public void setIndex (int index) throws NoSuchElementException 
								{ 	if (index < 0 || index >= mList.length) 
										throw new NoSuchElementException();
									else 
										mIterator = index;}
	
	public IdentityListIterator(Object[] list)
	{
		mList = list;
		mIterator = -1;
	}
	
	public void head()
	{
		mIterator = -1;	
	}
	
	public Object first()
	{
		mIterator =0;
		return mList[mIterator]; 
	}
	
	public Object previous()	
		throws NoSuchElementException
	{
		if (mIterator > 0)	
			return mList[--mIterator];
		else 
			throw new NoSuchElementException(); 
	}
	
	public boolean hasPrevious()
	{
		return mIterator > 0;
	}
	
	public Object next()
		throws NoSuchElementException
	{
		if (mIterator < mList.length -1)	
			return mList[++mIterator];
		else 
			throw new NoSuchElementException(); 
	}
	
	public boolean hasNext()
	{
		return mIterator < mList.length -1;
	}
	
	public Object last()
	{
		mIterator = mList.length -1;	
		return mList[mIterator]; 
	}
	
	public Object current()
	{
		return mList[mIterator];
	}
	
	public boolean seek(Object obj)
	{
		int i;
		for (i = 0; i < mList.length && !mList[i].equals(obj); i++)
		{ /* still looking */ }
		
		if (i < mList.length)
		{
			mIterator = i;
			return true;
		}
		else
			return false;
	}
	
	public Object clone()
	{
		IdentityListIterator iterator = new IdentityListIterator(mList);
		iterator.mIterator = this.mIterator;
		return iterator;	
	}
}
