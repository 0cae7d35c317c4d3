package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * SchoolImageSoftware's client start behind the CD check: the login in client mode, with the
 * server that client.ini names, looks up rmi://SERVER/session_manager. Nothing here runs an RMI
 * registry (nor does the program), so the lookup finds none and the login stays open.
 * The login installs an RMISecurityManager: the client runs with the shipped client.policy.
 */
class ClientStartTest
{
	@Test
	void theClientLoginLooksUpTheSessionManagerAtTheServerItNames() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		FileOutputStream ini = new FileOutputStream(SISLogin.cIniFilename);
		ini.write("[Login]\nServerAddress=127.0.0.1\n".getBytes());
		ini.close();
		// Set before the login opens, because the login installs the RMISecurityManager, which
		// reads this policy; the path is taken from the basedir property.
		System.setProperty("java.security.policy", new File(System.getProperty("basedir"), "src/main/dist/client.policy").getPath());

		final SISLogin[] login = new SISLogin[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				login[0] = new SISLogin();
				login[0].pack();
				login[0].setVisible(true);
			}
		});
		Component[] fields = SISTestSupport.findAll(login[0], JTextField.class);
		// The last text field holds the server address, read here from client.ini.
		assertEquals("127.0.0.1", ((JTextField) fields[fields.length - 1]).getText());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// the lookup runs behind the window: what it prints comes from another thread than the event thread
		final boolean[] onEventThread = new boolean[1];
		// Captures what the program prints, and notes whether a line mentioning the registry was
		// printed on the event thread.
		System.setOut(new PrintStream(printed, true)
		{
			public void println(String pLine)
			{
				onEventThread[0] |= pLine.indexOf("registry") >= 0 && SwingUtilities.isEventDispatchThread();
				super.println(pLine);
			}
		});
		SISTestSupport.typeLogin(login[0], "sis", "sis");
		JButton next = (JButton) SISTestSupport.find(login[0], JButton.class, "Continue");
		// Waits up to 200 × 100 ms = 20 s for a line mentioning the registry.
		for (int tries = 0; tries < 200 && printed.toString().indexOf("registry") < 0; tries++)
			Thread.sleep(100);
		// Restored before the asserts so their failure output reaches the real console.
		System.setOut(out);
		assertTrue(printed.toString().indexOf("The registry server cannot be found") >= 0, printed.toString());
		assertFalse(onEventThread[0], "the lookup ran on the event thread");
		// An empty task on the event thread lets every queued event run first, so the login's
		// state after the failed lookup is settled.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertTrue(login[0].isShowing() && next.isEnabled());
	}
}
