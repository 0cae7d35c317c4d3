package com.zalnoto.sis;

/**
*	Manageable objects are objects which have check-out status and can
* be stored in the database.
*/
public interface Manageable
{
	public Object getIdentity();

	public void setCheckedOut(boolean isCheckedOut);
	public boolean isCheckedOut();

}
