/*
 * Checks the lab logo file, then opens the login window. The window works either against a remote
 * server or, in stand-alone mode, against a server started in the same process.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.ECImage;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.sis.server.SchoolImageServer;
import com.zalnoto.util.PLUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SchoolImageSoftware
{
    private static FileOutputStream mFileStream = null;

    public void finalize()
    {

    }

    /**
     * A command-line launch always uses client mode, which finds the server over RMI.
     */
    public static void main(String[] args)
    {
        start(false);
    }

    /**
     * Returns the shown login window, or null when stand-alone setup fails with a RemoteException.
     */
    public static SISLogin start(boolean standAlone)
    {
        boolean valid = false;
        PLUtilities.dumpDebuggingInformation();
        try
        {
            // An IOException leaves valid false, so an unreadable logo file is treated the same as
            // an invalid one.
            valid = ECImage.validateOnly(new File("support/lablogo.eci"));
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }

        if(! valid)
        {
        	JFrame errorFrame = new JFrame();
        	errorFrame.setIconImage(new ImageIcon("icon.gif").getImage());
            JOptionPane.showMessageDialog(errorFrame, "This is not a valid School Image Software CD, contact your studio or photographer.", "Fatal Error", JOptionPane.ERROR_MESSAGE);
            // Exits with status 0 once the dialog is dismissed; no login window is opened.
            System.exit(0);
        }

        if(standAlone)
        {
            final SISServer server = SchoolImageServer.start(true);
            try
            {
                final SISLogin login = new SISLogin(server, server.getGeneralManager().getDBInfo());
                login.addWindowListener(
                        new WindowAdapter()
                        {
                            // Closing the login window shuts the local server down through its
                            // finalize method; any exception from it ends the process instead.
                            public void windowClosed(WindowEvent we)
                            {
                                try
                                {
                                    server.finalize();
                                }
                                catch(Exception e)
                                {
                                    System.exit(0);
                                }
                            }
                        }
                    );

                login.pack();
                login.setVisible(true);
                return login;
            }
            catch(RemoteException re)
            {
                re.printStackTrace();
            }
        }
        else
        {
            SISLogin login = new SISLogin();
            login.pack();
            login.setVisible(true);
            return login;
        }
        return null;
    }
}
