/*
 * Base for the dump and restore tools: holds one JDBC connection, either handed in or opened on an
 * HSQLDB database by name, and runs queries and column lookups on it.
 */
package com.zalnoto.sis.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DatabaseUser
{
    private Connection mConnection;

    public void useDatabase(Connection pDbcc)
    {
        mConnection = pDbcc;
    }
    
    /**
     * A failure to load the driver or connect is only printed, and the connection keeps whatever
     * value it had before.
     */
    public void openDatabase(String pDatabaseName)
    {
        try
        {
            // @todo: make this externally set
            Class.forName("org.hsqldb.jdbcDriver").newInstance();
    
            // @todo: allow usage of different hostnames / ports here
            mConnection = DriverManager.getConnection("jdbc:hsqldb:" + pDatabaseName, "sa", "");
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    /**
     * Only the result's metadata is read, so the table needs an IDENT column but which rows match
     * doesn't matter; labels come back in SELECT * column order.
     */
    public String[] getFieldNames(String pTable)
        throws SQLException
    {
        ResultSetMetaData aMetaData = getResult("SELECT * FROM " + pTable + " WHERE (IDENT = 0)").getMetaData();
        int               aCount    = aMetaData.getColumnCount();
        String[]          aNames    = new String[aCount];
        
        for (int aCurrent = 0; aCurrent < aCount; ++aCurrent)
        {
            // JDBC columns are numbered from 1, the array from 0.
            aNames[aCurrent] = aMetaData.getColumnLabel(aCurrent + 1);                
        }

        return aNames;        
    }
    
    /**
     * Each call creates a new Statement on the shared connection.
     */
    public ResultSet getResult(String pQuery)
        throws SQLException
    {
        return mConnection.createStatement().executeQuery(pQuery);
    }
}
