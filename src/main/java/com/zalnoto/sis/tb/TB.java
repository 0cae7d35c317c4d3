/*
 * Launches the template builder window with a progress monitor shown, in this order: sets the
 * resource locale, writes a font properties file if the native library is loaded, builds,
 * structures, sizes and shows the window, then closes the monitor. If anything throws, the monitor
 * closes, an error dialog appears and the client window is shown again when one was given.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;

public final class TB {
	private com.zalnoto.util.DeluxeProgressMonitor mProgress = null;
	private SISClient mClient = null;
	public TB(SISClient client) {
		try {
			mClient = client;
			mProgress = new DeluxeProgressMonitor(client, "Launching TB", "Launching", 0, 8);
			mProgress.show();
			launchTB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void launchTB() {
		try {
			ResourceManager.getDefaultRM().setLocale("/images/tb/");
			
			mProgress.setNote("Initializing fonts...");
			if (PLUtilities.isLibraryLoaded()) {
				PLUtilities.makePropertiesFile(new File("jre" + File.separator + "lib" + File.separator + "font.properties").toString());
			}
			mProgress.stepProgress();
			
			TemplateBuilder tb;
			mProgress.setNote("Creating window...");
			tb = new TemplateBuilder(mClient, mProgress);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			tb.structure();
			// On a 1920x1080 screen this gives bounds x -2, y -4, 1922 by 1084, so the left and
			// top edges fall just off screen while the right and bottom edges meet the screen
			// edge.
			tb.setBounds(-2, -4, screenSize.width + 2, screenSize.height + 4);

			mProgress.stepProgress();
			tb.setVisible(true);
			mProgress.close();					
		} catch (Exception e) {
			e.printStackTrace();
			mProgress.close();
			JOptionPane.showMessageDialog(mClient, "Unable to launch the template builder!", "Launching TB", JOptionPane.ERROR_MESSAGE);
			if (mClient != null) {
				mClient.setVisible(true);
			}
		}
	}
	public static void main(String[] args) {
		// With a null client, a failed launch still shows the dialog but skips re-showing a
		// client.
		new TB(null);
	}
}
