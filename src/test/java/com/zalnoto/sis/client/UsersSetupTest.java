/*
 * Ordered end-to-end GUI tests of user administration, permissions, Setup, About and the
 * visibility options for printing, all sharing one server and one client. start() writes a
 * LastReminder two days old into sis.ini before the server starts, so that the first login raises
 * the backup question answered by test 1. Later tests depend on earlier ones. Test 2 creates clerk
 * with password pw2, which test 3 uses to log in, and test 3 logs back in as sis for the rest.
 * Every login replaces sClient with the new main window. The helpers read and change Swing
 * components on the event dispatch thread through invokeAndWait, and the tests poll changes in
 * steps of 50 ms, up to 100 tries.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.dialogs.AboutDialog;
import com.zalnoto.sis.client.dialogs.BackupReminderDialog;
import com.zalnoto.sis.client.dialogs.CustomNamesDialog;
import com.zalnoto.sis.client.dialogs.DiscActionsDialog;
import com.zalnoto.sis.client.dialogs.EditActionDialog;
import com.zalnoto.sis.client.dialogs.ModifyUserDialog;
import com.zalnoto.sis.client.dialogs.PrintOptionsDialog;
import com.zalnoto.sis.client.dialogs.SetupDialog;
import com.zalnoto.sis.client.dialogs.UsersDialog;
import com.zalnoto.sis.client.dialogs.VisibilityOptionsDialog;
import com.zalnoto.sis.client.panels.PreviewPanel;
import com.zalnoto.sis.server.GeneralManagerImpl;
import com.zalnoto.sis.server.SISServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The backup reminder at login, the Users dialog and the buttons a user's permissions allow,
 * Setup (custom field names, postal code, discipline actions) and About from the Tools popup,
 * and the visibility options that Print offers for an award's optional objects.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UsersSetupTest
{
	/**
	 * Milliseconds in a day: 24 × 3,600,000 = 86,400,000. The L suffix keeps the product in a
	 * long.
	 */
	private static final long cDay = 24 * 3600000L;

	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		// the last backup reminder was two days ago, with a reminder every day
		FileWriter ini = new FileWriter("sis.ini");
		// LastReminder is set two days back, beyond the daily interval, while LastUpgradeReminder
		// is set to the current time.
		ini.write("[Global]\nLastReminder=" + (System.currentTimeMillis() - 2 * cDay) + "\nLastUpgradeReminder=" + System.currentTimeMillis() + "\n");
		ini.close();
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
		// The award file is deleted before its folder, because File.delete removes only an empty
		// directory.
		new File(new File("templates", "awards and certificates"), "award.tem").delete();
		new File("templates", "awards and certificates").delete();
	}

	@Test
	@Order(1)
	void theBackupReminderAtLoginLetsTheUserPutItOff() throws Exception
	{
		// Answering No to the backup question opens BackupReminderDialog, where the next reminder
		// is chosen.
		assertEquals("A backup is scheduled for now.  Would you like to backup? (Recommended)", SISTestSupport.answerMessage("No"));
		BackupReminderDialog reminder = (BackupReminderDialog) SISTestSupport.waitForWindow(BackupReminderDialog.class, null);
		// The default choice is one day.
		assertTrue(((AbstractButton) SISTestSupport.find(reminder, AbstractButton.class, "in one day")).isSelected());
		SISTestSupport.press(reminder, "in one week");
		SISTestSupport.press(reminder, "OK");
		// Waits up to 5 s (100 × 50 ms) for the dialog to close.
		for (int tries = 0; tries < 100 && reminder.isShowing(); tries++)
			Thread.sleep(50);

		INIFile ini = new INIFile();
		ini.open("sis.ini");
		assertEquals("week", ini.getKeyValue("Global", "BackupInterval", null));
		// Closing the dialog rewrote LastReminder to a time within the last minute.
		assertTrue(System.currentTimeMillis() - Long.parseLong(ini.getKeyValue("Global", "LastReminder", "0")) < 60000);
	}

	@Test
	@Order(2)
	void usersAreAddedModifiedAndDeletedWithTheBackdoorHiddenAndEachNameTakenOnce() throws Exception
	{
		UsersDialog users = openUsers();
		// The list starts empty even though sis is logged in; the backdoor user is not listed.
		assertEquals("", list(users));

		SISTestSupport.press(users, "Add");
		userForm("clerk", "pw", new String[] {"Can edit students"});
		assertEquals("clerk,", list(users));
		SISTestSupport.press(users, "Add");
		// "Clerk" differs from clerk only in case, and the list stays unchanged, so names are
		// compared without regard to case.
		userForm("Clerk", "other", new String[] {"Can add students"});
		assertEquals("clerk,", list(users));
		SISTestSupport.press(users, "Add");
		userForm("temp", "pw", new String[0]);
		assertEquals("clerk,temp,", list(users));

		select(users, "temp");
		SISTestSupport.press(users, "Delete");
		assertEquals("Are you sure you want to delete this User?", SISTestSupport.answerMessage("Yes"));
		for (int tries = 0; tries < 100 && !"clerk,".equals(list(users)); tries++)
			Thread.sleep(50);
		assertEquals("clerk,", list(users));

		// a Modify cancelled lets the user go again, so that the next Modify opens it
		select(users, "clerk");
		SISTestSupport.press(users, "Modify");
		ModifyUserDialog form = (ModifyUserDialog) SISTestSupport.waitForWindow(ModifyUserDialog.class, null);
		SISTestSupport.press(form, "Cancel");
		for (int tries = 0; tries < 100 && form.isShowing(); tries++)
			Thread.sleep(50);
		select(users, "clerk");
		SISTestSupport.press(users, "Modify");
		// userForm toggles each named check box, so these two permissions are added to the edit
		// right clerk already holds.
		userForm("clerk", "pw2", new String[] {"Can delete students", "Can see Discipline and Emergency information"});

		// while another client changes clerk, Modify and Delete say so
		select(users, "clerk");
		// The identity of the selected User is the key that the user manager checks records out
		// by.
		Object clerk = ((User) ((JList) SISTestSupport.find(users, JList.class, null)).getSelectedValue()).getIdentity();
		Manager manager = sClient.getSession().getUserManager();
		// Checking clerk out under the owner "other" makes the record look as though another
		// client is changing it.
		manager.checkout(clerk, "other");
		SISTestSupport.press(users, "Modify");
		assertEquals("This user is being changed elsewhere, please try again later.", SISTestSupport.answerMessage("OK"));
		select(users, "clerk");
		SISTestSupport.press(users, "Delete");
		assertEquals("Are you sure you want to delete this User?", SISTestSupport.answerMessage("Yes"));
		// Delete first asks for confirmation, and only then reports the conflict.
		assertEquals("This user is being changed elsewhere, please try again later.", SISTestSupport.answerMessage("OK"));
		// Releases clerk so the record can be changed again; the list still shows clerk because
		// the delete did not go through.
		manager.undoCheckout(clerk, "other");
		assertEquals("clerk,", list(users));
		SISTestSupport.press(users, "Close");
	}

	@Test
	@Order(3)
	void aUsersPermissionsEnableAndDisableTheButtons() throws Exception
	{
		logout();
		SISLogin login = (SISLogin) SISTestSupport.waitForWindow(SISLogin.class, null);
		SISTestSupport.typeLogin(login, "clerk", "pw");
		// The Modify above replaced pw with pw2, so the old password is refused.
		assertEquals("Invalid username or password.", SISTestSupport.answerMessage("OK"));
		SISTestSupport.typeLogin(login, "clerk", "pw2");
		sClient = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
		// Next becoming enabled shows that the main window has finished loading.
		for (int tries = 0; tries < 100 && !enabled(sClient.getMainBar(), "Next"); tries++)
			Thread.sleep(50);

		assertTrue(enabled(sClient.getMainBar(), "Edit"));
		assertTrue(enabled(sClient.getMainBar(), "Delete"));
		assertFalse(enabled(sClient.getMainBar(), "Add"));
		assertFalse(enabled(sClient.getMainBar(), "Print"));
		Container tools = sClient.getMainBar().getTools().getToolPanel();
		assertFalse(enabled(tools, "Users"));
		assertFalse(enabled(tools, "Setup"));
		assertFalse(enabled(tools, "Import Data"));
		assertFalse(enabled(tools, "Export Data and Images"));
		// With "Can see Discipline and Emergency information", the tabs at index 1 and 2 are
		// enabled.
		assertTrue(sClient.getStudentInfo().getTabs().isEnabledAt(1));
		assertTrue(sClient.getStudentInfo().getTabs().isEnabledAt(2));

		// Logs back in as sis, on whose rights the remaining tests depend.
		logout();
		SISTestSupport.typeLogin((SISLogin) SISTestSupport.waitForWindow(SISLogin.class, null), "sis", "sis");
		sClient = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
		assertTrue(enabled(sClient.getMainBar(), "Add"));
		assertTrue(enabled(sClient.getMainBar().getTools().getToolPanel(), "Users"));
	}

	@Test
	@Order(4)
	void setupRenamesTheCustomFieldsSwitchesToPostalCodesAndEditsTheDisciplineActions() throws Exception
	{
		SetupDialog setup = openSetup();
		SISTestSupport.press(setup, "Edit Names of Custom Fields");
		CustomNamesDialog names = (CustomNamesDialog) SISTestSupport.waitForWindow(CustomNamesDialog.class, null);
		// The first text component in CustomNamesDialog holds the first custom field's name.
		type(names, 0, "Locker");
		SISTestSupport.press(names, "OK");
		for (int tries = 0; tries < 100 && names.isShowing(); tries++)
			Thread.sleep(50);
		Component[] labels = SISTestSupport.findAll(sClient.getStudentInfo().getTabs().getGeneral(), JLabel.class);
		// The General tab's first label takes the new name, while the second keeps its default
		// "2:".
		assertEquals("Locker:", ((JLabel) labels[0]).getText());
		assertEquals("2:", ((JLabel) labels[1]).getText());
		assertTrue(Arrays.asList(sClient.getSession().getGeneralManager().getFieldNames()).contains("Locker"));

		SISTestSupport.press(setup, "Use Postal Code (Canada)");
		assertEquals("This will replace Zip code with Postal Code. Do you wish to continue?", SISTestSupport.answerMessage("Yes"));
		assertEquals("Postal:", zipLabel("Postal:"));
		// After the switch, the same place offers the way back to ZIP codes.
		assertTrue(SISTestSupport.find(setup, AbstractButton.class, "Use ZIP Code (USA)").isVisible());
		SISTestSupport.press(setup, "Use ZIP Code (USA)");
		SISTestSupport.answerMessage("Yes");
		assertEquals("Zip:", zipLabel("Zip:"));

		SISTestSupport.press(setup, "Edit Discipline Actions");
		DiscActionsDialog actions = (DiscActionsDialog) SISTestSupport.waitForWindow(DiscActionsDialog.class, null);
		// The discipline action list starts with a single action, "1".
		assertEquals("1,", list(actions));
		SISTestSupport.press(actions, "Add Action");
		EditActionDialog action = (EditActionDialog) SISTestSupport.waitForWindow(EditActionDialog.class, null);
		type(action, 0, "Detention");
		SISTestSupport.press(action, "Okay");
		for (int tries = 0; tries < 100 && !"1,Detention,".equals(list(actions)); tries++)
			Thread.sleep(50);
		assertEquals("1,Detention,", list(actions));
		// Removing "1" leaves only the newly added action.
		select(actions, "1");
		SISTestSupport.press(actions, "Remove Action");
		for (int tries = 0; tries < 100 && !"Detention,".equals(list(actions)); tries++)
			Thread.sleep(50);
		assertEquals("Detention,", list(actions));
		SISTestSupport.press(actions, "Close");
		SISTestSupport.press(setup, "Close");

		// what the next start reads from sis.ini
		assertEquals("[Detention]", Arrays.asList(new GeneralManagerImpl(sServer).getDisciplineActions()).toString());
	}

	@Test
	@Order(5)
	void aboutShowsTheLabAndTheSchool() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Tools");
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "About");
		AboutDialog about = (AboutDialog) SISTestSupport.waitForWindow(AboutDialog.class, null);
		StringBuffer shown = new StringBuffer();
		Component[] texts = SISTestSupport.findAll(about, JTextComponent.class);
		// Reads the first three text components, in the order findAll returns them.
		for (int i = 0; i < 3; i++)
			shown.append(((JTextComponent) texts[i]).getText()).append('|');
		assertEquals("Bright Lab|Elm School|Copyright 2004 Bright Lab|", shown.toString());
		SISTestSupport.find(about, JLabel.class, "SIS v6.2 RC1");
		SISTestSupport.press(about, "Close");
		for (int tries = 0; tries < 100 && about.isShowing(); tries++)
			Thread.sleep(50);
		assertFalse(about.isShowing());
	}

	@Test
	@Order(6)
	void theVisibilityOptionsOfAnAwardTemplateSwitchItsOptionalTextOnAndOff() throws Exception
	{
		// an award whose text is optional and whose border is not, opened last time
		new File("templates", "awards and certificates").mkdirs();
		// The award is written by hand in the template file format. Element 0 is an optional text
		// and element 1 is a border that is not optional.
		FileWriter template = new FileWriter(new File(new File("templates", "awards and certificates"), "award.tem"));
		template.write("[Template]\nHorz Size=3\nVert Size=2\nOrientation=Landscape\nTransparent=False\nLast Record=1\n"
			+ "[Element 0]\nName=Honor Roll\nElement=3\nText1=~|Honor Roll|~\nVisibilityOption=True\n"
			+ "[Element 1]\nName=Border\nElement=1\nVisibilityOption=False\n");
		template.close();
		FileWriter client = new FileWriter("client.ini");
		// Naming the award as LastTemplate makes PrintOptionsDialog open with it already loaded.
		client.write("[Printing]\nLastTemplate=" + new File(new File("templates", "awards and certificates"), "award.tem") + "\nSingularMode=true\n");
		client.close();

		SISTestSupport.press(sClient.getMainBar(), "Print");
		assertEquals("Which students would you like to print templates for?", SISTestSupport.answerMessage("Current Student"));
		PrintOptionsDialog options = (PrintOptionsDialog) SISTestSupport.waitForWindow(PrintOptionsDialog.class, null);
		// Because the template has an optional object, Print opens VisibilityOptionsDialog before
		// anything is printed.
		SISTestSupport.press(options, "Print");
		VisibilityOptionsDialog visibility = (VisibilityOptionsDialog) SISTestSupport.waitForWindow(VisibilityOptionsDialog.class, null);
		final JList objects = (JList) SISTestSupport.find(visibility, JList.class, null);
		PreviewPanel preview = (PreviewPanel) SISTestSupport.find(visibility, PreviewPanel.class, null);
		// Only the object with VisibilityOption=True is listed.
		assertEquals("Honor Roll,", list(visibility));
		assertTrue(ticked(objects));
		// The dark-pixel count with the text shown, to compare against below.
		int inked = ink(preview);

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Rectangle cell = objects.getCellBounds(0, 0);
				// A click 5 px inside the first cell toggles its tick; it is dispatched directly
				// on the event dispatch thread.
				objects.dispatchEvent(new MouseEvent(objects, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false));
			}
		});
		assertFalse(ticked(objects));
		// Hiding the text leaves fewer dark pixels in the preview.
		assertTrue(ink(preview) < inked);

		SISTestSupport.press(visibility, "Cancel");
		for (int tries = 0; tries < 100 && visibility.isShowing(); tries++)
			Thread.sleep(50);
		// Cancel returns to the print options without printing.
		assertTrue(options.isShowing());
		SISTestSupport.press(options, "Close");
		for (int tries = 0; tries < 100 && options.isShowing(); tries++)
			Thread.sleep(50);
		assertFalse(options.isShowing());
	}

	@Test
	@Order(7)
	void aUserWhoseOwnRecordIsLeftCheckedOutLogsOutAndTheRecordIsFreeAgain() throws Exception
	{
		UsersDialog users = openUsers();
		SISTestSupport.press(users, "Add");
		// boss may edit users, so boss can open Users after logging in.
		userForm("boss", "pw", new String[] {"Can edit users"});
		SISTestSupport.press(users, "Close");
		logout();
		SISTestSupport.typeLogin((SISLogin) SISTestSupport.waitForWindow(SISLogin.class, null), "boss", "pw");
		sClient = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
		// Modify and Cancel leaves boss's own record checked out by the session
		users = openUsers();
		select(users, "boss");
		SISTestSupport.press(users, "Modify");
		SISTestSupport.press(SISTestSupport.waitForWindow(ModifyUserDialog.class, null), "Cancel");
		SISTestSupport.press(users, "Close");
		logout();

		// If the logout had left boss's record checked out, the Modify below would get the "being
		// changed elsewhere" message instead of ModifyUserDialog.
		SISTestSupport.typeLogin((SISLogin) SISTestSupport.waitForWindow(SISLogin.class, null), "sis", "sis");
		sClient = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
		users = openUsers();
		select(users, "boss");
		SISTestSupport.press(users, "Modify");
		SISTestSupport.press(SISTestSupport.waitForWindow(ModifyUserDialog.class, null), "Cancel");
		SISTestSupport.press(users, "Close");
	}

	/** Whether the list shows its first item ticked. */
	private static boolean ticked(final JList pList) throws Exception
	{
		final boolean[] ticked = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Renders cell 0 with the list's own renderer and reads that check box's state,
				// since the tick is not a selection.
				ticked[0] = ((JCheckBox) pList.getCellRenderer().getListCellRendererComponent(pList, pList.getModel().getElementAt(0), 0, false, false)).isSelected();
			}
		});
		return ticked[0];
	}

	/** The number of dark pixels the preview paints, once it has drawn the page. */
	private static int ink(final PreviewPanel pPreview) throws Exception
	{
		// Sized to the panel, which must already be laid out so its width and height are above
		// zero.
		final BufferedImage image = new BufferedImage(pPreview.getWidth(), pPreview.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Repaints up to 100 times, 100 ms apart, until the panel's mDrawing flag is false.
		for (int tries = 0; tries < 100; tries++)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					pPreview.paint(image.getGraphics());
				}
			});
			if (!pPreview.mDrawing)
				break;
			Thread.sleep(100);
		}
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xff) < 100)
					dark++;
		return dark;
	}

	private static UsersDialog openUsers() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Tools");
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Users");
		return (UsersDialog) SISTestSupport.waitForWindow(UsersDialog.class, null);
	}

	private static SetupDialog openSetup() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Tools");
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Setup");
		return (SetupDialog) SISTestSupport.waitForWindow(SetupDialog.class, null);
	}

	/** Fills in the user dialog (name, password twice, the permissions to switch) and presses Okay. */
	private static void userForm(final String pName, final String pPassword, final String[] pSwitch) throws Exception
	{
		// Shared by Add and Modify, both of which open a ModifyUserDialog.
		final ModifyUserDialog form = (ModifyUserDialog) SISTestSupport.waitForWindow(ModifyUserDialog.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Text fields 0, 1 and 2 are the name, the password and its confirmation; the same
				// password goes into both of the last two.
				Component[] fields = SISTestSupport.findAll(form, JTextField.class);
				((JTextField) fields[0]).setText(pName);
				((JTextField) fields[1]).setText(pPassword);
				((JTextField) fields[2]).setText(pPassword);
				for (int i = 0; i < pSwitch.length; i++)
					((JCheckBox) SISTestSupport.find(form, JCheckBox.class, pSwitch[i])).doClick();
			}
		});
		SISTestSupport.press(form, "Okay");
		for (int tries = 0; tries < 100 && form.isShowing(); tries++)
			Thread.sleep(50);
		// A further 200 ms pause after the dialog closes, before the caller reads the list.
		Thread.sleep(200);
	}

	/**
	 * Joins the items of the dialog's first JList, each followed by a comma, for example
	 * "clerk,temp,". An empty list gives "".
	 */
	private static String list(Container pDialog) throws Exception
	{
		final JList list = (JList) SISTestSupport.find(pDialog, JList.class, null);
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < list.getModel().getSize(); i++)
					shown.append(list.getModel().getElementAt(i)).append(',');
			}
		});
		return shown.toString();
	}

	/**
	 * Selects the item whose text equals pItem; if several match, the last one wins, and if none
	 * does, the selection is left unchanged.
	 */
	private static void select(Container pDialog, final String pItem) throws Exception
	{
		final JList list = (JList) SISTestSupport.find(pDialog, JList.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (pItem.equals(list.getModel().getElementAt(i).toString()))
						list.setSelectedIndex(i);
			}
		});
	}

	/**
	 * Sets the text of the pIndex-th text component in the dialog.
	 */
	private static void type(final Container pDialog, final int pIndex, final String pText) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextComponent) SISTestSupport.findAll(pDialog, JTextComponent.class)[pIndex]).setText(pText);
			}
		});
	}

	/** The label of the west panel's last field, once it reads as expected. */
	private static String zipLabel(String pText) throws Exception
	{
		// The west panel's last JLabel is the ZIP or postal code label.
		Component[] labels = SISTestSupport.findAll(sClient.getStudentInfo().getWest(), JLabel.class);
		JLabel zip = (JLabel) labels[labels.length - 1];
		// Polls for up to 5 s and then returns the text whether or not it matches, so the caller's
		// assertion shows what was there.
		for (int tries = 0; tries < 100 && !pText.equals(zip.getText()); tries++)
			Thread.sleep(50);
		return zip.getText();
	}

	private static boolean enabled(Container pPanel, String pButton)
	{
		return SISTestSupport.find(pPanel, AbstractButton.class, pButton).isEnabled();
	}

	private static void logout() throws Exception
	{
		// Logging out brings up a confirmation, which is answered Yes.
		SISTestSupport.press(sClient.getMainBar(), "Logout");
		assertEquals("Are you sure you want to logout?", SISTestSupport.answerMessage("Yes"));
	}
}
