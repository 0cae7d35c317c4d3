/*
 * Drives the data jobs of the Tools popup and the Query window as a user would, on one server and
 * one logged-in client shared by every test. Each test sets up its input with plain files or
 * direct SQL, presses buttons through the shared support helpers, answers each message box in the
 * order the job asks, and then checks the job's effect by querying the database or reading the
 * written files. Tests count students relative to a count taken at their start, so they still hold
 * whatever other tests have added or removed before them. The private helpers below wait on
 * windows, fill their fields on the event thread, and read the database through their own JDBC
 * connections.
 */
package com.zalnoto.sis.client.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.ChangesDialog;
import com.zalnoto.sis.client.dialogs.DatabaseConnectionDialog;
import com.zalnoto.sis.client.dialogs.ExportDataImagesDialog;
import com.zalnoto.sis.client.dialogs.ImportDialog;
import com.zalnoto.sis.client.dialogs.ReplaceDialog;
import com.zalnoto.sis.client.dialogs.SetupDialog;
import com.zalnoto.sis.client.dialogs.StudentListingsDialog;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.EditableHeaderTableColumn;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data jobs of the main window's Tools popup and of the Query window, each from its button, on
 * students the test makes, with the result read back from the database or the written files.
 */
class DataJobsTest
{
	/**
	 * Started once in start and shared by all tests; getFieldNames is read from it in the Export
	 * Tagged test.
	 */
	private static SISServer sServer;
	/**
	 * Logged-in client whose main window, student session and Query window the tests work through.
	 */
	private static SISClient sClient;
	/**
	 * Panel inside the Tools popup; pressTool presses its buttons after opening the popup from the
	 * main window.
	 */
	private static ToolPanel sTools;

