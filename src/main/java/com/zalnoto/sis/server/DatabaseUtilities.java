package com.zalnoto.sis.server;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseUtilities
{

	// Parsing dates that start with a digit
	private static DateFormat mIncomingDF = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	// Parsing dates in the default date-time format
	private static DateFormat mStandardDF = DateFormat.getDateTimeInstance();

	protected DatabaseUtilities()
	{
	}

	/**
	 * IDENT = 0 is used only to get the column metadata, so the table must have an IDENT column.
	 */
	public static String[] getFieldNames(SISDatabase db, String table) throws SQLException
	{
		// Use ResultSetMetaData to gather information about a table
		ResultSetMetaData meta = db.getResult("SELECT * FROM " + table + " WHERE (IDENT = 0)").getResultSet().getMetaData();

		// We'll use an array of Strings
		int fields = meta.getColumnCount();
		String[] fieldNames = new String[fields];

		// Fill the array of field names.		
		for (int i = 0; i < fields; i++)
			fieldNames[i] = meta.getColumnLabel(i + 1);

		return fieldNames;
	}

	public static Date parseDate(String input) throws ParseException
	{
		Date result = null;
		if (input.length() == 0)
			throw new ParseException("Zero length string given to parseDate!", 0);
		// A leading digit selects the fixed pattern, e.g. "03/14/2002 09:30:00 PM"; anything else
		// is parsed in the locale's default format.
		if (Character.isDigit(input.charAt(0)))
			result = mIncomingDF.parse(input);
		else
			result = mStandardDF.parse(input);
		return result;
	}

	public static String filterString(String value)
	{

		/*
			Change all ' characters to a '' escape sequence for SQL.
		 */
		int lastpos = 0;
		// Steps 2 past the doubled quote so it is not scanned again; "O'Brien" becomes "O''Brien".
		while ((lastpos = value.indexOf("'", lastpos)) != -1)
		{
			value = value.substring(0, lastpos) + "''" + value.substring(lastpos + 1);
			lastpos += 2;
		}
		return value;
	}
}
