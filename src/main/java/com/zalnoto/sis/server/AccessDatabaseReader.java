/*
 * Merges a sync file into the server's SISDatabase, driving the inherited SyncReader state. read
 * opens the file, records its branch stamp, then walks every subject row. For each row,
 * buildSubject turns it into a Student, its classes rows fill the student's class slots in index
 * order, and the student is either added (negative identity) or, when the inherited compare
 * returns true, written over the stored copy. A DeluxeProgressMonitor receives notes and progress
 * throughout, and exceptions inside the try blocks are rethrown as SyncException after the file is
 * closed.
 */
package com.zalnoto.sis.server;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.UnknownFieldException;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class AccessDatabaseReader
  extends SyncReader
{
  private AccessDatabase mAccessDb;

  public AccessDatabaseReader(SISDatabase database, IConflictResolver resolver)
  {
    super(database, resolver);
  }

  /**
   * Deletes the rows of table whose field equals -1; table and field go into the SQL text as
   * given. The finally block still works when open failed, because close skips a null connection.
   */
  public void removeRecordsWithNegOneValue(String filename, DeluxeProgressMonitor monitor, String table, String field)
    throws SyncException, SyncConflictingItems
  {
    try {
      monitor.setNote("Opening database...");
      mAccessDb = new AccessDatabase();
      mAccessDb.open(filename);

      monitor.setNote("Executing query...");
      mAccessDb.executeUpdate("DELETE FROM " + table + " WHERE (" + field + " = -1)", false);
    }
    catch (SQLException sqle) { sqle.printStackTrace(); throw new SyncException(sqle); }
    catch (Exception e) {
      e.printStackTrace(); throw new SyncException(e);
    }
    finally {
      monitor.setNote("Closing db...");
      try {
        mAccessDb.close();
      }
      catch (SQLException sqle) { sqle.printStackTrace(); throw new SyncException(sqle); }
    }
  }

  public void read(String filename, DeluxeProgressMonitor monitor)
    throws SyncException, SyncConflictingItems
  {
    read(filename, monitor, false);
  }

  public void read(String filename, DeluxeProgressMonitor monitor, boolean deleteClasses)
    throws SyncException, SyncConflictingItems
  {
    try {
      // Column names of the server's STUDENTS table; buildSubject pairs them by position with the
      // subjects columns, so both tables need the same column order.
      String[] fields = DatabaseUtilities.getFieldNames(getDatabase(), "STUDENTS");

      monitor.setNote("Reading sync file...");

      mAccessDb = new AccessDatabase();

      mAccessDb.open(filename);

      if (deleteClasses)
      {
        monitor.setNote("Reading sync file...Deleting classes...");
        // Removes class rows with SubjectId -1 before any subject is read.
        mAccessDb.executeUpdate("DELETE FROM classes WHERE (SubjectId = -1)", false);
      }

      monitor.setNote("Reading sync file...");

      // The stamp is stored through the inherited setter and read back below. A null, when
      // branches is empty, ends the read once the finally block closes the file, which also skips
      // the last "Done with read" note.
      setBranchStamp(mAccessDb.getBranchStamp());
      System.out.println("have branch stamp...");

      // If we *couldn't* determine the last sync time, the reading cannot continue.
      if (getBranchStamp() == null) return;

      int i, subjectProgress = monitor.getProgress();

      System.out.println("maxA = " + monitor.getMaximum() + ", " + mAccessDb.getNumberSubjects());
      // The maximum is raised by this file's subject count, so this pass extends whatever progress
      // range earlier work already used.
      monitor.setMaximum(
        monitor.getMaximum() + mAccessDb.getNumberSubjects());

      System.out.println("maxB = " + monitor.getMaximum());

      // Needs its own statement: the class queries inside the loop and the count after it run on
      // the shared one, which would close this result set.
      ResultSet results = mAccessDb.executeQuery("SELECT * FROM subjects", true);

      int i2 = monitor.getProgress();
      System.out.println("reading...");
      while (results.next())
      {
        Student s = buildSubject(results, fields);
        Object key = s.getIdentity();

        // Read all classes...
        i = 0;
        Student.StudentClass[] classes = s.getClasses();
        // The nth row by index fills classes[n], and null columns become empty strings. More rows
        // than slots in the array raise an exception that ends up as SyncException.
        ResultSet classesInfo = mAccessDb.executeQuery(
          "SELECT * FROM classes WHERE (SubjectId = " + key + ") ORDER BY index", false);
        while (classesInfo.next())
        {
          classes[i].setRoom(classesInfo.getString("Room") == null ? "" : classesInfo.getString("Room"));
          classes[i].setPeriod(classesInfo.getString("Period") == null ? "" : classesInfo.getString("Period"));
          classes[i].setTeacher(classesInfo.getString("Teacher") == null ? "" : classesInfo.getString("Teacher"));
          classes[i].setSubject(classesInfo.getString("Subject") == null ? "" : classesInfo.getString("Subject"));
          i++;

          // A row whose Index is -1 is still stored; it is only logged.
          if (classesInfo.getInt("Index") == -1)
            System.out.println("Missing index! " + key);
        }

        // Merge...
        Integer identity = (Integer) s.getIdentity();
        Date sourceStamp = s.getStamp();

        // Negative identities go straight to addStudent; all others are looked up by identity and
        // merged.
        if (identity.intValue() < 0)
        {
          // A new record
          System.out.println("NEW SUBJECT S(" + sourceStamp + ")");
          getDatabase().addStudent(s);
        }
        else
        {
          Student original = getDatabase().getStudent(identity);

          if (original.getStamp() == null)
            System.out.println("ORIGINAL is nuLL");

          if (sourceStamp == null)
            System.out.println("SOURCE is nuLL");

          // modifyStudent runs only when compare, given the branch, file and stored stamps and
          // both records, returns true.
          if (compare(
            getBranchStamp(),
            sourceStamp,
            original.getStamp(),
            original,
            s,
            false))
          {
            System.out.println("SUBJECT B(" + getBranchStamp() + ") S(" + sourceStamp + ") D(" + original.getStamp() + ")");
            s.setCustomFields(original.getCustomFields()); // the sync file has no custom fields
            getDatabase().modifyStudent(s);
          }
        }

        // Tests the value before incrementing. With a starting progress of 0, the note and bar
        // update on records 1, 14, 27 and so on, showing 1, 14, 27.
        if ((i2++ % 13) == 0)
        {
          monitor.setNote("Record " + i2);
          monitor.setProgress(i2);
        }
      }
      System.out.println("done");
      // Sets the exact end value, covering the records after the last 13-step update.
      monitor.setProgress(subjectProgress + mAccessDb.getNumberSubjects());

    }
    catch (SQLException sqle) { sqle.printStackTrace(); throw new SyncException(sqle); }
    catch (Exception e) {
      e.printStackTrace(); throw new SyncException(e);
    }
    finally {
      // A failure while closing throws a new SyncException, which replaces any exception already
      // leaving the try block.
      try {
        monitor.setNote("Reading sync file...Closing Db...");
        if (mAccessDb != null)
          mAccessDb.close();
        monitor.setNote("Reading sync file...Done Closing Db...");
      }
      catch (SQLException sqle) { monitor.setNote("Reading sync file...Exception while closing..."); sqle.printStackTrace(); throw new SyncException(sqle); }
      monitor.setNote("Reading sync file...Done with finally read.");
    }
    monitor.setNote("Reading sync file...Done with read.");
  }

  /**
   * Copies column i+1 of the current row into field i as text, with null as an empty string. An
   * UnknownFieldException or NotCheckedOutException is printed and stops the loop, so the returned
   * Student may have only its first fields set.
   */
  public Student buildSubject(ResultSet recordSet, String[]fields)
    throws SQLException
  {
    Student subj = new Student();

    try {
      for (int i = 0; i < fields.length; i++)
      {
        FieldInfo.makeDisplayName(fields[i]);
        Object data = recordSet.getObject(i + 1); // result set columns start at 1.
        subj.setFieldValue(fields[i], data == null ? "" : data.toString());
      }
    }
    catch (UnknownFieldException fe) { fe.printStackTrace(); }
    catch (NotCheckedOutException fe) { fe.printStackTrace(); }

    return subj;
  }
}
