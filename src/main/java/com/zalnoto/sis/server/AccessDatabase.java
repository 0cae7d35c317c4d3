/*
 * Thin JDBC wrapper over a sync database file, opened through the JDBC-ODBC bridge driver. open
 * connects, creates one shared Statement and caches the subject count. The query helpers run SQL
 * either on that shared statement or on a fresh one, and the branch-stamp methods keep a single
 * row in the branches table.
 */
package com.zalnoto.sis.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

class AccessDatabase
{
  private Connection mConnection;
  private Statement mStm;
  /**
   * Counted once in open and written by setBranchStamp, so later changes to subjects are not
   * reflected until the database is reopened.
   */
  private int mNumberSubjects;

  public AccessDatabase()
  {
  }

  public void open(String dbName)
    throws Exception
  {
    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
    mConnection =
      DriverManager.getConnection(
        "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};" +
        "DBQ=" + dbName.trim() + ";DriverID=22}", "", "");
    mStm = mConnection.createStatement();

    mNumberSubjects = getNumberSubjects();
  }

  public void close()
    throws SQLException
  {
    if (mConnection != null)
      mConnection.close();
    mConnection = null;
  }

  /**
   * With createNewStatement false the shared statement runs the query, which closes any ResultSet
   * it returned earlier. Callers that keep a result open while issuing more queries pass true.
   */
  public ResultSet executeQuery(String query, boolean createNewStatement)
    throws SQLException
  {
    Statement stm = mStm;
    if (createNewStatement)
    {
      stm = mConnection.createStatement();
    }
    return stm.executeQuery(query);
  }

  public int executeUpdate(String query, boolean createNewStatement)
    throws SQLException
  {
    Statement stm = mStm;
    if (createNewStatement)
    {
      stm = mConnection.createStatement();
    }
    return stm.executeUpdate(query);
  }

  public int getClassPrimaryKey()
    throws SQLException
  {
    ResultSet results = executeQuery("SELECT MAX(Ident) FROM classes", false);

    int maxId = -1;

    results.next();
    // MAX over an empty classes table is SQL NULL, which getInt returns as 0.
    maxId = results.getInt(1);

    results.close();

    return maxId;
  }

  public int getNumberSubjects()
    throws SQLException
  {
    ResultSet results = executeQuery("SELECT COUNT(Ident) FROM subjects", false);
    int numberSubjects = -1;

    results.next();
    // COUNT gives 0 rows counted on an empty table, so this is never below zero once the query
    // succeeds.
    numberSubjects = results.getInt(1);

    results.close();

    return numberSubjects;
  }

  public void setBranchStamp(Date stamp)
    throws SQLException
  {
    int classKey = getClassPrimaryKey();

    String stampStr;

    // Formatted in the default locale's date-time style; getBranchStamp reads it back through
    // DatabaseUtilities.parseDate.
    stampStr = DateFormat.getDateTimeInstance().format(stamp);

    // Deleting first keeps branches at one row, the one inserted next.
    executeUpdate("DELETE FROM branches", false);
    executeUpdate("INSERT INTO branches (Stamp, NumberSubjects, ClassPrimaryKey) VALUES ('" + stampStr + "', " + mNumberSubjects + ", " + classKey + ")", false);
    System.out.println("setBranchStamp() = " + stamp);
  }

  public Date getBranchStamp()
    throws SQLException, ParseException
  {
    Date stamp = null;
    ResultSet results = executeQuery("SELECT stamp FROM branches", false);
    // An empty branches table yields null.
    if (results.next())
    {
      stamp = DatabaseUtilities.parseDate(results.getString(1));
      System.out.println("getBranchStamp() = " + stamp);
    }
    results.close();

    return stamp;
  }
}
