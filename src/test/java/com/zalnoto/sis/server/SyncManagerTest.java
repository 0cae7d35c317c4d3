/*
 * Runs the handheld syncs of the Tools panel end to end against a handheld folder inside the
 * working folder, then inspects what they leave. Checks cover files copied there, the Access files
 * they write (read through JDBC-ODBC), and students read back through the client's session. start
 * empties the handheld, gives it a storage card, removes any SIS.mdb, copies the clean database
 * into support and writes a tiny amy.jpg. The tests share one server and client, and answer each
 * sync's dialogs in the order the sync shows them.
 */
package com.zalnoto.sis.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.panels.ToolPanel;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sync with PSIS (Pocket PC and Palm) and Reset PSIS from the Tools popup. The handheld is the
 * folder "handheld" of the working folder, which the stand-ins stubs/bin/SetupPSIS.exe and
 * PalmSis\SyncPalmSis.exe (on the PATH) treat as the device; it has a free storage card.
 */
class SyncManagerTest
{
	private static final File cHandheld = new File("handheld");
	/**
	 * The Pocket PC sync file: the first test edits it through ODBC, and the damage test
	 * overwrites it.
	 */
	private static final File cDeviceFile = new File(cHandheld, "Program Files/Pocket SIS/SIS.cdb");

