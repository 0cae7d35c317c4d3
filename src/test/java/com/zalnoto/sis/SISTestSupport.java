package com.zalnoto.sis;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.SISLogin;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.sis.server.SchoolImageServer;
import com.zalnoto.util.PLUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * What the tests share: a working folder as the studio hands it over (photos/Students.txt),
 * the server started behind the CD check as SchoolImageSoftware.start does it, the login
 * window, and finding and pressing what a user sees. The working folder is surefire's.
 */
public class SISTestSupport
{
	/** Three students of Students.txt, in the columns readFromStudentsTxt reads. */
	public static final String cThreeStudents =
		"Cara,Young,S3,3 Oak St,Springfield,IL,62701,Mom Y,555-0003,Dad Y,555-1003,F,2/3/1995,Smith,5,12,2,A,2007,c0,c1,c2,c3,c4,c5,c6,cara.jpg\n"
		+ "Amy,Adams,S1,1 Oak St,Springfield,IL,62701,Mom A,555-0001,Dad A,555-1001,F,1/1/1995,Jones,4,10,1,A,2008,x0,x1,x2,x3,x4,x5,x6,amy.jpg\n"
		+ "Ben,Brown,S2,2 Oak St,Springfield,IL,62701,Mom B,555-0002,Dad B,555-1002,M,1/2/1995,Jones,4,10,1,B,2008,,,,,,,,ben.jpg\n";

	/** Empties the working folder of what a run leaves and writes photos/Students.txt with these student lines. */
	public static void newFolder(String pStudentLines) throws IOException
	{
		// Missing files make delete return false, and that is ignored.
		String[] leftovers = {"students.properties", "students.script", "students.log", "students.data",
			"students.backup", "sis.ini", "info.bin", "client.ini", "tagged.lst", "sis.dev"};
		for (int i = 0; i < leftovers.length; i++)
			new File(leftovers[i]).delete();

		new File("photos").mkdirs();
		FileOutputStream out = new FileOutputStream(new File("photos", "Students.txt"));
		// Each info line is written as "~|", the coded bytes, then "|~" and a line break; the same
		// xorDecryptBytes call decodes it.
		String[] info = {"Bright Lab", "Elm School", "2004 Bright Lab"};
		for (int i = 0; i < info.length; i++)
		{
			out.write("~|".getBytes());
			out.write(PLUtilities.xorDecryptBytes(info[i].getBytes()));
			out.write("|~\n".getBytes());
		}
		// The student lines follow the three info lines.
		out.write(pStudentLines.getBytes());
		out.close();
	}

	/** Writes a sis.ini whose backup and upgrade reminders were just given, so that none pops up at login. */
	public static void noReminders() throws IOException
	{
		java.io.FileWriter ini = new java.io.FileWriter("sis.ini");
		// Both reminders are stamped with the current time in milliseconds.
		ini.write("[Global]\nLastReminder=" + System.currentTimeMillis() + "\nLastUpgradeReminder=" + System.currentTimeMillis() + "\n");
		ini.close();
	}

	/** Starts the server as SchoolImageSoftware.start(true) does after the CD check. */
	public static SISServer startServer()
	{
		return SchoolImageServer.start(true);
	}

