/*
 * Runs six ordered tests against one server and one logged-in client, each depending on the one
 * before. Add makes a fourth student who sorts first, and Edit changes the last one. Cancel and a
 * second session's checkout leave the first one alone. Delete removes the added student, and a
 * failed Save follows a delete by another session. Helpers fill every text field and classes cell
 * with a prefix and a number, then read them back as one string, so a whole screen compares in one
 * assertion.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.client.dialogs.AddActionDialog;
import com.zalnoto.sis.client.panels.StudentInfoPanel;
import com.zalnoto.sis.client.panels.TabPanel;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.dialogs.PasswordConfirmationDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Adding, editing (every tab, a discipline action), cancelling and deleting students from the main
 * window, and the checkout that keeps a second session from editing the same student.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StudentEditTest
{
	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		FileWriter ini = new FileWriter("sis.ini");
		// Both reminder times are set to now, and Action 1 is the Detention choice the edit test
		// picks in the action dialog.
		ini.write("[Global]\nLastReminder=" + System.currentTimeMillis() + "\nLastUpgradeReminder=" + System.currentTimeMillis() + "\n");
		ini.write("[Discipline Actions]\nAction 1=Detention\n");
		ini.close();
		new File("support").mkdirs();
		// A 20 by 10 picture whose width the edit test reads back from the Support tab.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File("support", "support.jpg"));
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
		// The first test needs the first record loaded before it presses Add.
		waitRecord(sClient, 1);
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	@Order(1)
	void addSavesEveryFieldOfTheNewStudent() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Add");
		waitShowing(sClient.getAddBar());
		// Field i gets "a" + i, and the cell at row r, column c gets "ac" + r + c.
		fill(sClient, "a");
		String typed = fields(sClient);
		SISTestSupport.press(sClient.getAddBar(), "Add");
		waitShowing(sClient.getMainBar());

		// the new last name "a2" comes before Adams
		waitRecord(sClient, 1);
		assertEquals("Record: 1 of 4", record(sClient));
		// Moving away and back redisplays the student, so the comparison reads what is shown again
		// rather than what was typed.
		SISTestSupport.press(sClient.getMainBar(), "Next");
		waitRecord(sClient, 2);
		SISTestSupport.press(sClient.getMainBar(), "Prev");
		waitRecord(sClient, 1);
		assertEquals(typed, fields(sClient));
	}

	@Test
	@Order(2)
	void editSavesEveryTabWithADisciplineActionAndShowsThemAgain() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Last");
		waitRecord(sClient, 4);
		SISTestSupport.press(sClient.getMainBar(), "Edit");
		waitShowing(sClient.getEditBar());
		fill(sClient, "e");
		// Discipline field 0 is the action count and field 1 is the record. Adding an action must
		// raise 2 to 3 and put a dated line on top.
		type(sClient.getStudentInfo().getTabs().getDiscipline(), 0, "2");
		type(sClient.getStudentInfo().getTabs().getDiscipline(), 1, "old record");

		SISTestSupport.press(sClient.getStudentInfo().getTabs().getDiscipline(), "Add Action");
		final AddActionDialog action = (AddActionDialog) SISTestSupport.waitForWindow(AddActionDialog.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JList) SISTestSupport.find(action, JList.class, null)).setSelectedValue("Detention", false);
			}
		});
		SISTestSupport.press(action, "OK");
		// The expected line starts with today in the default locale's short date format, followed
		// by " - Detention", above the old text.
		String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		for (int tries = 0; tries < 100 && !"3".equals(text(sClient.getStudentInfo().getTabs().getDiscipline(), 0)); tries++)
			Thread.sleep(50);
		assertEquals("3", text(sClient.getStudentInfo().getTabs().getDiscipline(), 0));
		assertEquals(today + " - Detention\nold record", text(sClient.getStudentInfo().getTabs().getDiscipline(), 1));

		String typed = fields(sClient);
		SISTestSupport.press(sClient.getEditBar(), "Save");
		waitShowing(sClient.getMainBar());
		// The same move away and back as in the add test.
		SISTestSupport.press(sClient.getMainBar(), "Prev");
		waitRecord(sClient, 3);
		SISTestSupport.press(sClient.getMainBar(), "Next");
		waitRecord(sClient, 4);
		assertEquals(typed, fields(sClient));
		assertFalse(((JTextComponent) SISTestSupport.findAll(sClient.getStudentInfo().getWest(), JTextComponent.class)[0]).isEditable());

		// the last tab shows the support picture
		final TabPanel tabs = sClient.getStudentInfo().getTabs();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Tab 4 is selected before its title and picture label are read.
				tabs.setSelectedIndex(4);
			}
		});
		assertEquals("Support", tabs.getTitleAt(4));
		assertEquals(20, ((JLabel) SISTestSupport.find((Container) tabs.getComponentAt(4), JLabel.class, null)).getIcon().getIconWidth());
	}

	@Test
	@Order(3)
	void cancelLeavesTheStudentAsItWas() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "First");
		waitRecord(sClient, 1);
		String before = fields(sClient);
		SISTestSupport.press(sClient.getMainBar(), "Edit");
		waitShowing(sClient.getEditBar());
		// Overwrites every field with x values before Cancel, which must bring back the values
		// read before.
		fill(sClient, "x");
		SISTestSupport.press(sClient.getEditBar(), "Cancel");
		waitShowing(sClient.getMainBar());
		assertEquals(before, fields(sClient));
		assertFalse(sClient.getEditBar().isShowing());
	}

	@Test
	@Order(4)
	void aStudentCheckedOutInOneSessionCannotBeEditedOrDeletedInAnother() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "First");
		waitRecord(sClient, 1);
		SISTestSupport.press(sClient.getMainBar(), "Edit");
		waitShowing(sClient.getEditBar());

		// Opens a second login to the same server as the same user while this client holds the
		// first student in edit.
		SISTestSupport.typeLogin(SISTestSupport.openLogin(sServer), "sis", "sis");
		SISClient other = null;
		// Polls for about 10 s for a showing SISClient other than sClient.
		for (int tries = 0; tries < 200 && other == null; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof SISClient && windows[i] != sClient && windows[i].isShowing())
					other = (SISClient) windows[i];
			Thread.sleep(50);
		}
		waitRecord(other, 1);
		String first = fields(other);
		SISTestSupport.press(other.getMainBar(), "Edit");
		// Edit in the second session must not switch to the edit bar while the first session has
		// the student; the pause gives it time to try.
		Thread.sleep(500);
		assertTrue(other.getMainBar().isShowing());
		assertFalse(other.getEditBar().isShowing());
		// Even with the right password nothing is deleted here: the count stays at 4 and the
		// fields are unchanged.
		delete(other, "sis");
		assertEquals("Record: 1 of 4", record(other));
		assertEquals(first, fields(other));

		// Once the first session cancels, the second can edit; it then cancels and logs out.
		SISTestSupport.press(sClient.getEditBar(), "Cancel");
		waitShowing(sClient.getMainBar());
		SISTestSupport.press(other.getMainBar(), "Edit");
		waitShowing(other.getEditBar());
		SISTestSupport.press(other.getEditBar(), "Cancel");
		waitShowing(other.getMainBar());
		SISTestSupport.press(other.getMainBar(), "Logout");
		SISTestSupport.answerMessage("Yes");
	}

	@Test
	@Order(5)
	void deleteNeedsTheUsersPasswordAndAWrongOneDeletesNothing() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "First");
		waitRecord(sClient, 1);
		String first = fields(sClient);
		// A wrong password brings the Invalid Password message and leaves the first student and
		// the count of 4 as they were.
		assertEquals("Invalid Password", delete(sClient, "wrong"));
		assertEquals("Record: 1 of 4", record(sClient));
		assertEquals(first, fields(sClient));

		// The right password removes the added student, so Amy is first of 3.
		delete(sClient, "sis");
		for (int tries = 0; tries < 100 && !"Record: 1 of 3".equals(record(sClient)); tries++)
			Thread.sleep(50);
		assertEquals("Record: 1 of 3", record(sClient));
		assertEquals("Amy", text(sClient.getStudentInfo().getWest(), 0));
	}

	@Test
	@Order(6)
	void aSaveThatFailsSaysSoAndKeepsTheEditsOnScreen() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Edit");
		waitShowing(sClient.getEditBar());
		// Test 5 left Amy shown as record 1, and this edit fills her fields with f values.
		fill(sClient, "f");
		String typed = fields(sClient);
		// meanwhile another user deletes the student with the Query window's Delete
		Session other = sServer.getSessionManager().login(SISServer.cBACKDOOR_USER_NAME, "sis");
		// deleteStudents takes a list, together with a progress monitor for 0 to 1 steps that has
		// no parent window.
		LinkedList gone = new LinkedList();
		gone.add(sClient.getCurrentStudent());
		other.getGeneralManager().deleteStudents(gone, new DeluxeProgressMonitor(null, "Deleting", "", 0, 1));

		SISTestSupport.press(sClient.getEditBar(), "Save");
		// The save fails with this message, and the edit bar stays with the typed f values, which
		// Cancel then drops.
		assertEquals("The student no longer exists, so the changes were not saved.", SISTestSupport.answerMessage("OK"));
		waitShowing(sClient.getEditBar());
		assertTrue(sClient.getEditBar().isShowing());
		assertEquals(typed, fields(sClient));
		SISTestSupport.press(sClient.getEditBar(), "Cancel");
		waitShowing(sClient.getMainBar());
		// Ends the backdoor session opened for the delete.
		sServer.getSessionManager().logout(other);
	}

	/** Presses Delete, says Yes, types the password and returns the message that follows, if any. */
	private static String delete(SISClient pClient, final String pPassword) throws Exception
	{
		// Confirms with Yes, sets the password on the event thread and presses Ok.
		SISTestSupport.press(pClient.getMainBar(), "Delete");
		assertEquals("Are you sure you want to delete this Record?", SISTestSupport.answerMessage("Yes"));
		final PasswordConfirmationDialog dialog = (PasswordConfirmationDialog) SISTestSupport.waitForWindow(PasswordConfirmationDialog.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JPasswordField) SISTestSupport.find(dialog, JPasswordField.class, null)).setText(pPassword);
			}
		});
		SISTestSupport.press(dialog, "Ok");
		// After a 500 ms pause, a showing window holding a JOptionPane means a message followed.
		// It is answered with OK and its text is returned; otherwise the result is null.
		Thread.sleep(500);
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i].isShowing() && SISTestSupport.findAll(windows[i], javax.swing.JOptionPane.class).length > 0)
				return SISTestSupport.answerMessage("OK");
		return null;
	}

	/** The text fields of the student panels (not the pictures'), and the classes table. */
	private static Component[] textFields(SISClient pClient)
	{
		// The order is west, east, then the General, Emergency, Discipline and Notes tabs. Both
		// fill and fields rely on it, so field i is the same component in both.
		StudentInfoPanel info = pClient.getStudentInfo();
		TabPanel tabs = info.getTabs();
		Container[] panels = {info.getWest(), info.getEast(), tabs.getGeneral(), tabs.getEmergency(), tabs.getDiscipline(), tabs.getNotes()};
		java.util.Vector all = new java.util.Vector();
		for (int p = 0; p < panels.length; p++)
			all.addAll(java.util.Arrays.asList(SISTestSupport.findAll(panels[p], JTextComponent.class)));
		return (Component[]) all.toArray(new Component[all.size()]);
	}

	/** Types the prefix and a number into every field and every cell of the classes table. */
	private static void fill(final SISClient pClient, final String pPrefix) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Component[] fields = textFields(pClient);
				for (int i = 0; i < fields.length; i++)
					((JTextComponent) fields[i]).setText(pPrefix + i);
				// Cell values look like "ac01" for prefix a, row 0, column 1.
				JTable classes = (JTable) SISTestSupport.find(pClient.getStudentInfo().getTabs().getGeneral(), JTable.class, null);
				for (int row = 0; row < classes.getRowCount(); row++)
					for (int column = 0; column < classes.getColumnCount(); column++)
						classes.setValueAt(pPrefix + "c" + row + column, row, column);
			}
		});
	}

	/** What the student's fields and classes table show. */
	private static String fields(final SISClient pClient) throws Exception
	{
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Every text and cell ends with a bar, so an empty field still shows as its own
				// slot.
				Component[] fields = textFields(pClient);
				for (int i = 0; i < fields.length; i++)
					shown.append(((JTextComponent) fields[i]).getText()).append('|');
				JTable classes = (JTable) SISTestSupport.find(pClient.getStudentInfo().getTabs().getGeneral(), JTable.class, null);
				for (int row = 0; row < classes.getRowCount(); row++)
					for (int column = 0; column < classes.getColumnCount(); column++)
						shown.append(classes.getValueAt(row, column)).append('|');
			}
		});
		return shown.toString();
	}

	private static void type(final Container pPanel, final int pIndex, final String pText) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextComponent) SISTestSupport.findAll(pPanel, JTextComponent.class)[pIndex]).setText(pText);
			}
		});
	}

	private static String text(Container pPanel, int pIndex)
	{
		return ((JTextComponent) SISTestSupport.findAll(pPanel, JTextComponent.class)[pIndex]).getText();
	}

	private static String record(SISClient pClient)
	{
		return ((JLabel) SISTestSupport.findAll(pClient.getStudentInfo().getRecordNumber(), JLabel.class)[1]).getText();
	}

	private static void waitRecord(SISClient pClient, int pRecord) throws Exception
	{
		// Matches the "Record: N of" prefix, so waiting for 1 does not stop at "Record: 10 of 12".
		// It gives up without failing after 200 tries of 50 ms, then pauses 100 ms more.
		for (int tries = 0; tries < 200 && !record(pClient).startsWith("Record: " + pRecord + " of"); tries++)
			Thread.sleep(50);
		Thread.sleep(100);
	}

	private static void waitShowing(Component pComponent) throws Exception
	{
		// The same 10 s polling with no failure on timeout; the assertion that follows catches it.
		for (int tries = 0; tries < 200 && !pComponent.isShowing(); tries++)
			Thread.sleep(50);
		Thread.sleep(100);
	}
}