	private static SISServer sServer;
	private static SISClient sClient;
	private static ToolPanel sTools;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		// Earlier runs may have left a device database and photos, so the handheld is removed
		// completely before its card folder is made.
		deleteAll(cHandheld);
		new File(cHandheld, "Storage Card").mkdirs();
		// Removed so the Pocket PC test can show that its sync does not write SIS.mdb here.
		new File("SIS.mdb").delete();
		new File("support").mkdirs();
		// The reset test compares SIS.mdb byte for byte with this copy.
		Files.copy(new File(System.getProperty("basedir"), "src/main/dist/support/CleanSIS.mdb").toPath(),
			new File("support", "CleanSIS.mdb").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The photo's three bytes are not an image; only whether the file gets copied is checked.
		FileOutputStream photo = new FileOutputStream(new File("photos", "amy.jpg"));
		photo.write(new byte[] {1, 2, 3});
		photo.close();
		sServer = SISTestSupport.startServer();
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
	void aStudentEditedOnThePocketPCComesBackAndAnEditOnBothSidesGoesToTheResolver() throws Exception
	{
		SISTestSupport.press(sTools, "Sync with PSIS (Pocket PC)");
		// After SD Card, the Yes answers the photo question, so amy.jpg must appear under Storage
		// Card/psisphotos.
		SISTestSupport.answerMessage("SD Card");
		SISTestSupport.answerMessage("Yes");
		assertEquals("PSIS Sync Completed", SISTestSupport.answerMessage("OK"));
		assertTrue(new File(cHandheld, "Storage Card/psisphotos/amy.jpg").exists());
		assertFalse(new File("SIS.mdb").exists());

		// on the handheld Amy, Ben and Cara (her teacher) are edited, here Ben too
		Thread.sleep(1500);
		Connection device = open(cDeviceFile);
		Statement statement = device.createStatement();
		// The stamp marks each edited row as changed now; the 1.5 s pause before it puts now after
		// the first sync.
		String stamp = DateFormat.getDateTimeInstance().format(new Date());
		statement.executeUpdate("UPDATE subjects SET First = 'Amelia', Stamp = '" + stamp + "' WHERE (SID = 'S1')");
		statement.executeUpdate("UPDATE subjects SET First = 'Benny', Stamp = '" + stamp + "' WHERE (SID = 'S2')");
		statement.executeUpdate("UPDATE subjects SET Teacher = 'Green', Mother = NULL, Stamp = '" + stamp + "' WHERE (SID = 'S3')");
		// The device's Ident values are passed unchanged below as the identities for the server's
		// student manager.
		Integer amy = ident(statement, "S1");
		Integer ben = ident(statement, "S2");
		Integer cara = ident(statement, "S3");
		// Cara gets two classes at indexes 0 and 1; the second has only a subject, so the empty
		// room, period and teacher come back too.
		statement.executeUpdate("INSERT INTO classes (SubjectId, Index, Room, Period, Teacher, Subject) VALUES (" + cara + ", 0, 'R1', '1', 'Green', 'Math')");
		statement.executeUpdate("INSERT INTO classes (SubjectId, Index, Subject) VALUES (" + cara + ", 1, 'Art')");
		device.close();
		Session session = sClient.getSession();
		// Ben is also edited on the server, so he is the one student changed on both sides.
		Student here = (Student) session.getStudentManager().checkout(ben, session.getIdentity());
		here.setFirst("Benjamin");
		session.getStudentManager().checkin(here, session.getIdentity());

		SISTestSupport.press(sTools, "Sync with PSIS (Pocket PC)");
		SISTestSupport.answerMessage("SD Card");
		// The conflict question is answered No, and then the next question is also answered No;
		// after that, Ben keeps the handheld's Benny.
		assertTrue(SISTestSupport.answerMessage("No").startsWith("Conflicting edits were detected"));
		SISTestSupport.answerMessage("No");
		assertEquals("PSIS Sync Completed", SISTestSupport.answerMessage("OK"));
		assertEquals("Amelia", first(amy));
		assertEquals("Benny", first(ben));
		// Cara's custom fields, which the handheld does not have, stay as they were
		Student back = (Student) session.getStudentManager().get(cara, session.getIdentity());
		assertEquals("Green", back.getTeacher());
		// her classes in their order, and her mother that the handheld emptied
		assertEquals("Math Art ", back.getClasses()[0].getSubject() + " " + back.getClasses()[1].getSubject() + " " + back.getMother());
		// c0 to c6 are the fixture's custom fields, which must survive a sync from a device that
		// has none.
		assertArrayEquals(new String[] {"c0", "c1", "c2", "c3", "c4", "c5", "c6"}, back.getCustomFields());
	}

	@Test
	void thePalmSyncHandsThePhotosAndTheSyncFileToTheHandheldAndWritesTheStudents() throws Exception
	{
		// a school's many photos: the Palm program's line for each fills more than a pipe holds
		for (int i = 0; i < 1200; i++)
			new FileOutputStream(new File("photos", "Elm-Elementary-2008-Grade-4-Room-10-Portrait-" + (10000 + i) + ".jpg")).close();
		SISTestSupport.press(sTools, "Sync with PSIS (Palm)");
		assertEquals("PSIS Sync Completed, Run HotSync On Your Palm", SISTestSupport.answerMessage("OK"));
		// Portrait-11199 is the last of the 1200 files (10000 + 1199), so its arrival shows the
		// whole list went through.
		assertTrue(new File(cHandheld, "Palm/photos/Elm-Elementary-2008-Grade-4-Room-10-Portrait-11199.jpg").exists());
		// The 1200 files are deleted before the remaining checks, so later syncs do not copy them
		// again.
		for (int i = 0; i < 1200; i++)
			new File("photos", "Elm-Elementary-2008-Grade-4-Room-10-Portrait-" + (10000 + i) + ".jpg").delete();
		assertTrue(new File(cHandheld, "Palm/photos/amy.jpg").exists());
		assertTrue(new File(cHandheld, "Palm/SIS.mdb").exists());
		// The Palm sync leaves SIS.mdb in the working folder, and it must hold all three students.
		Connection sync = open(new File("SIS.mdb"));
		ResultSet count = sync.createStatement().executeQuery("SELECT COUNT(Ident) FROM subjects");
		count.next();
		assertEquals(3, count.getInt(1));
		sync.close();
	}

	@Test
	void aPocketPCUnpluggedBeforeTheSyncFileGoesBackIsReported() throws Exception
	{
		SISTestSupport.press(sTools, "Sync with PSIS (Pocket PC)");
		SISTestSupport.answerMessage("SD Card");
		File away = new File("handheld-away");
		// The rename comes after SD Card is answered, so the device disappears in the middle of
		// the sync; finally puts it back for the other tests.
		assertTrue(cHandheld.renameTo(away));
		try
		{
			assertEquals("Would you like to update photos?", SISTestSupport.answerMessage("No"));
			assertEquals("SIS was unable to send the database to your Pocket PC device.", SISTestSupport.answerMessage("OK"));
		}
		finally
		{
			away.renameTo(cHandheld);
		}
	}

	@Test
	void aDamagedSyncFileIsReportedByBothSyncs() throws Exception
	{
		// The device folder may not exist yet, depending on which tests ran before this one.
		cDeviceFile.getParentFile().mkdirs();
		File[] damaged = {cDeviceFile, new File("SIS.mdb")};
		for (int i = 0; i < damaged.length; i++)
		{
			FileOutputStream out = new FileOutputStream(damaged[i]);
			out.write("half a sync file".getBytes());
			out.close();
		}
		SISTestSupport.press(sTools, "Sync with PSIS (Pocket PC)");
		SISTestSupport.answerMessage("SD Card");
		// The Pocket PC sync shows one message; the Palm sync shows two, first for reading the
		// sync file and then for syncing.
		String pocketPC = SISTestSupport.answerMessage("OK");
		SISTestSupport.press(sTools, "Sync with PSIS (Palm)");
		String palmRead = SISTestSupport.answerMessage("OK");
		String palmWrite = SISTestSupport.answerMessage("OK");
		// The damaged files are deleted before the asserts, so a failure does not leave them for
		// the other tests.
		for (int i = 0; i < damaged.length; i++)
			damaged[i].delete();

		// Each message must carry its error prefix and not come from a NullPointerException; the
		// message itself is the failure text.
		assertTrue(pocketPC.startsWith("Error syncing: ") && pocketPC.indexOf("NullPointer") < 0, pocketPC);
		assertTrue(palmRead.startsWith("Error reading sync file: ") && palmRead.indexOf("NullPointer") < 0, palmRead);
		assertTrue(palmWrite.startsWith("Error syncing: ") && palmWrite.indexOf("NullPointer") < 0, palmWrite);
	}

	@Test
	void resetPSISPutsTheEmptySyncFileBack() throws Exception
	{
		FileOutputStream old = new FileOutputStream("SIS.mdb");
		old.write("old".getBytes());
		old.close();
		SISTestSupport.press(sTools, "Reset PSIS");
		byte[] clean = Files.readAllBytes(new File("support", "CleanSIS.mdb").toPath());
		// Reset works apart from this thread, so the test polls up to 10 s for the clean length
		// before comparing the bytes.
		for (int tries = 0; tries < 100 && new File("SIS.mdb").length() != clean.length; tries++)
			Thread.sleep(100);
		assertArrayEquals(clean, Files.readAllBytes(new File("SIS.mdb").toPath()));
	}

	/** The Access file through the program's driver, the ODBC stand-in. */
	private static Connection open(File pFile) throws Exception
	{
		// Loading the bridge driver class makes DriverManager able to open the jdbc:odbc URL
		// below.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		return DriverManager.getConnection("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="
			+ pFile.getAbsolutePath() + ";DriverID=22}", "", "");
	}

	private static Integer ident(Statement pStatement, String pStudentId) throws Exception
	{
		// The student id, such as S1, selects the row; its Ident is the first column of the first
		// row.
		ResultSet result = pStatement.executeQuery("SELECT Ident FROM subjects WHERE (SID = '" + pStudentId + "')");
		result.next();
		return new Integer(result.getInt(1));
	}

	private static String first(Integer pIdent) throws Exception
	{
		Session session = sClient.getSession();
		return ((Student) session.getStudentManager().get(pIdent, session.getIdentity())).getFirst();
	}


	/**
	 * Children are deleted first because File.delete removes only empty directories; listFiles
	 * returns null for plain or missing files, which ends the recursion.
	 */
	private static void deleteAll(File pFile)
	{
		File[] files = pFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteAll(files[i]);
		pFile.delete();
	}
}