	/** Opens the login window as SchoolImageSoftware.start(true) does after the CD check. */
	public static SISLogin openLogin(final SISServer pServer) throws Exception
	{
		final SISLogin[] login = new SISLogin[1];
		// The window is built and shown on the event thread. invokeAndWait returns once it is
		// visible and wraps the rethrown exception.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					login[0] = new SISLogin(pServer, pServer.getGeneralManager().getDBInfo());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				login[0].pack();
				login[0].setVisible(true);
			}
		});
		return login[0];
	}

	/** Types the name and password into the login window and presses Continue, not waiting for what that opens. */
	public static void typeLogin(final SISLogin pLogin, final String pUser, final String pPassword) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JPasswordField password = (JPasswordField) find(pLogin, JPasswordField.class, null);
				password.setText(pPassword);
				// JPasswordField extends JTextField, so findAll returns it too; the user name goes
				// into the first field that is not a password field.
				Component[] fields = findAll(pLogin, JTextField.class);
				for (int i = 0; i < fields.length; i++)
					if (!(fields[i] instanceof JPasswordField))
					{
						((JTextField) fields[i]).setText(pUser);
						break;
					}
			}
		});
		// The click is queued, so this returns before Continue runs.
		press(pLogin, "Continue");
	}

	/** Presses the button with this text in the window later on the event thread, as a user's click does. */
	public static void press(Container pWindow, String pText)
	{
		// The button is found on the caller's thread and the click is queued, so a modal dialog
		// opened by the click cannot block the caller.
		final AbstractButton button = (AbstractButton) find(pWindow, AbstractButton.class, pText);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	/** Logs in through the login window and returns the main window it opens. */
	public static SISClient login(SISServer pServer, String pUser, String pPassword) throws Exception
	{
		typeLogin(openLogin(pServer), pUser, pPassword);
		return (SISClient) waitForWindow(SISClient.class, null);
	}

	/** Waits up to 20 s for a showing window of this class (and title, when given). */
	public static Window waitForWindow(Class pClass, String pTitle) throws InterruptedException
	{
		// 200 tries at 100 ms each make up the 20 s.
		for (int tries = 0; tries < 200; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (pClass.isInstance(windows[i]) && windows[i].isShowing()
					&& (pTitle == null || pTitle.equals(windows[i] instanceof Frame ? ((Frame) windows[i]).getTitle() : ((JDialog) windows[i]).getTitle())))
					return windows[i];
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + pClass.getName() + " " + pTitle);
	}

	/** Waits for a message box (JOptionPane dialog), returns its text and presses its first button. */
	public static String answerMessage() throws Exception
	{
		final JDialog dialog = (JDialog) waitForWindow(JDialog.class, null);
		final JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class, null);
		String message = String.valueOf(pane.getMessage());
		// Null text matches the first button in the pane.
		press(pane, null);
		return message;
	}

	/** Waits for a message box in any showing dialog, presses its button with this text, waits until it is gone and returns its text. */
	public static String answerMessage(String pButton) throws Exception
	{
		for (int tries = 0; tries < 200; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
			{
				// Only showing JDialogs are searched.
				Component[] panes = windows[i] instanceof JDialog && windows[i].isShowing() ? findAll((JDialog) windows[i], JOptionPane.class) : new Component[0];
				if (panes.length > 0)
				{
					press((JOptionPane) panes[0], pButton);
					// Waits up to 200 x 50 ms = 10 s for the dialog to close.
					for (int wait = 0; wait < 200 && windows[i].isShowing(); wait++)
						Thread.sleep(50);
					return String.valueOf(((JOptionPane) panes[0]).getMessage());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	/** The pure color (red, green or blue) a JPEG pixel stands for, or the pixel itself. */
	public static java.awt.Color pure(java.awt.Color pPixel)
	{
		// A summed channel distance under 30 counts as the pure colour: (250, 10, 5) is 5 + 10 + 5
		// = 20 away from red.
		java.awt.Color[] pure = {java.awt.Color.red, java.awt.Color.green, java.awt.Color.blue};
		for (int i = 0; i < pure.length; i++)
			if (Math.abs(pure[i].getRed() - pPixel.getRed()) + Math.abs(pure[i].getGreen() - pPixel.getGreen())
				+ Math.abs(pure[i].getBlue() - pPixel.getBlue()) < 30)
				return pure[i];
		return pPixel;
	}

	/** The first component of this class (with this button or label text, when given) in the container. */
	public static Component find(Container pContainer, Class pClass, String pText)
	{
		Component[] all = findAll(pContainer, pClass);
		for (int i = 0; i < all.length; i++)
			if (pText == null
				|| (all[i] instanceof AbstractButton && pText.equals(((AbstractButton) all[i]).getText()))
				|| (all[i] instanceof JLabel && pText.equals(((JLabel) all[i]).getText())))
				return all[i];
		// Throws rather than returning null, so a missing component fails the test here.
		throw new AssertionError("no " + pClass.getName() + " " + pText);
	}

	/** Every component of this class in the container, depth first. */
	public static Component[] findAll(Container pContainer, Class pClass)
	{
		java.util.Vector found = new java.util.Vector();
		collect(pContainer, pClass, found);
		return (Component[]) found.toArray(new Component[found.size()]);
	}

	private static void collect(Container pContainer, Class pClass, java.util.Vector pFound)
	{
		// A component is listed before its own children, in getComponents order.
		Component[] children = pContainer.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (pClass.isInstance(children[i]))
				pFound.add(children[i]);
			if (children[i] instanceof Container)
				collect((Container) children[i], pClass, pFound);
		}
	}
}
