/*
 * Tests a command that writes the students database as XML and reads it back, running it as a
 * separate Java process in the working folder. makeTheDatabase sets up a folder with three
 * students through SISTestSupport, starts the server and calls finalize on what it returns, then
 * closes HSQLDB through sql so the child process can open the database files. Each test drives the
 * command through run, checking what it prints and that it exits with status 0, and uses sql to
 * change and snapshot tables. Every sql call ends with SHUTDOWN, so the database is closed
 * whenever the command runs. Both tests share that database and the working folder.
 */
package com.zalnoto.sis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DatabaseTransfer run as its command (in a JVM of its own, in the working folder) on the
 * students database the program made there.
 */
class DatabaseTransferTest
{
	@BeforeAll
	static void makeTheDatabase() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.startServer().finalize();
		// An empty statement list runs nothing but the closing SHUTDOWN.
		sql(new String[0]); // shut down here, so that the command can open the database
	}

	@Test
	void dumpWritesTheDatabaseAsXmlAndRestoreReadsItBackIntoAnEmptiedDatabase() throws Exception
	{
		File dump = new File("students.xml");
		// Removes a dump left by an earlier run, because the command refuses to overwrite an
		// existing file.
		dump.delete();
		// The note holds &, < and >, so the dump must escape them, as checked below.
		sql(new String[] {"UPDATE STUDENTS SET NOTES='Jack & Jill <twins>' WHERE FIRST='Amy'"});
		// Snapshot of all four tables, each row as its column values separated by '|', compared
		// again after the restore.
		String before = sql(new String[] {"SELECT * FROM STUDENTS", "SELECT * FROM CUSTOMS", "SELECT * FROM CLASSES", "SELECT * FROM USERS"});

		assertEquals("hey: dumping!\n", run("dump", "students.xml"));
		String xml = read(dump);
		// The dump opens with a Database element, then one element per table, wrapping one element
		// per row under the same name, indented by one and two spaces; the first STUDENTS row has
		// IDENT 0 and FIRST Cara.
		assertTrue(xml.startsWith("<Database>\n<STUDENTS>\n <STUDENTS>\n  <IDENT>0</IDENT>\n  <FIRST>Cara</FIRST>\n"), xml);
		assertTrue(xml.indexOf("<USERNAME>sis</USERNAME>") > 0, xml);
		assertTrue(xml.indexOf("<NOTES>Jack &amp; Jill &lt;twins&gt;</NOTES>") > 0, xml);

		// Every table is emptied, so the restore must rebuild all rows rather than find them still
		// there.
		sql(new String[] {"DELETE FROM STUDENTS", "DELETE FROM CUSTOMS", "DELETE FROM CLASSES", "DELETE FROM USERS"});
		assertEquals("", sql(new String[] {"SELECT * FROM STUDENTS", "SELECT * FROM USERS"}));
		assertEquals("hey: restoring!\n", run("restore", "students.xml"));

		// Matches only if the restore puts back every row and column value in the order the
		// queries return them.
		assertEquals(before, sql(new String[] {"SELECT * FROM STUDENTS", "SELECT * FROM CUSTOMS", "SELECT * FROM CLASSES", "SELECT * FROM USERS"}));
	}

	@Test
	void aDumpOverAnExistingFileAndARestoreOfAMissingFileAreRefused() throws Exception
	{
		File dump = new File("old.xml");
		FileWriter writer = new FileWriter(dump);
		writer.write("old");
		writer.close();
		new File("missing.xml").delete();

		assertEquals("error: refusing to overwrite existing dump file!\n", run("dump", "old.xml"));
		// The refused dump leaves the old content untouched; read adds the trailing newline.
		assertEquals("old\n", read(dump));
		assertEquals("error: missing restore file!\n", run("restore", "missing.xml"));
		// The refused restore does not create the file it was given.
		assertFalse(new File("missing.xml").exists());
	}

	/** Runs DatabaseTransfer with these arguments in the working folder and returns what it prints. */
	private static String run(String pCommand, String pFile) throws Exception
	{
		// Starts the same java as the test, using the class path Surefire passes in
		// surefire.test.class.path and falling back to java.class.path outside Surefire; the child
		// runs DatabaseTransfer with the command and file name.
		Process process = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
			DatabaseTransfer.class.getName(), pCommand, pFile}).redirectErrorStream(true).start();
		// With redirectErrorStream, error output arrives on this stream too, and it is read to the
		// end before waitFor.
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuffer printed = new StringBuffer();
		for (String line = output.readLine(); line != null; line = output.readLine())
			printed.append(line).append('\n');
		// A nonzero exit fails the test and shows what the child printed, so even the refusals
		// must exit with 0.
		assertEquals(0, process.waitFor(), printed.toString());
		return printed.toString();
	}

	/** Runs the statements on the students database, returns the rows the queries give, and shuts the database down. */
	private static String sql(String[] pStatements) throws Exception
	{
		// Loads the HSQLDB driver class so that DriverManager can find it.
		Class.forName("org.hsqldb.jdbcDriver");
		// The URL opens the file database named students in the working folder, which is the same
		// one the command opens.
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:students", "sa", "");
		Statement statement = connection.createStatement();
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < pStatements.length; i++)
		{
			// Any statement not starting with SELECT, checked case-sensitively, runs as an update.
			if (!pStatements[i].startsWith("SELECT"))
			{
				statement.executeUpdate(pStatements[i]);
				continue;
			}
			ResultSet rs = statement.executeQuery(pStatements[i]);
			while (rs.next())
			{
				// Each column value is followed by '|', and a newline ends the row; a null column
				// appends "null".
				for (int column = 1; column <= rs.getMetaData().getColumnCount(); column++)
					rows.append(rs.getString(column)).append('|');
				rows.append('\n');
			}
		}
		// SHUTDOWN closes the database and its files, so the next connection or process opens what
		// was written.
		statement.execute("SHUTDOWN");
		return rows.toString();
	}

	/**
	 * Returns the file's lines, each ended by '\n', whatever line ending the file used.
	 */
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
