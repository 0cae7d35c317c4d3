package com.zalnoto.sis.server;

import com.zalnoto.sis.Student;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Copies every STUDENTS row and its CLASSES slots into an Access file, updating rows whose Ident
 * already exists there and inserting the rest.
 */
class AccessDatabaseWriter extends SyncWriter
{

	private AccessDatabase mAccessDb;

	public AccessDatabaseWriter(SISDatabase database)
	{
		super(database);
	}

	public void write(String filename, DeluxeProgressMonitor pm) throws SyncException
	{
		try
		{

			// A new Access connection is opened on every call, and the finally block closes it
			// whether or not the copy succeeds.
			mAccessDb = new AccessDatabase();
			mAccessDb.open(filename);

			// Use this to store the idents of Students that were present for this import operation.
			Hashtable idents = new Hashtable();

			// Go for all the Students.
			String[] students_field_names = DatabaseUtilities.getFieldNames(
																			getDatabase(), "STUDENTS");
			pm.setNote("Querying...");
			// Load up the students joined with their classes.
			ResultSet results = getDatabase().getResult(
																	"SELECT * FROM STUDENTS s LEFT JOIN CLASSES c ON (c.IDENT = s.IDENT)").getResultSet();
			// Progress counts on from whatever the monitor already shows, so this pass adds to an
			// earlier count.
			int initial_progress = pm.getProgress();
			int record_number = 0;
			while (results.next())
			{
				Object ident = updateSubject(results, students_field_names);
				updateClasses(results, students_field_names);

				idents.put(ident, new Boolean(true));

				// Update progress and note.
				if ((record_number++ % 13) == 0)
				{
					// Only every 13th row reports, and the count has already been advanced, so the
					// notes read "Record 1", "Record 14", "Record 27"...
					pm.setNote("Record " + record_number);
					pm.setProgress(record_number + initial_progress);
				}
			}

			// Set the branch stamp.
			mAccessDb.setBranchStamp(new Date());

		}
		catch (SQLException e)
		{
			System.out.println(e);
			throw new SyncException(e);
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new SyncException(e);
		}
		finally
		{
			// A SyncException thrown here replaces any exception already leaving the try block.
			try
			{
				System.out.println("closing");
				mAccessDb.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new SyncException(e);
			}
		}
	}

	/*
	Replace any instance of "\n" in the data with "\r\n".
	*/
	private String cleanupString(String value)
	{
		// Steps past the inserted "\r\n" by 2 so the same "\n" is not matched again; "a\nb"
		// becomes "a\r\nb".
		int lastpos = 0;
		while ((lastpos = value.indexOf("\n", lastpos)) != -1)
		{
			value = value.substring(0, lastpos) + "\r\n" + value.substring(lastpos + 1);
			lastpos += 2;
		}
		return value;
	}

	/**
	 * Column 1 of the joined row is the subject ident, which is returned. field_names[i] lines up
	 * with result column i + 1, since JDBC columns start at 1.
	 */
	private Object updateSubject(ResultSet rs, String[] field_names) throws SQLException
	{
		// Get the ident of this subject.
		Integer ident = new Integer(rs.getInt(1));

		// Check with the Access DB to see if there is such a subject.
		if (this.hasSubject(ident))
		{
			// There is a subject with this ident, we gotta update it basically.
			StringBuffer sb = new StringBuffer();
			// Starts at 1 because the ident column is only used in the WHERE clause, not in the
			// SET list.
			for (int i = 1; i < field_names.length; i++)
			{
				// Get the field name and value.
				String fieldName = FieldInfo.makeDisplayName(field_names[i]);
				String fieldValue = rs.getString(i + 1);
				// A NULL source value is written as an empty string, never as NULL.
				if (fieldValue == null)
					fieldValue = "";

				// The first SET item has i == 1, so every later item gets a leading comma.
				if (i > 1)
					sb.append(", ");
				/*
				Build the update clause.
				- Replace 'Id' with 'SID' for Microsoft Access.
				- Change all ' characters to a '' escape sequence for SQL.
				- Change all the \n to \r\n.
				*/
				sb.append(mapFieldName(fieldName));
				sb.append(" = '");
				sb.append(DatabaseUtilities.filterString(cleanupString(fieldValue)));
				sb.append("'");
			}

			// Run the update.
			mAccessDb.executeUpdate("UPDATE subjects SET " + sb.toString()
					+ " WHERE (Ident = " + ident.toString() + ")", false);
		}
		else // There is no such subject so we'll have to make one!
		{
			// Build an insert statement.
			StringBuffer names_sb = new StringBuffer(), values_sb = new StringBuffer();
			// Starts at 0 so the ident column is inserted too, and the Access row keeps the same
			// Ident.
			for (int i = 0; i < field_names.length; i++)
			{
				// Get the field name and value.
				String fieldName = FieldInfo.makeDisplayName(field_names[i]);
				String fieldValue = rs.getString(i + 1);
				if (fieldValue == null)
					fieldValue = "";

				if (i != 0)
				{
					names_sb.append(", ");
					values_sb.append(", ");
				}
				names_sb.append(mapFieldName(fieldName));
				values_sb.append("'");
				values_sb.append(DatabaseUtilities.filterString(cleanupString(fieldValue)));
				values_sb.append("'");
			}

			// Build the statement.
			String stmt = "INSERT INTO subjects (" + names_sb.toString() + ") VALUES ("
					+ values_sb.toString() + ")";

			// Run the update.
			mAccessDb.executeUpdate(stmt, false);
		}
		return ident;
	}

