/*
 * Holds a database mode and server name, turns them into an HSQLDB JDBC URI, and keeps both in the
 * Global section of sis.ini. saveOptions writes the built URI and the mode. loadOptions reads the
 * mode and then recovers only the server name from the stored URI, so the two calls round-trip
 * mode and server name. The same class also starts an in-process HSQLDB server for the students
 * database, stops one on localhost with SHUTDOWN, and probes whether the current URI can be
 * opened.
 */
package com.zalnoto.sis.server;

import com.zalnoto.io.INIFile;
import com.zalnoto.util.GlobalProperties;

import java.io.IOException;

import org.hsqldb.Server;
import org.hsqldb.ServerConstants;

import javax.swing.JOptionPane;

public class DatabaseConnectionOptions
{

	public static String cDbLocalMode = "local";
	public static String cDbClientMode = "client";
	public static String cDbServerMode = "server";
	public static final String cDefaultDbMode = cDbLocalMode;

	public static final String cDefaultURI = "jdbc:hsqldb:students";
	public static final String cIniFilename = "sis.ini";
	public static final String cIniSection = "Global";
	public static final String cIniUri = "DatabaseURI";
	public static final String cIniMode = "DatabaseMode";

	public String mDbMode;
	public String mDbServerName;

	public DatabaseConnectionOptions()
	{
		this(cDefaultDbMode, "localhost");
	}

	public DatabaseConnectionOptions(String dbMode, String serverName)
	{
		init(dbMode, serverName);
	}

	public void init()
	{
		init(cDefaultDbMode, "localhost");
	}

	public void init(String dbMode, String serverName)
	{
		mDbMode = dbMode;
		mDbServerName = serverName;
	}

	public boolean equals(DatabaseConnectionOptions obj)
	{
		return mDbMode.equals(obj.mDbMode) && mDbServerName.equals(obj.mDbServerName);
	}

	public String getUri()
	{
		String serverString = "";
		if (cDbServerMode.equals(mDbMode))
			serverString = "hsql://localhost/";
		else if (cDbClientMode.equals(mDbMode))
			serverString = "hsql://" + mDbServerName + "/";
		return "jdbc:hsqldb:" + serverString + "students";
	}

	public void setUri(String uri)
	{
		int server_start = uri.indexOf("hsql://");
		int server_end = uri.lastIndexOf("students");

		// If we can't be certain of the server parameter, then we won't bother.
		if (server_start == -1 || server_end == -1)
			return;

		mDbServerName = uri.substring(server_start + "hsql://".length(), server_end - 1);
	}

	public void saveOptions()
	{
		// Read sis.ini, if there is
		INIFile inf = readIniFile();

		// Set options.
		INIFile.Section section = inf.getSection(cIniSection);
		section.setKey(cIniUri, getUri());
		section.setKey(cIniMode, mDbMode);

		// Write Ini file
		saveIniFile(inf);
	}

	public DatabaseConnectionOptions loadOptions()
	{

		INIFile inif = readIniFile();

		mDbMode = inif.getSection(cIniSection).getKeyValue(cIniMode, cDefaultDbMode);
		setUri(inif.getSection(cIniSection).getKeyValue(cIniUri, cDefaultURI));

		return this;
	}

	public INIFile readIniFile()
	{
		INIFile inif = new INIFile();
		try
		{
			// A missing or unreadable file is ignored, and the empty INIFile makes loadOptions
			// fall back to its defaults.
			inif.open(cIniFilename);
		}
		catch (Exception ioe)
		{
		}
		return inif;
	}

	public void saveIniFile(INIFile inf)
	{
		try
		{
			inf.save(cIniFilename);
		}
		catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties()
					.getMainFrame(), "Error writing settings to " + cIniFilename + "!",
					"Save Options", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void stopServer()
	{
		// Shutting the database down through the server ends the server too.
		try
		{
			// Always targets the server-mode localhost URI, whatever mode and server name this
			// object holds.
			SISDatabase db = new SISDatabase(new DatabaseConnectionOptions(cDbServerMode, "localhost").getUri(), null);
			db.open();
			db.executeNonResultQuery("SHUTDOWN");
		}
		catch (Exception sqle)
		{
			System.out.println("Error stopping database server: " + sqle.toString());
		}
	}

	public void startServer() throws IOException
	{
		Server server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setSilent(true);
		// Keeps the server's shutdown from ending the whole JVM.
		server.setNoSystemExit(true);
		server.setDatabaseName(0, "students");
		server.setDatabasePath(0, "students");
		server.start();
		// A start that does not reach the online state is reported as an IOException carrying the
		// server's error.
		if (server.getState() != ServerConstants.SERVER_STATE_ONLINE)
			throw new IOException("HSQLDB server did not start: " + server.getServerError());
	}

	public boolean isServerRunning()
	{
		// We try to open the database, if we get an error, then there is no server
		// running at the end point for this database.
		try
		{
			System.out.println("Database URI: " + this.getUri());
			SISDatabase db = new SISDatabase(this.getUri(), null);
			db.open();
			db.close();
		}
		catch (Exception sqle)
		{
			System.out.println("Error connecting to database: " + sqle.toString());
			sqle.printStackTrace();
			return false;
		}
		return true;
	}
}
