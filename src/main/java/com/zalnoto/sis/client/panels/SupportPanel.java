/*
 * Shows one centered support image, read from the relative path in mSupportPicLoc.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SupportPanel extends GBPanel
{
    /**
     * Public and changeable, but the label reads it only when it is created in doInit, so a change
     * affects only panels built afterwards.
     */
    public static String mSupportPicLoc = "support/support.jpg";
    private JLabel mSupport;

    public SupportPanel ()
    {
        structure();
    }

    protected void doInit()
    {
        mSupport = new JLabel (new ImageIcon (mSupportPicLoc));
    }

    protected void makeLayout()
    {
		setAnchor (GridBagConstraints.CENTER);
		setFill (GridBagConstraints.NONE);
		setWeight (100,100);
        addLast (mSupport);
	}

    protected void createListeners()
    {
    }

}
