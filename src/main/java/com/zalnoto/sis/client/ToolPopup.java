/*
 * Popup menu holding one tool panel built for the client. The constructor adds the panel, calls
 * its structure method, then packs the popup to fit it.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.client.panels.ToolPanel;

import javax.swing.JPopupMenu;

public class ToolPopup extends JPopupMenu {

	private ToolPanel mToolPanel;

	public ToolPanel getToolPanel () {
		return mToolPanel;
	}
	
	public ToolPopup (SISClient client) {
        super ();
        setBorderPainted (true);
        // add the toolpanel
		mToolPanel = new ToolPanel (client);
		this.add (mToolPanel);
		mToolPanel.structure ();
		this.revalidate ();
		this.pack ();
	}
}
