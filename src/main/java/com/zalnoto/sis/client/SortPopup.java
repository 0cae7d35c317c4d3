/*
 * Popup menu holding a single SortPanel, whose sort list is refreshed each time the popup is
 * shown.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.client.panels.SortPanel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class SortPopup extends JPopupMenu
{
	private SortPanel mSortPanel;
	public SortPanel getSortPanel() { return mSortPanel; }
    
    private ActionListener mGetValueListener = null;
	/**
	 * okayListener goes to the SortPanel; getValueListener, if given, runs each time the popup
	 * opens.
	 */
	public SortPopup(SISClient parent, ActionListener okayListener, ActionListener getValueListener)
    {
        setBorderPainted(true);
		
		mSortPanel = new SortPanel(parent, okayListener);
         mGetValueListener = getValueListener;
	    
		add(mSortPanel);
		// structure() runs after the panel is added, and pack() then sizes the popup to it.
		mSortPanel.structure();
		
		revalidate();
		pack();
    }
	
	public void show(Component src, int x, int y)
	{
		mSortPanel.refreshSortList();
        if(mGetValueListener != null)
        {
            // Called with a null event, so the listener must not read it.
            mGetValueListener.actionPerformed(null);
        }
        else
        {
            mSortPanel.setSelected(mSortPanel.getSelected());
        }
		super.show(src, x, y);
	}
}
