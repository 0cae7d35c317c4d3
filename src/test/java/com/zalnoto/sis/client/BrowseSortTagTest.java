package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.panels.SortPanel;
import com.zalnoto.sis.server.SISServer;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window's browsing: First, Prev, Next, Last and the scroll bar with the record number,
 * the Sort popup kept for the user, and the tags kept in tagged.lst over a logout.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrowseSortTagTest
{
	/**
	 * Shared by the ordered tests; each test starts where the one before it left off.
	 */
	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.noReminders();
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	@Order(1)
	void theScrollButtonsAndBarBrowseTheStudentsWithTheRecordNumberAndStopAtEitherEnd() throws Exception
	{
		// First name, record label, the enabled state (+/-) of First, Prev, Next and Last, then
		// the bar value. Amy comes first although Cara is first in Students.txt.
		assertEquals("Amy Record: 1 of 3 First- Prev- Next+ Last+ bar 1", show(null, 1));
		assertEquals("Ben Record: 2 of 3 First+ Prev+ Next+ Last+ bar 2", show("Next", 2));
		assertEquals("Cara Record: 3 of 3 First+ Prev+ Next- Last- bar 3", show("Next", 3));
		assertEquals("Ben Record: 2 of 3 First+ Prev+ Next+ Last+ bar 2", show("Prev", 2));
		assertEquals("Cara Record: 3 of 3 First+ Prev+ Next- Last- bar 3", show("Last", 3));
		assertEquals("Amy Record: 1 of 3 First- Prev- Next+ Last+ bar 1", show("First", 1));

		// dragging the bar to its end
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Bar values are record numbers starting at 1, so 3 is the last record.
				sClient.getMainBar().getStudentScroll().setValue(3);
			}
		});
		assertEquals("Cara Record: 3 of 3 First+ Prev+ Next- Last- bar 3", show(null, 3));
	}

	@Test
	@Order(2)
	void theSortPopupSortsByTheChosenFieldEitherWayAndKeepsItForTheUser() throws Exception
	{
		assertEquals("Sort updated", sort("First Name", "Descending"));
		assertEquals("Cara Ben Amy", order());
		// the first custom field, after the CUSTOMS table's own IDENT column: Ben's is empty
		assertEquals("Sort updated", sort("1", "Ascending"));
		assertEquals("Ben Cara Amy", order());
		assertEquals("Sort updated", sort("1", "Descending"));
		assertEquals("Amy Cara Ben", order());

		// The chosen field and direction must come back after logging in again.
		logoutAndLogin();
		assertEquals("Amy Cara Ben", order());
		SISTestSupport.press(sClient.getMainBar(), "Sort");
		SortPanel panel = sortPanel();
		assertEquals("1", ((JList) SISTestSupport.find(panel, JList.class, null)).getSelectedValue());
		assertTrue(((AbstractButton) SISTestSupport.find(panel, AbstractButton.class, "Descending")).isSelected());
		// Cancel leaves the order as it is.
		SISTestSupport.press(panel, "Cancel");

		// Later tests rely on Amy, Ben, Cara in this order.
		assertEquals("Sort updated", sort("Last Name", "Ascending"));
		assertEquals("Amy Ben Cara", order());
	}

	@Test
	@Order(3)
	void tagsAreSetClearedAndKeptInTaggedLstOverALogout() throws Exception
	{
		show("First", 1);
		// The second click on Amy untags her, and the count stays 1 because Ben is still tagged.
		assertEquals("1 true", tag());
		show("Next", 2);
		assertEquals("2 true", tag());
		show("Prev", 1);
		assertEquals("1 false", tag());

		SISTestSupport.press(sClient.getMainBar(), "Tools");
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Clear Tagged");
		assertEquals("Are you sure you want to clear all tags?", SISTestSupport.answerMessage("Yes"));
		// Waits up to 100 x 50 ms for the count to show 0.
		for (int tries = 0; tries < 100 && !"0".equals(label(0).getText()); tries++)
			Thread.sleep(50);
		assertEquals("0", label(0).getText());

		assertTrue(show("Next", 2).startsWith("Ben "));
		assertEquals("1 true", tag());
		// tagged.lst holds one identity per line; after the logout it must hold only Ben's.
		String ben = String.valueOf(sClient.getCurrentStudent().getIdentity());
		logoutAndLogin();
		BufferedReader tagged = new BufferedReader(new FileReader("tagged.lst"));
		assertEquals(ben, tagged.readLine());
		assertEquals(null, tagged.readLine());
		tagged.close();
		assertTrue(show("Next", 2).startsWith("Ben "));
		assertEquals("1", label(0).getText());
		assertTrue(((JCheckBox) SISTestSupport.find(sClient.getStudentInfo().getRecordNumber(), JCheckBox.class, "Tagged")).isSelected());
	}

	@Test
	@Order(4)
	void aStudentAnotherUserDeletedIsPassedOverByTheScrollBarAndByARefresh() throws Exception
	{
		// A second session adds and deletes students while the main window is not told.
		Session other = sServer.getSessionManager().login(SISServer.cBACKDOOR_USER_NAME, "sis");
		Student dee = new Student();
		dee.setFirst("Dee");
		dee.setLast("Zeller");
		other.getStudentManager().add(dee, other.getIdentity());
		// Re-sorting loads Dee: Adams, Brown, Young, Zeller.
		assertEquals("Sort updated", sort("Last Name", "Ascending"));
		show("First", 1);

		// Ben goes; Clear Tagged refreshes Amy and her cache, which Ben is no longer in
		delete(other, sClient.getStudentList().get(1));
		clearTags();
		// The count is still 4 because the list still holds Ben.
		assertTrue(show(null, 1).startsWith("Amy Record: 1 of 4"));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Bar value 2 is Ben's place; he is gone, so Cara shows as record 3.
				sClient.getMainBar().getStudentScroll().setValue(2);
			}
		});
		assertEquals("Cara Record: 3 of 4 First+ Prev+ Next+ Last+ bar 3", show(null, 3));

		// Amy, the one shown, goes: a refresh shows the next one left, Cara
		show("First", 1);
		delete(other, sClient.getStudentList().get(0));
		clearTags();
		// Only Cara and Dee are left.
		assertEquals("Cara Record: 1 of 2 First- Prev- Next+ Last+ bar 1", show(null, 1));

		// Dee, the one shown and the last, goes: a refresh shows Cara
		show("Last", 2);
		delete(other, sClient.getStudentList().get(1));
		clearTags();
		assertEquals("Cara Record: 1 of 1 First- Prev- Next- Last- bar 1", show(null, 1));
		sServer.getSessionManager().logout(other);
	}

	private static void delete(Session pSession, Object pStudent) throws Exception
	{
		pSession.getStudentManager().checkout(pStudent, pSession.getIdentity());
		pSession.getStudentManager().delete(pStudent, pSession.getIdentity());
	}

	/** Tools, Clear Tagged, Yes: the main window refreshes the student it shows. */
	private static void clearTags() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Tools");
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Clear Tagged");
		assertEquals("Are you sure you want to clear all tags?", SISTestSupport.answerMessage("Yes"));
	}

	/** Presses the button (if any), waits for the record number and says what the window shows. */
	private static String show(String pButton, int pRecord) throws Exception
	{
		if (pButton != null)
			SISTestSupport.press(sClient.getMainBar(), pButton);
		String record = "Record: " + pRecord + " of " + sClient.getStudentList().size();
		// Waits up to 200 x 50 ms for the record label, using the list's size at this moment.
		for (int tries = 0; tries < 200 && !record.equals(label(1).getText()); tries++)
			Thread.sleep(50);
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The first text field in the west panel holds the first name.
				shown.append(((JTextField) SISTestSupport.findAll(sClient.getStudentInfo().getWest(), JTextField.class)[0]).getText());
				shown.append(' ').append(label(1).getText());
				String[] buttons = {"First", "Prev", "Next", "Last"};
				for (int i = 0; i < buttons.length; i++)
					shown.append(' ').append(buttons[i]).append(SISTestSupport.find(sClient.getMainBar(), AbstractButton.class, buttons[i]).isEnabled() ? '+' : '-');
				shown.append(" bar ").append(((JScrollBar) SISTestSupport.find(sClient.getMainBar(), JScrollBar.class, null)).getValue());
			}
		});
		return shown.toString();
	}

	/** The first names from First to Last. */
	private static String order() throws Exception
	{
		String names = show("First", 1).split(" ")[0];
		for (int i = 2; i <= sClient.getStudentList().size(); i++)
			names += " " + show("Next", i).split(" ")[0];
		return names;
	}

	/** Chooses the field and the order in the Sort popup, presses Ok and answers the message. */
	private static String sort(final String pField, String pOrder) throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Sort");
		final SortPanel panel = sortPanel();
		final JList fields = (JList) SISTestSupport.find(panel, JList.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Selects by exact text; when nothing matches, the selection stays as it was.
				for (int i = 0; i < fields.getModel().getSize(); i++)
					if (pField.equals(fields.getModel().getElementAt(i)))
						fields.setSelectedIndex(i);
			}
		});
		// The order is chosen by pressing the button with that text.
		SISTestSupport.press(panel, pOrder);
		SISTestSupport.press(panel, "Ok");
		return SISTestSupport.answerMessage("OK");
	}

	/** The Sort popup's panel, wherever the popup shows. */
	private static SortPanel sortPanel() throws Exception
	{
		// The popup can show in any window, so every window is searched for a showing panel, for
		// up to 10 s.
		for (int tries = 0; tries < 100; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
			{
				Component[] panels = SISTestSupport.findAll(windows[i], SortPanel.class);
				for (int p = 0; p < panels.length; p++)
					if (panels[p].isShowing())
						return (SortPanel) panels[p];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no sort popup");
	}

	/** Clicks Tagged and says the number of tagged students and whether the check box is ticked. */
	private static String tag() throws Exception
	{
		final JCheckBox tagged = (JCheckBox) SISTestSupport.find(sClient.getStudentInfo().getRecordNumber(), JCheckBox.class, "Tagged");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The click runs on the event thread and is waited for, so the label is read after
				// it has run.
				tagged.doClick();
			}
		});
		return label(0).getText() + " " + tagged.isSelected();
	}

	/** The record number panel's labels: 0 the number tagged, 1 the record. */
	private static JLabel label(int pIndex)
	{
		return (JLabel) SISTestSupport.findAll(sClient.getStudentInfo().getRecordNumber(), JLabel.class)[pIndex];
	}

	/** Logs out through Logout, checks that the login window is back, and logs in again. */
	private static void logoutAndLogin() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Logout");
		assertEquals("Are you sure you want to logout?", SISTestSupport.answerMessage("Yes"));
		SISLogin login = (SISLogin) SISTestSupport.waitForWindow(SISLogin.class, null);
		// The old main window must be hidden once the logout is done.
		assertFalse(sClient.isShowing());
		SISTestSupport.typeLogin(login, "sis", "sis");
		// The new main window replaces sClient; the old one is no longer showing, so waitForWindow
		// passes it over.
		sClient = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
	}
}