	/**
	 * Each joined row carries Student.cNumClasses groups of four columns (room, period, teacher,
	 * subject) after the student columns.
	 */
	private void updateClasses(ResultSet rs, String[] field_names) throws SQLException
	{
		// The class fields start at numFields + 2 in the result set.
		int first_field = field_names.length + 2;
		// Student columns take 1..n and the CLASSES IDENT column takes n + 1. With 10 student
		// columns, slot i starts at column 12 + 4 * i.
		int rs_index = first_field;

		// The ident of the subject.
		Integer ident = new Integer(rs.getInt(1));
		for (int i = 0; i < Student.cNumClasses; i++)
		{
			// Compile the data for one particular class.
			String room = rs.getString(rs_index++);
			String period = rs.getString(rs_index++);
			String teacher = rs.getString(rs_index++);
			String subject = rs.getString(rs_index++);
			// Missing class rows from the left join come back as null.
			if (room == null)
				room = "";
			if (period == null)
				period = "";
			if (teacher == null)
				teacher = "";
			if (subject == null)
				subject = "";

			// If Everything is empty, we gotta remove the record if its there...
			if (room.length() == 0 && period.length() == 0 && teacher.length() == 0
					&& subject.length() == 0)
			{
				// Remove the record if there.
				StringBuffer sb = new StringBuffer();
				// An all-empty slot is deleted by SubjectId and Index; this is harmless when no
				// such row exists.
				sb.append("DELETE FROM classes WHERE (SubjectId = ");
				sb.append(ident);
				sb.append(") AND (Index = ");
				sb.append(Integer.toString(i));
				sb.append(")");
				mAccessDb.executeUpdate(sb.toString(), false);
			}
			else
			{
				// Does this class exist?
				Object class_ident = this.hasClass(ident, i);
				if (class_ident == null)
				{
					// No such class, so...  add!
					StringBuffer sb = new StringBuffer();
					// Class values only get quote escaping; unlike subject fields, their newlines
					// are not converted.
					sb.append("INSERT INTO classes (SubjectId, Index, Room, Period, Teacher, Subject) VALUES (");
					sb.append(ident).append(", ");
					sb.append(Integer.toString(i)).append(", ");
					sb.append("'").append(DatabaseUtilities.filterString(room)).append("', ");
					sb.append("'").append(DatabaseUtilities.filterString(period)).append("', ");
					sb.append("'").append(DatabaseUtilities.filterString(teacher)).append("', ");
					sb.append("'").append(DatabaseUtilities.filterString(subject)).append("')");
					System.out.println(sb);
					mAccessDb.executeUpdate(sb.toString(), false);
				}
				else
				// Such class found, update it!
				{
					StringBuffer sb = new StringBuffer();
					sb.append("UPDATE classes SET ");
					sb.append("ROOM = '").append(DatabaseUtilities.filterString(room)).append("', ");
					sb.append("PERIOD = '").append(DatabaseUtilities.filterString(period)).append(
							"', ");
					sb.append("TEACHER = '").append(DatabaseUtilities.filterString(teacher)).append(
							"', ");
					sb.append("SUBJECT = '").append(DatabaseUtilities.filterString(subject)).append(
							"' ");
					// The update targets the class row's own Ident, as found by hasClass.
					sb.append("WHERE (Ident = ").append(class_ident).append(")");
					mAccessDb.executeUpdate(sb.toString(), false);
				}
			}
		}
	}

	/**
	 * Returns the Ident of the first classes row for this subject and slot, or null if there is
	 * none.
	 */
	public Object hasClass(Object ident, int index) throws SQLException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT Ident FROM classes WHERE");
		sb.append(" (SubjectId = ").append(ident).append(")");
		sb.append(" AND (Index = ").append(index).append(")");

		String query = sb.toString();

		ResultSet results = mAccessDb.executeQuery(query, false);

		Object result = null;
		if (results.next())
			result = new Integer(results.getInt(1));
		results.close();

		return result;
	}

	/**
	 * @param ident
	 *           The ident of the subject to look for.
	 * @throws java.sql.SQLException
	 */
	public boolean hasSubject(Object ident) throws SQLException
	{
		// The ident goes into the SQL unquoted, so it must be numeric. The result is true if at
		// least one row matches.
		String query = "SELECT Ident FROM subjects WHERE (Ident = " + ident + ")";

		ResultSet results = mAccessDb.executeQuery(query, false);
		boolean exist;

		// Basically all we needed to know was if this ResultSet has at least one record.
		exist = results.next();
		results.close();

		return exist;
	}

	/**
	 * Compares display names case-sensitively, so a column "ID" becomes "Id" and then "SID".
	 */
	public String mapFieldName(String fieldName)
	{
		if (fieldName.equals("Id"))
			return "SID";
		return fieldName;
	}
}
