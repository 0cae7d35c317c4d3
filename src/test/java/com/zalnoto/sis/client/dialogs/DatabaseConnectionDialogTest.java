package com.zalnoto.sis.client.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Database Location dialog started on its own by its main, in a JVM of its own (its OK ends
 * the program), in a folder of its own: an HSQLDB server started, tested and stopped from it, and
 * the client settings saved to sis.ini.
 */
class DatabaseConnectionDialogTest
{
	private static final String cSaid = "said: ";

	@Test
	void onItsOwnItStartsTestsAndStopsTheServerAndSavesTheClientSettings() throws Exception
	{
		// Emptied first so a sis.ini left by an earlier run cannot satisfy the checks below.
		// listFiles gives null while the folder does not exist yet.
		File folder = new File("location").getAbsoluteFile();
		File[] old = folder.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		folder.mkdirs();

		// The child runs in this folder, so its sis.ini is written here. Its errors share the
		// output stream, so a stack trace ends up in the failure message.
		Process process = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
			DatabaseConnectionDialogTest.class.getName()}).directory(folder).redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuffer all = new StringBuffer();
		StringBuffer said = new StringBuffer();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		for (String line = output.readLine(); line != null; line = output.readLine())
		{
			all.append(line).append('\n');
			if (line.startsWith(cSaid))
				said.append(line.substring(cSaid.length())).append('\n');
		}
		// Exit code 0 comes only from the dialog ending the program. main exits with 2 on an
		// exception and with 1 when the program outlives its 20 seconds.
		assertEquals(0, process.waitFor(), all.toString());

		// The second Test comes after Stop, so its connection fails.
		assertEquals("Start: Database Started!\n"
			+ "Test: Connection Succeeded\n"
			+ "Stop: Database Stopped\n"
			+ "Test: Connection Failed\n"
			+ "Start: Database Started!\n"
			+ "OK: Database connection settings have been changed|SIS must be restarted to reflect the changes.  Press OK to shutdown SIS.\n",
			said.toString(), all.toString());
		String ini = read(new File(folder, "sis.ini"));
		assertTrue(ini.indexOf("DatabaseMode=client\n") >= 0, ini);
		assertTrue(ini.indexOf("DatabaseURI=jdbc:hsqldb:hsql://localhost/students\n") >= 0, ini);
	}

	/**
	 * What the test runs in the other JVM: the dialog's main, and a user who chooses Multi-User Mode
	 * on this PC, presses Start, Test, Stop, Test, Start and OK, and answers each message, printing it.
	 */
	public static void main(String[] pArgs) throws Exception
	{
		try
		{
			useTheDialog();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(2);
		}
		// Reached only when the answer to OK's message did not end the JVM.
		Thread.sleep(20000);
		System.out.println("the program did not end");
		System.exit(1);
	}

	private static void useTheDialog() throws Exception
	{
		// The dialog's main runs on a thread of its own, so this thread goes on to drive the
		// dialog whether or not main returns.
		new Thread()
		{
			public void run()
			{
				try
				{
					DatabaseConnectionDialog.main(new String[0]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		final DatabaseConnectionDialog dialog = (DatabaseConnectionDialog) SISTestSupport.waitForWindow(DatabaseConnectionDialog.class, null);
		// Run on the event thread and waited for, so the mode and host are set before Start is
		// pressed.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((AbstractButton) SISTestSupport.find(dialog, AbstractButton.class, "Multi-User Mode")).doClick();
				((JTextField) SISTestSupport.find(dialog, JTextField.class, null)).setText("localhost");
			}
		});
		String[] buttons = {"Start", "Test", "Stop", "Test", "Start", "OK"};
		for (int i = 0; i < buttons.length; i++)
		{
			SISTestSupport.press(dialog, buttons[i]);
			// printed before it is answered: the answer to OK's message ends the program
			final JOptionPane message = waitForMessage();
			// Newlines become '|' so each message stays on one "said: " line, the unit the parent
			// collects.
			System.out.println(cSaid + buttons[i] + ": " + String.valueOf(message.getMessage()).replace('\n', '|'));
			System.out.flush();
			SISTestSupport.press(message, "OK");
			// Up to 10 seconds for the box to go, so the next waitForMessage cannot return this
			// same box again.
			for (int wait = 0; wait < 100 && message.isShowing(); wait++)
				Thread.sleep(100);
		}
	}

	private static JOptionPane waitForMessage() throws Exception
	{
		// 300 tries of 100 ms, up to 30 seconds.
		for (int tries = 0; tries < 300; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
			{
				if (windows[i] instanceof JDialog && windows[i].isShowing())
				{
					Component[] panes = SISTestSupport.findAll((JDialog) windows[i], JOptionPane.class);
					if (panes.length > 0)
						return (JOptionPane) panes[0];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	private static String read(File pFile) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(pFile));
		StringBuffer text = new StringBuffer();
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			text.append(line).append('\n');
		reader.close();
		return text.toString();
	}
}
