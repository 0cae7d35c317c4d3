package com.zalnoto.sis.server;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The datastore of a database that an HSQLDB server holds
 * (<code>jdbc:hsqldb:hsql://HOST/students</code>): there are no files to look at,
 * so it is initialized when its STUDENTS table exists.
 */
class ServerDataStore extends AbstractDataStore
{

	public boolean isInitialized()
	{
		try
		{
			// HSQLDB keeps unquoted names in upper case; any row means the table is there.
			ResultSet tables = mConnection.getMetaData().getTables(null, null, "STUDENTS", null);
			if (tables.next())
			{
				System.out.println("Found STUDENTS table, we're initialized... " + mUrl);
				tables.close();
				return true;
			}
			tables.close();
		}
		catch (SQLException e)
		{
			// A metadata failure counts as not initialized.
			e.printStackTrace();
		}
		System.out.println("Missing STUDENTS table, assumed uninitialized...");
		return false;
	}
}
