/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which left Java with
 * Java 8 and no registry serves: a JDBC driver for the program's Access URL
 * "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=FILE;..." that opens FILE with
 * UCanAccess ("jdbc:ucanaccess://FILE"). As with ODBC, the file is let go when its last
 * connection closes (immediatelyReleaseResources), so that it may be copied over or deleted.
 * UCanAccess needs HSQLDB 2.x, the program HSQLDB 1.8 (same packages), so UCanAccess is not on
 * the program's class path: it is loaded by a class loader of its own from the jars in the
 * folder named by the system property sis.ucanaccess.dir; by default the folder "ucanaccess"
 * beside the folder or jar this class comes from (target/classes -> target/ucanaccess, which
 * the build fills).
 */
package sun.jdbc.odbc;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver
{
	/** the system property naming the folder of the UCanAccess jars */
	public static final String cUCANACCESS_DIR_PROPERTY = "sis.ucanaccess.dir";

	private static final String cPREFIX = "jdbc:odbc:";
	private static final String cUCANACCESS_DRIVER = "net.ucanaccess.jdbc.UcanaccessDriver";

	private static Driver sUcanaccess = null;

	static
	{
		try
		{
			DriverManager.registerDriver(new JdbcOdbcDriver());
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean acceptsURL(String pURL)
	{
		return pURL != null && pURL.startsWith(cPREFIX);
	}

	public Connection connect(String pURL, Properties pInfo) throws SQLException
	{
		if (!acceptsURL(pURL))
			return null;

		// the database file: the DBQ attribute
		String file = null;
		StringTokenizer attributes = new StringTokenizer(pURL.substring(cPREFIX.length()), ";");
		while (attributes.hasMoreTokens())
		{
			String attribute = attributes.nextToken().trim();
			if (attribute.toUpperCase().startsWith("DBQ="))
				file = attribute.substring(4).trim();
		}
		if (file == null)
			throw new SQLException("No Access database file (DBQ=...) in " + pURL);

		Driver ucanaccess = getUcanaccess();
		return ucanaccess.connect("jdbc:ucanaccess://" + file + ";immediatelyReleaseResources=true", pInfo);
	}

	/** The UCanAccess driver, loaded once from the UCanAccess folder. */
	private static synchronized Driver getUcanaccess() throws SQLException
	{
		if (sUcanaccess != null)
			return sUcanaccess;

		File folder;
		String property = System.getProperty(cUCANACCESS_DIR_PROPERTY);
		if (property != null)
		{
			folder = new File(property);
		}
		else
		{
			try
			{
				File code = new File(JdbcOdbcDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				folder = new File(code.getParentFile(), "ucanaccess");
			}
			catch (Exception e)
			{
				throw new SQLException("Cannot find the UCanAccess folder: " + e);
			}
		}

		File[] jars = folder.listFiles();
		if (jars == null || jars.length == 0)
			throw new SQLException("No UCanAccess jars in " + folder + " (set " + cUCANACCESS_DIR_PROPERTY + ")");
		try
		{
			URL[] urls = new URL[jars.length];
			for (int i = 0; i < jars.length; i++)
				urls[i] = jars[i].toURI().toURL();
			ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
			sUcanaccess = (Driver)Class.forName(cUCANACCESS_DRIVER, true, loader).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new SQLException("Cannot load UCanAccess from " + folder + ": " + e);
		}
		return sUcanaccess;
	}

	public DriverPropertyInfo[] getPropertyInfo(String pURL, Properties pInfo)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
