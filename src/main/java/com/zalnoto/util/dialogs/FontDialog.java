/*
 * Shows a modal dialog centred on the screen, holds the font it was given, and records how it was
 * closed: actionPerformed sets the return code from the button command, and wasCancelled reads it
 * back.
 */
package com.zalnoto.util.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class FontDialog extends JDialog 
    implements ActionListener
{
    private Font mFont = null;
    public static final int cRC_CANCELLED = 1;
    public static final int cRC_OK = 2;
    public static final int cRC_NA = 3;
    private int mReturnCode = cRC_NA;
    /**
     * Returns true if the user cancelled or closed the dialog
     * @return boolean
     */
    public boolean wasCancelled()
    {
	// The code stays cRC_NA if the window closes without either button, so that case also counts
	// as cancelled.
	return (mReturnCode != cRC_OK);
    }

    public FontDialog (Frame parent, String title, Font defaultFont)
    {
	super(parent, title, true);

	setSize(260,200);
	Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres on the screen: a 1024-pixel-wide screen gives x = (1024-260)/2 = 382.
	setBounds((sSize.width-getSize().width)/2,
		  (sSize.height-getSize().height)/2,
		  getSize().width, getSize().height);
	mFont = defaultFont;
    }
    
    public void actionPerformed(ActionEvent e)
    {
	String command = e.getActionCommand();
	// Commands match by exact text, so a button must send "Ok" or "Cancel" to be handled.
	if("Ok".equals(command))
	{
	    dispose();
	    mReturnCode = cRC_OK;
	}
	else if("Cancel".equals(command))
	{
	    dispose();
	    mReturnCode = cRC_CANCELLED;
	}
    }
    
    public static String[] getFontList()
    {
	return null;
    }
   
}
