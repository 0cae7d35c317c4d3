/*
 * Wraps any object for a checkable list, pairing it with a selected flag that starts as true and
 * displaying it through the wrapped object's toString.
 */
package com.zalnoto.sis.client.dialogs;

// allows items in the checkable jlist to be "checkable"
class CheckableItem
{
  private Object mObject;
  private boolean mIsSelected;

  public CheckableItem(Object o)
  {
      this.mObject = o;
      mIsSelected = true;
  }

  public void setSelected(boolean isSelected)
  {
      this.mIsSelected = isSelected;
  }

  public boolean isSelected()
  {
      return mIsSelected;
  }

  public String toString()
  {
    return(mObject.toString());
  }

  public Object getObject()
  {
    return mObject;
  }
}