	@BeforeAll
	static void start() throws Exception
	{
		// AWT's own file dialog: the GTK one calls FilenameFilters back from GTK and crashes the JVM here
		System.setProperty("sun.awt.disablegtkfiledialogs", "true");
		// The tests rely on the students this folder starts with, such as S1 Amy Adams, S2 Ben
		// Brown and S3, whose ID, names and photo they read and change.
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		sServer = SISTestSupport.startServer();
		// the backup reminder was just answered, so the login asks nothing
		sServer.getGeneralManager().setLastBackupReminder(System.currentTimeMillis());
		sClient = SISTestSupport.login(sServer, SISServer.cBACKDOOR_USER_NAME, "sis");
		sTools = sClient.getMainBar().getTools().getToolPanel();
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void importDataAddsTheFileStudentsInTheColumnsTheHeadersMap() throws Exception
	{
		// Two comma-separated rows, each with first name, ID and last name; the header mapping
		// below puts each column in its field.
		File file = write("import.csv", "Dan,S4,Drake\nEve,S5,Evans\n");
		int before = count();

		ImportDialog dialog = openImport(file, 2);
		JTable table = (JTable) SISTestSupport.find(dialog, JTable.class, null);
		mapColumn(table, 0, Field.cFIRST_NAME);
		mapColumn(table, 1, Field.cSTUDENT_ID);
		mapColumn(table, 2, Field.cLAST_NAME);
		SISTestSupport.press(dialog, "Import");
		assertEquals("Imported 2 records.", SISTestSupport.answerMessage("OK"));

		assertEquals(before + 2, count());
		// With an empty column, students adds '' as the fourth value, so each row ends in a space:
		// "Dan Drake S4 |".
		assertEquals("Dan Drake S4 |Eve Evans S5 |", students("ID IN ('S4','S5')", ""));
	}

	@Test
	void importMergeByIdChangesTheMatchedStudentAndAppendsTheOthers() throws Exception
	{
		// Tab-separated ID and city: S2 is expected to match an existing student by ID, and S7 is
		// expected to be new.
		File file = write("merge.txt", "S2\tPeoria\nS7\tQuincy\n");
		int before = count();

		ImportDialog dialog = openImport(file, 2);
		JTable table = (JTable) SISTestSupport.find(dialog, JTable.class, null);
		mapColumn(table, 0, Field.cSTUDENT_ID);
		mapColumn(table, 1, Field.cCITY);
		SISTestSupport.press(dialog, "Merge");
		assertEquals("Choose comparison function:", SISTestSupport.answerMessage("ID"));
		assertEquals("Append any new students that are found?", SISTestSupport.answerMessage("Yes"));
		// One student merged and one appended, so the count grows by one, not two.
		assertEquals("Merged 1 record(s).\nAdded 1 record(s).", SISTestSupport.answerMessage("OK"));

		assertEquals(before + 1, count());
		// S7 is appended with only an ID and a city, so its first and last names are empty: "  S7
		// Quincy|".
		assertEquals("Ben Brown S2 Peoria|  S7 Quincy|", students("ID IN ('S2','S7')", "CITY"));
	}

	@Test
	void exportDataWritesTheChosenFieldsOfAllStudentsTabDelimited() throws Exception
	{
		File file = new File("export.txt").getAbsoluteFile();
		file.delete();

		pressTool("Export Data");
		assertEquals("What type of file is this?", SISTestSupport.answerMessage("Tab Delimited"));
		chooseFile(file);
		StudentListingsDialog fields = (StudentListingsDialog) SISTestSupport.waitForWindow(StudentListingsDialog.class, null);
		insertFields(fields, new String[] {"Student ID", "Last Name"});
		// an Open cancelled keeps the fields chosen
		SISTestSupport.press(fields, "Open");
		SISTestSupport.press((SingleDirectoryFileChooser) SISTestSupport.waitForWindow(SingleDirectoryFileChooser.class, null), "Cancel");
		SISTestSupport.press(fields, "Export");
		assertEquals("Completed to `" + file + "'.", SISTestSupport.answerMessage("OK"));

		// Read back through read, which ends each line with a newline, so splitting gives one
		// header line plus one line per student.
		String[] lines = read(file).split("\n");
		assertEquals("Student ID\tLast Name", lines[0]);
		assertEquals(count() + 1, lines.length);
		assertTrue(read(file).indexOf("\nS1\tAdams\n") > 0, read(file));
	}

	@Test
	void exportDataAndImagesWithSavedAndOpenedOptionsWritesDataAndRenamedImages() throws Exception
	{
		// S3 gets a photo name, and the red 60 by 80 JPEG is written under that name in photos, so
		// the export has one image to copy and rename.
		update("UPDATE STUDENTS SET PHOTO = 'export-kid.jpg' WHERE ID = 'S3'");
		File photo = new File("photos", "export-kid.jpg");
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 60, 80);
		ImageIO.write(image, "jpg", photo);
		File dir = new File("exported").getAbsoluteFile();
		// Removed with its subfolders, so each file the export writes and the test checks is new
		// from this run.
		delete(dir);
		File options = new File("listings", "kids.dat");
		options.delete();

		// the options are set and saved
		ExportDataImagesDialog dialog = (ExportDataImagesDialog) pressTool("Export Data and Images", ExportDataImagesDialog.class);
		insertFields(dialog, new String[] {"Student ID", "Photo"});
		// Text field order assumed by the indexes: 0 data folder, 1 image folder, 2 data file
		// name, 3 and 4 image size, 5 rename prefix.
		setText(dialog, 0, dir.getPath());
		setText(dialog, 2, "kids.txt");
		final JComboBox[] combos = combos(dialog);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// First combo box chooses the image format, the second the field used to rename
				// images; together with the prefix kid- they give images/kid-S3.png.
				combos[0].setSelectedItem("PNG");
				combos[1].setSelectedItem("Student ID");
			}
		});
		click(dialog, "Tab");
		click(dialog, "Black and White");
		click(dialog, "Rename Images:");
		click(dialog, "Separate Image Dir");
		setText(dialog, 1, new File(dir, "images").getPath());
		setText(dialog, 3, "30");
		setText(dialog, 4, "30");
		setText(dialog, 5, "kid-");
		SISTestSupport.press(dialog, "Save");
		// Saving asks for a name in the program's file list; waitFor then confirms that
		// listings/kids.dat was written.
		chooseInList("kids.dat");
		waitFor(options);

		// a new export is blank until the saved options are opened again
		SISTestSupport.press(dialog, "New");
		// Time for New to clear the fields before the first one, the data folder, is checked for
		// emptiness.
		Thread.sleep(500);
		assertEquals("", ((JTextField) SISTestSupport.findAll(dialog, JTextField.class)[0]).getText());
		SISTestSupport.press(dialog, "Open");
		// Opening kids.dat has to bring back every option, because the export below runs on the
		// reopened options and not on the typed ones.
		chooseInList("kids.dat");
		Thread.sleep(500);
		// and an Open cancelled keeps them
		SISTestSupport.press(dialog, "Open");
		SISTestSupport.press((SingleDirectoryFileChooser) SISTestSupport.waitForWindow(SingleDirectoryFileChooser.class, null), "Cancel");
		SISTestSupport.press(dialog, "Export");
		assertEquals("Completed to `" + new File(dir, "kids.txt") + "'.", SISTestSupport.answerMessage("OK"));

		// Header plus newline is 10 + 1 + 5 + 1 = 17 characters, so substring(0, 17) is exactly
		// the header line.
		assertEquals("Student ID\tPhoto\n", read(new File(dir, "kids.txt")).substring(0, 17));
		assertTrue(read(new File(dir, "kids.txt")).indexOf("\nS3\texport-kid.jpg\n") > 0);
		BufferedImage exported = ImageIO.read(new File(dir, "images/kid-S3.png"));
		// The 60 by 80 photo scaled to a height of 30 is 60 × 30 / 80 = 22.5 wide, checked as 23
		// by 30.
		assertEquals(23 + "x" + 30, exported.getWidth() + "x" + exported.getHeight());
		Color pixel = new Color(exported.getRGB(10, 10));
		// Black and White turns the red photo grey, so red, green and blue of a pixel must be
		// equal.
		assertTrue(pixel.getRed() == pixel.getGreen() && pixel.getGreen() == pixel.getBlue(), pixel.toString());
	}

	@Test
	void restoreBringsBackTheStudentsOfTheBackup() throws Exception
	{
		// A CLASSES row is changed too, so the snapshot shows that backup and restore keep the
		// class values as well as the student ones.
		update("UPDATE CLASSES SET ROOM_0 = 'R1', SUBJECT_9 = 'Art' WHERE IDENT = (SELECT IDENT FROM STUDENTS WHERE ID = 'S1')");
		String backedUp = snapshot();
		File file = new File("backup.sbk").getAbsoluteFile();
		file.delete();

		pressTool("Backup");
		chooseFile(file);
		assertEquals("Completed to `" + file + "'.", SISTestSupport.answerMessage("OK"));
		// After the backup completes, an Auto-Backup window appears and is dismissed with OK.
		SISTestSupport.press((Container) SISTestSupport.waitForWindow(JDialog.class, "Auto-Backup"), "OK");

		// Both changes come after the backup, so the restore has to undo a deleted student and a
		// changed custom value for the snapshots to match.
		update("DELETE FROM STUDENTS WHERE ID = 'S3'");
		update("UPDATE CUSTOMS SET CUSTOM_0 = 'changed'");
		pressTool("Restore");
		chooseFile(file);
		assertEquals("Are you sure you want to restore the database?", SISTestSupport.answerMessage("Yes"));
		assertEquals("Restore Completed from `" + file + "'.", SISTestSupport.answerMessage("OK"));

		assertEquals(backedUp, snapshot());
	}

	@Test
	void updateByIdRenamesTheMatchedPhotoAndAppendsTheStudentNotFound() throws Exception
	{
		new File("update").mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File("update", "amy2.jpg"));
		File file = new File("update", "Students.txt").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// The update file starts with three marker lines before the student rows; the cut-short
		// test below uses the same three lines.
		out.write("~|lab|~\n~|school|~\n~|copyright|~\n".getBytes());
		// Comma-separated rows whose columns land, among others, in CITY, TEACHER, GRADE, the
		// first custom field and, last, the photo name; Gus's Peoria, Smith, 5 and g0 are checked
		// below.
		out.write(("Amy,Adams,S1,1 Oak St,Springfield,IL,62701,Mom A,555-0001,Dad A,555-1001,F,1/1/1995,Jones,4,10,1,A,2008,,,,,,,,amy2.jpg\n"
			+ "Gus,Green,S8,8 Elm St,Peoria,IL,61602,Mom G,555-0008,Dad G,555-1008,M,8/8/1995,Smith,5,12,2,B,2007,g0,,,,,,,gus.jpg\n").getBytes());
		out.close();
		// Removed first, so the existence check at the end proves this run copied and renamed the
		// photo.
		new File("photos", "amy2_u.jpg").delete();
		int before = count();

		pressTool("Update");
		chooseFile(file);
		assertEquals("Choose comparison function:", SISTestSupport.answerMessage("ID"));
		assertEquals("Append any new students that are found?", SISTestSupport.answerMessage("Yes"));
		// The typed suffix goes before the photo's extension: amy2.jpg becomes amy2_u.jpg and
		// gus.jpg becomes gus_u.jpg, as checked below.
		typeAnswer("_u");
		assertEquals("Updated 1 records.\nAppended 1 records.", SISTestSupport.answerMessage("OK"));
		// and its progress window is gone for good, also with the main window shown again
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			Component[] labels = windows[i].isShowing() ? SISTestSupport.findAll(windows[i], JLabel.class) : new Component[0];
			for (int j = 0; j < labels.length; j++)
				assertTrue(!("Updating from '" + file + "'").equals(((JLabel) labels[j]).getText()), "progress window left showing");
		}

		assertEquals(before + 1, count());
		// S1 matched by ID is updated in place with the renamed photo, and S8 was not found, so it
		// is appended; the count therefore grows by one.
		assertEquals("Amy Adams S1 amy2_u.jpg|Gus Green S8 gus_u.jpg|", students("ID IN ('S1','S8')", "PHOTO"));
		assertEquals("Peoria Smith 5 g0", value("SELECT CITY || ' ' || TEACHER || ' ' || GRADE || ' ' || CUSTOM_0"
			+ " FROM STUDENTS, CUSTOMS WHERE STUDENTS.IDENT = CUSTOMS.IDENT AND ID = 'S8'"));
		assertTrue(new File("photos", "amy2_u.jpg").exists());
	}

	@Test
	void updateSaysWhenItsFileIsMissingOrARowIsCutShort() throws Exception
	{
		File missing = new File("missing.txt").getAbsoluteFile();
		missing.delete();
		pressTool("Update");
		chooseFile(missing);
		// A file that does not exist is reported as its path followed by " is bad", and no further
		// questions follow.
		assertEquals(missing + " is bad", SISTestSupport.answerMessage("OK"));

		// a student line without its photo and the other columns: the update stops and says so
		File file = write("cut.txt", "~|lab|~\n~|school|~\n~|copyright|~\nAmy,Adams,S1\n");
		pressTool("Update");
		chooseFile(file);
		assertEquals("Choose comparison function:", SISTestSupport.answerMessage("ID"));
		// No append here, and the typed suffix is _c; the short row still has to end in a message
		// starting "Error updating: ".
		assertEquals("Append any new students that are found?", SISTestSupport.answerMessage("No"));
		typeAnswer("_c");
		assertTrue(SISTestSupport.answerMessage("OK").startsWith("Error updating: "));
		// After the failed update the main window has to be shown again.
		assertTrue(sClient.isShowing());
	}

	@Test
	void compactDatabaseKeepsTheStudentsAndTheProgramWorkingOnIt() throws Exception
	{
		int before = count();

		pressTool("Compact Database");
		assertTrue(SISTestSupport.answerMessage("Yes").startsWith("Are you sure you want to compact the database?"));
		assertEquals("The main screen will reappear when the the database has been compacted.  Click OK to continue.", SISTestSupport.answerMessage("OK"));
		// Compacting hides the main window; the wait lasts until it reappears or about ten seconds
		// pass.
		for (int tries = 0; tries < 100 && !sClient.isShowing(); tries++)
			Thread.sleep(100);

		assertTrue(sClient.isShowing());
		assertEquals(before, count());
		// The client's own session has to list as many identities as the table holds, so the
		// program keeps working on the compacted database.
		assertEquals(before, sClient.getSession().getStudentManager().getIdentities(sClient.getSession().getIdentity()).size());
	}

	@Test
	void recentChangesShowsTheChangesFile() throws Exception
	{
		new File("support").mkdirs();
		// Recent Changes shows support/changes.txt, and its text area must hold the file's text
		// exactly.
		write("support/changes.txt", "1.1: Export Tagged\n1.0: first\n");

		ChangesDialog dialog = (ChangesDialog) pressTool("Recent Changes", ChangesDialog.class);
		assertEquals("1.1: Export Tagged\n1.0: first\n", ((JTextArea) SISTestSupport.find(dialog, JTextArea.class, null)).getText());
		SISTestSupport.press(dialog, "OK");
		for (int tries = 0; tries < 50 && dialog.isShowing(); tries++)
			Thread.sleep(100);
		assertTrue(!dialog.isShowing());
	}

	@Test
	void databaseLocationOpensFromSetupOnTheSettingsOfSisIni() throws Exception
	{
		SetupDialog setup = (SetupDialog) pressTool("Setup", SetupDialog.class);
		SISTestSupport.press(setup, "Database Location");
		DatabaseConnectionDialog dialog = (DatabaseConnectionDialog) SISTestSupport.waitForWindow(DatabaseConnectionDialog.class, null);
		// Opened from Setup, the dialog has to reflect the client settings the test folder holds:
		// Single-User Mode and host localhost.
		assertTrue(((AbstractButton) SISTestSupport.find(dialog, AbstractButton.class, "Single-User Mode")).isSelected());
		assertEquals("localhost", ((JTextField) SISTestSupport.find(dialog, JTextField.class, null)).getText());
		SISTestSupport.press(dialog, "Cancel");
		for (int tries = 0; tries < 50 && dialog.isShowing(); tries++)
			Thread.sleep(100);
		SISTestSupport.press(setup, "Close");
		for (int tries = 0; tries < 50 && setup.isShowing(); tries++)
			Thread.sleep(100);
		assertTrue(!dialog.isShowing() && !setup.isShowing());
	}

	@Test
	void exportTaggedWritesTheChosenFieldsOfTheQueriedStudentsTabDelimited() throws Exception
	{
		// Values set for S2 in the first custom field and in the first and last class columns,
		// which appear at ben[2], ben[3] and ben[42] below.
		update("UPDATE CUSTOMS SET CUSTOM_0 = 'q0' WHERE IDENT = (SELECT IDENT FROM STUDENTS WHERE ID = 'S2')");
		update("UPDATE CLASSES SET ROOM_0 = 'R2', SUBJECT_9 = 'Gym' WHERE IDENT = (SELECT IDENT FROM STUDENTS WHERE ID = 'S2')");
		File file = new File("tagged-export.txt").getAbsoluteFile();
		file.delete();

		Query query = openQuery();
		SISTestSupport.press(query, "Export Tagged");
		assertEquals("What type of file is this?", SISTestSupport.answerMessage("Tab Delimited"));
		chooseFile(file);
		StudentListingsDialog fields = (StudentListingsDialog) SISTestSupport.waitForWindow(StudentListingsDialog.class, null);
		// name 36 is the first custom field (35 is the CUSTOMS table's IDENT)
		insertFields(fields, new String[] {"Student ID", "Last Name", sServer.getFieldNames()[36], "Classes"});
		SISTestSupport.press(fields, "Export");
		assertEquals("Completed to `" + file + "'.", SISTestSupport.answerMessage("OK"));
		SISTestSupport.press(query, "Close");

		String text = read(file);
		assertEquals(count() + 1, text.split("\n").length);
		assertTrue(text.startsWith("Student ID\tLast Name\t" + sServer.getFieldNames()[36] + "\t Class Room 1\t Class Period 1\t"), text);
		String[] ben = text.substring(text.indexOf("\nS2\t") + 1).split("\n")[0].split("\t", -1);
		// The three single fields plus the 40 columns that "Classes" expands to; split with -1
		// keeps empty trailing values, so the count stays 43.
		assertEquals(3 + 40, ben.length);
		assertEquals("S2 Brown q0 R2 Gym", ben[0] + " " + ben[1] + " " + ben[2] + " " + ben[3] + " " + ben[42]);
	}

	@Test
	void replaceSetsTheFieldOfEveryTaggedStudent() throws Exception
	{
		Query query = openQuery();
		// the question closed with the window's close button replaces nothing
		SISTestSupport.press(query, "Replace");
		final ReplaceDialog closed = (ReplaceDialog) SISTestSupport.waitForWindow(ReplaceDialog.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JList) SISTestSupport.find(closed, JList.class, null)).setSelectedValue(Field.cCUSTOM_2, true);
				((JTextField) SISTestSupport.find(closed, JTextField.class, null)).setText("closed");
			}
		});
		SISTestSupport.press(closed, "Ok");
		// This first question is closed with the window's close button instead of answered; the
		// second Replace below is then run on a fresh dialog.
		closeMessage();

		SISTestSupport.press(query, "Replace");
		final ReplaceDialog dialog = (ReplaceDialog) SISTestSupport.waitForWindow(ReplaceDialog.class, null);
		// Ok with no field chosen yet leaves the dialog open, with nothing to replace
		SISTestSupport.press(dialog, "Ok");
		// An empty task run and waited for on the event thread, so Ok's handling has finished
		// before the dialog is checked.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		// With no field selected, Ok leaves the dialog showing and reports it as cancelled.
		assertTrue(dialog.isShowing() && dialog.wasCanceled());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JList) SISTestSupport.find(dialog, JList.class, null)).setSelectedValue(Field.cCUSTOM_2, true);
				((JTextField) SISTestSupport.find(dialog, JTextField.class, null)).setText("room 9");
			}
		});
		SISTestSupport.press(dialog, "Ok");
		// openQuery tagged every student, so the number offered for replacement equals the table's
		// count.
		assertEquals("Ok to replace " + count() + " student fields?", SISTestSupport.answerMessage("Yes"));
		assertEquals("The " + Field.cCUSTOM_2.getName() + " field of " + count() + " records was replaced with \"room 9\"", SISTestSupport.answerMessage("OK"));
		SISTestSupport.press((Query) SISTestSupport.waitForWindow(Query.class, null), "Close");

		// Checked in the database: no CUSTOMS row may keep a CUSTOM_2 other than "room 9".
		assertEquals("0", value("SELECT COUNT(*) FROM CUSTOMS WHERE CUSTOM_2 <> 'room 9'"));
	}

	/** Queries all students from the main window: the Query window shows them all tagged. */
	private static Query openQuery() throws Exception
	{
		SISTestSupport.press(sClient, "Query");
		// A pause between opening Query and pressing Submit.
		Thread.sleep(500);
		SISTestSupport.press(sClient, "Submit");
		Query query = (Query) SISTestSupport.waitForWindow(Query.class, null);
		// Waits up to about ten seconds until the tagged students match the table's count, then
		// asserts it.
		for (int tries = 0; tries < 100 && query.getTaggedStudents().size() != count(); tries++)
			Thread.sleep(100);
		assertEquals(count(), query.getTaggedStudents().size());
		return query;
	}

	/** Shows the Tools popup and presses the tool's button. */
	private static void pressTool(String pButton) throws Exception
	{
		// Jobs such as Compact Database hide the main window; its Tools button is pressed only
		// once it shows again.
		for (int tries = 0; tries < 100 && !sClient.isShowing(); tries++)
			Thread.sleep(100);
		SISTestSupport.press(sClient, "Tools");
		SISTestSupport.press(sTools, pButton);
	}

	/** Presses the tool's button and waits for the window of this class it opens. */
	private static Window pressTool(String pButton, Class pWindow) throws Exception
	{
		pressTool(pButton);
		return SISTestSupport.waitForWindow(pWindow, null);
	}

	/** Opens the Import dialog and the delimited file in it. */
	private static ImportDialog openImport(File pFile, int pRows) throws Exception
	{
		ImportDialog dialog = (ImportDialog) pressTool("Import Data", ImportDialog.class);
		SISTestSupport.press(dialog, "Open");
		chooseFile(pFile);
		// The file-type answer follows the extension: .csv is comma-delimited, anything else
		// tab-delimited.
		assertEquals("What type of file is this?", SISTestSupport.answerMessage(pFile.getName().endsWith(".csv") ? "Comma Delimited" : "Tab Delimited"));
		JTable table = (JTable) SISTestSupport.find(dialog, JTable.class, null);
		// Waits until the preview table has one row per line of the file.
		for (int tries = 0; tries < 100 && table.getRowCount() != pRows; tries++)
			Thread.sleep(100);
		assertEquals(pRows, table.getRowCount());
		return dialog;
	}

	/** Waits for the file dialog and chooses this file in it, as a user does. */
	private static void chooseFile(final File pFile) throws Exception
	{
		final FileDialog dialog = (FileDialog) SISTestSupport.waitForWindow(FileDialog.class, null);
		// Queued without waiting; the file dialog is filled and hidden on the event thread, and
		// the test's next step waits for whatever that choice opens.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The directory is given with a trailing separator and the name apart, as
				// FileDialog keeps them.
				dialog.setDirectory(pFile.getAbsoluteFile().getParent() + File.separator);
				dialog.setFile(pFile.getName());
				dialog.setVisible(false);
			}
		});
	}

	/** Waits for the program's file list dialog, types the name and presses Ok. */
	private static void chooseInList(final String pName) throws Exception
	{
		final SingleDirectoryFileChooser chooser = (SingleDirectoryFileChooser) SISTestSupport.waitForWindow(SingleDirectoryFileChooser.class, null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextField) SISTestSupport.find(chooser, JTextField.class, null)).setText(pName);
			}
		});
		SISTestSupport.press(chooser, "Ok");
	}

	/** Waits for a message box and closes it with the window's close button. */
	private static void closeMessage() throws Exception
	{
		for (int tries = 0; tries < 200; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof JDialog && windows[i].isShowing() && SISTestSupport.findAll((JDialog) windows[i], JOptionPane.class).length > 0)
				{
					final Window box = windows[i];
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
						}
					});
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	/** Waits for a message box that asks for text, types it and presses OK. */
	private static void typeAnswer(final String pText) throws Exception
	{
		final JDialog dialog = (JDialog) SISTestSupport.waitForWindow(JDialog.class, "Input");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextField) SISTestSupport.find(dialog, JTextField.class, null)).setText(pText);
			}
		});
		SISTestSupport.answerMessage("OK");
	}

	/** Clicks the column's header and chooses the field in the header's list. */
	private static void mapColumn(JTable pTable, final int pColumn, final Field pField) throws Exception
	{
		final JTableHeader header = pTable.getTableHeader();
		// Header cells are edited through this column's own header editor, whose component is a
		// combo box of fields.
		final EditableHeaderTableColumn column = (EditableHeaderTableColumn) pTable.getColumnModel().getColumn(pColumn);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Rectangle cell = header.getHeaderRect(pColumn);
				// A mouse press at the middle of the header cell starts editing it, so the
				// editor's combo box is the live one when the field is set.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false));
				((JComboBox) ((DefaultCellEditor) column.getHeaderEditor()).getComponent()).setSelectedItem(pField);
			}
		});
		// Confirms the header now holds the field, so the import will put that column into it.
		assertEquals(pField, column.getHeaderValue());
	}

	/** Moves the fields with these names from the dialog's first list to its second, in order. */
	private static void insertFields(final Container pDialog, final String[] pNames) throws Exception
	{
		// The first list in the dialog holds the fields not yet chosen; each name is selected
		// there and moved with Insert >, so the chosen list keeps the order of pNames.
		final JList remaining = (JList) SISTestSupport.findAll(pDialog, JList.class)[0];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int n = 0; n < pNames.length; n++)
				{
					ListModel model = remaining.getModel();
					// A name that is not in the list selects nothing new, so Insert > then moves
					// whatever was selected before.
					for (int i = 0; i < model.getSize(); i++)
						if (pNames[n].equals(String.valueOf(model.getElementAt(i))))
							remaining.setSelectedIndex(i);
					((AbstractButton) SISTestSupport.find(pDialog, AbstractButton.class, "Insert >")).doClick();
				}
			}
		});
	}

	/** Types into the dialog's text field number pIndex. */
	private static void setText(final Container pDialog, final int pIndex, final String pText) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextField) SISTestSupport.findAll(pDialog, JTextField.class)[pIndex]).setText(pText);
			}
		});
	}

	private static JComboBox[] combos(Container pDialog)
	{
		Component[] found = SISTestSupport.findAll(pDialog, JComboBox.class);
		JComboBox[] combos = new JComboBox[found.length];
		// Copied into a typed array so callers can set items without casting each component.
		System.arraycopy(found, 0, combos, 0, found.length);
		return combos;
	}

	private static void click(final Container pDialog, final String pButton) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((AbstractButton) SISTestSupport.find(pDialog, AbstractButton.class, pButton)).doClick();
			}
		});
	}

	private static void waitFor(File pFile) throws Exception
	{
		for (int tries = 0; tries < 100 && !pFile.exists(); tries++)
			Thread.sleep(100);
		assertTrue(pFile.exists(), pFile.toString());
	}

	private static File write(String pName, String pText) throws Exception
	{
		File file = new File(pName).getAbsoluteFile();
		FileWriter writer = new FileWriter(file);
		writer.write(pText);
		writer.close();
		return file;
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

	private static void delete(File pFile)
	{
		// Children are deleted first, because File.delete does not remove a directory that still
		// has entries; listFiles gives null for a plain file, which ends the recursion.
		File[] files = pFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		pFile.delete();
	}

	private static int count() throws Exception
	{
		ResultSet rs = query("SELECT COUNT(*) FROM STUDENTS");
		rs.next();
		return rs.getInt(1);
	}

	/** "FIRST LAST ID COLUMN|" of the students that match, by ID. */
	private static String students(String pWhere, String pColumn) throws Exception
	{
		// Without a column, '' is selected in its place, so every row still has four values.
		ResultSet rs = query("SELECT FIRST, LAST, ID" + (pColumn.length() > 0 ? ", " + pColumn : ", ''")
			+ " FROM STUDENTS WHERE " + pWhere + " ORDER BY ID");
		StringBuffer found = new StringBuffer();
		while (rs.next())
			found.append(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + "|");
		return found.toString();
	}

	/** Every value of every student (but the identities, stamps and versions), by ID. */
	private static String snapshot() throws Exception
	{
		// The three tables joined on IDENT, ordered by ID, so two snapshots of the same data come
		// out in the same order.
		ResultSet rs = query("SELECT * FROM STUDENTS, CUSTOMS, CLASSES WHERE STUDENTS.IDENT = CUSTOMS.IDENT"
			+ " AND STUDENTS.IDENT = CLASSES.IDENT ORDER BY ID");
		StringBuffer found = new StringBuffer();
		while (rs.next())
		{
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				String column = rs.getMetaData().getColumnName(i);
				// Identity, stamp and version columns are left out, so the comparison covers only
				// the students' values.
				if (!column.equals("IDENT") && !column.equals("STAMP") && !column.equals("VERSION"))
					found.append(column + "=" + rs.getString(i) + ",");
			}
			found.append('\n');
		}
		return found.toString();
	}

	private static String value(String pQuery) throws Exception
	{
		ResultSet rs = query(pQuery);
		rs.next();
		return rs.getString(1);
	}

	private static void update(String pStatement) throws Exception
	{
		// In-process HSQLDB URL naming the students database in the working folder; the setup and
		// checks go straight to the data without going through the client.
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:students", "sa", "");
		connection.createStatement().executeUpdate(pStatement);
	}

	private static ResultSet query(String pQuery) throws Exception
	{
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:students", "sa", "");
		return connection.createStatement().executeQuery(pQuery);
	}
}
