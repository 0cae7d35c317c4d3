/*
 * Keeps student records (a STUDENTS row, a CUSTOMS row and a CLASSES row sharing one IDENT) and
 * user accounts in an HSQLDB database over JDBC, and moves students in and out of text files.
 * create() must run first: it loads the driver, opens mConnection, and builds the data store and
 * SyncManager that the rest of the class relies on. getFieldNames() fills the mFieldNames cache;
 * sorting and the full export index into it. Most statements are built as SQL text, with
 * filterString doubling quotes, and run through getResult; addStudent, modifyStudent and
 * recreateStudent depend on the column order that reset() and upgrade() create. Long jobs show a
 * progress monitor on the Swing event thread and then do their work on a new thread.
 */
package com.zalnoto.sis.server;

import com.zalnoto.io.DelimitedFile;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.IdentityListIterator;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.DatabaseConnectionDialog;
import com.zalnoto.sis.util.XmlRestore;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.InstallUtilities;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.SimpleStringTokenizer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SISDatabase {
    /**
     * Single JDBC connection used by every query; open sets it, close nulls it, and create and
     * compactDB replace it.
     */
    private Connection mConnection;
    /**
     * JDBC URL given to the constructor; create uses it to connect, to pick the data store and to
     * name the .properties file it checks.
     */
    private String mUrl;

    /**
     * Cached result of getFieldNames; getStudentIdents and the full export index into it, so
     * getFieldNames must have run first or they throw NullPointerException.
     */
    private String[] mFieldNames;
    /**
     * Parent for dialogs and the source of the general manager and of the field list used by
     * export, backup and restore.
     */
    private SISServer mServer;
    public SISServer getServer() {
        return mServer;
    }
    /**
     * Number of addStudent and modifyStudent calls between CHECKPOINT statements.
     */
    private static final int sSTUDENTS_ADDED_BETWEEN_CHECKPOINTS = 250;
    /**
     * Shared by addStudent and modifyStudent and reset to zero at each checkpoint, so the two
     * together trigger one checkpoint per 250 calls.
     */
    private int mStudentsAdded /*since last checkpoint*/ = 0;
    private SyncManager mSyncManager;
    public SyncManager getSyncManager() {
        return mSyncManager;
    }
    /**
     * Formats every STAMP value this class writes, in the default locale's date-time style.
     */
    private DateFormat mDateFormatter = DateFormat.getDateTimeInstance();
    /**
     * Set by create; isInitialized calls it, so it is null until create has run.
     */
    private IDataStore mDataStore;

    /**
     * Only stores its arguments; no connection is made until create or open runs.
     */
    public SISDatabase(final String url, SISServer server) {
        super();
        mUrl = url;
        mServer = server;
    }


    /**
     * Connects and builds the per-connection helpers. The order matters: the driver class is
     * loaded before DriverManager is asked for a connection, SET IGNORECASE runs before any table
     * can be created, and the data store is configured with the open connection before the
     * SyncManager is built from this object. addStudent's retry and compactDB call it again to
     * reconnect, which replaces mDataStore and mSyncManager.
     */
    public void create() {
        try {
            File f = new File(mUrl + ".properties");
            if (f.exists() && f.length() == 0) {
                f.delete();
            }
            // Loading the HSQLDB driver class registers it with DriverManager, which open relies
            // on.
            Class driverClass = Class.forName("org.hsqldb.jdbcDriver");
            driverClass.newInstance();

            System.out.println(mUrl);
            try {
                // If this connection attempt fails, the user sees an error, then a modal
                // connection dialog, and the process exits; nothing below runs.
                this.open(mUrl, "sa", "");
            }
            catch (SQLException e) {
                JOptionPane.showMessageDialog(mServer, "Unable to connect to database", "SIS Error", JOptionPane.ERROR_MESSAGE);
                DatabaseConnectionDialog cDlg = new DatabaseConnectionDialog();
                cDlg.setModal(true);
                cDlg.pack();
                cDlg.show();
                System.exit(0);
            }
            // HSQLDB's IGNORECASE setting makes text columns created after it compare without
            // regard to case.
            getResult("SET IGNORECASE TRUE");
            if (mUrl.indexOf("hsql://") >= 0) {
                mDataStore = new ServerDataStore();
            }
            else {
                mDataStore = new FileDataStore();
            }
            mDataStore.configure(mConnection, mUrl);
            mSyncManager = new SyncManager(this);
        }
        catch (SQLException e) {
            System.out.println("Connection error: " + e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(mServer, "SIS is already running", "SIS already running", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        catch (Exception e) {
            // Any other failure, such as a missing driver class, is only printed, so mDataStore or
            // mSyncManager can be left unset.
            e.printStackTrace();
        }
    }
    /**
     * Delegates to the data store chosen by create; calling it before create throws
     * NullPointerException.
     */
    public boolean isInitialized() {
        return mDataStore.isInitialized();
    }


    /**
     * Reconnects with the stored URL and the same account that create uses.
     */
    public void open() throws SQLException {
        this.open(mUrl, "sa", "");
    }
    /**
     * The previous connection, if any, is not closed here; callers such as compactDB close it
     * first.
     */
    public void open(final String url, final String user, final String password) throws SQLException {
        mConnection = DriverManager.getConnection(url, user, password);
    }

    /**
     * Probes for the VERSIONS table, then backfills STAMP with the current time and VERSION with
     * '0' on student rows where they are null or empty, and returns true. If the probe or either
     * backfill throws, the schema is taken to be an older one: upgrade runs and its result is
     * returned.
     */
    public boolean checkVersion() {
        try {
            Result result = this.getResult("SELECT * FROM VERSIONS");
            String sqlStamp = mDateFormatter.format(new Date());
            // Rows that have no stamp get the current time, so no STUDENTS row keeps a null or
            // empty STAMP.
            result = this.getResult("UPDATE STUDENTS SET stamp = '" + sqlStamp + "' WHERE (stamp IS NULL) OR (stamp = '')");
            System.out.println("fixing stamp:  " + result.getUpdateCount());
            result = this.getResult("UPDATE STUDENTS SET version = '0' WHERE (version IS NULL) OR (version = '')");
            System.out.println("fixing vers:  " + result.getUpdateCount());
            return true;
        }
        catch (SQLException e) {
            e.printStackTrace();
            System.out.println("Version check failed, upgrading...");
            if (this.upgrade()) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    /**
     * Brings an older schema up to date by adding the SUBJECT_CLASSES and VERSIONS tables and the
     * STAMP and VERSION columns on STUDENTS. The steps run in order with no transaction; if one
     * fails, the earlier ones stay done and false is returned. reset calls it too, so a freshly
     * built STUDENTS table ends with STAMP and VERSION as columns 34 and 35.
     */
    public boolean upgrade() {
        try {
            System.out.println("Upgrading...");
            StringBuffer query = new StringBuffer("CREATE CACHED TABLE SUBJECT_CLASSES (");
            query.append("IDENT INTEGER, ");
            query.append("STUDENT_IDENT INTEGER, ");
            query.append("INDEX VARCHAR_IGNORECASE, ");
            query.append("ROOM VARCHAR_IGNORECASE, ");
            query.append("PERIOD VARCHAR_IGNORECASE, ");
            query.append("TEACHER VARCHAR_IGNORECASE, ");
            query.append("SUBJECT VARCHAR_IGNORECASE, ");
            query.append("STAMP VARCHAR_IGNORECASE,");
            query.append("VERSION VARCHAR_IGNORECASE");
            query.append(")");
            this.getResult(query.toString());
            this.getResult("CREATE INDEX SUBJCLS_IDENT_INDEX ON SUBJECT_CLASSES (IDENT)");

            query = new StringBuffer("CREATE CACHED TABLE VERSIONS (");
            query.append("STAMP VARCHAR_IGNORECASE, ");
            query.append("VERSION VARCHAR_IGNORECASE");
            query.append(")");
            this.getResult(query.toString());

            // The new columns go after NOTES, where the positional INSERT in addStudent and the
            // reads in recreateStudent expect STAMP and VERSION.
            query = new StringBuffer("ALTER TABLE STUDENTS ADD COLUMN STAMP VARCHAR_IGNORECASE");
            this.getResult(query.toString());

            query = new StringBuffer("ALTER TABLE STUDENTS ADD COLUMN VERSION VARCHAR_IGNORECASE");
            this.getResult(query.toString());
            return true;
        }
        catch (SQLException e) {
            System.out.println(e);
            return false;
        }
    }
    /**
     * Called when the info records at the head of students.txt cannot be read; shows an error and
     * ends the process.
     */
    private void badStudentsTxt() {
        JOptionPane.showMessageDialog(mServer, "Students.txt is bad", "Bad Student.txt", JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }
    /** Doubles every single quote so the value can be embedded in an SQL string literal. */
    public static String filterString(final String str) {
        // Each match is replaced by two quotes, and index then moves past both so the inserted
        // quote is not found again. Example: "O'Neil" has its quote at 1, becomes "O''Neil", and
        // the search resumes at 3. A null argument throws NullPointerException.
        int index = 0;
        String r = str;
        while ((index = r.indexOf("'", index)) != -1) {
            r = r.substring(0, index) + "''" + r.substring(index + 1);
            index += 2;
        }
        return r;
    }


    /**
     * Reads one "~|...|~" info record: the payload goes to outputStream, the raw bytes to orginialStream.
     */
    public static void readInfoLine(FileInputStream stream, ByteArrayOutputStream outputStream, ByteArrayOutputStream orginialStream, boolean first) throws Exception {
        // Record layout: "~|" opens, "|~" closes, and a '|' followed by any byte other than '~'
        // stays in the payload together with that byte. With first set, the very next byte must be
        // '~'; otherwise the bytes up to the next '~', such as a line break, are skipped but still
        // copied to orginialStream. Example: "\n~|ab|c|~" read with first false gives the payload
        // "ab|c". End of input inside a record throws EOFException, and a wrong opening byte
        // throws an Exception reading "Bad file".
        int temp;
        boolean carryOn = true;
        if (!first) {
            while ((temp = stream.read()) != '~') {
                if (temp == -1) {
                    throw new EOFException();
                }
                orginialStream.write(temp);
            }
        }
        else if ((temp = stream.read()) != '~') {
            throw new Exception("Bad file");
        }
        // The '~' consumed by the test above is written here, since neither branch wrote it.
        orginialStream.write('~');
        if ((temp = stream.read()) != '|') {
            throw new Exception("Bad file");
        }
        orginialStream.write('|');
        while (carryOn) {
            while ((temp = stream.read()) != '|') {
                if (temp == -1) {
                    throw new EOFException();
                }
                outputStream.write(temp);
                orginialStream.write(temp);
            }
            // The byte after a '|' decides whether the record ends: '~' closes it, anything else
            // is payload.
            temp = stream.read();
            if (temp != '~') {
                carryOn = true;
                outputStream.write('|');
                outputStream.write(temp);
                orginialStream.write('|');
                orginialStream.write(temp);
            }
            else {
                carryOn = false;
            }
        }
        // The closing "|~" was consumed but not yet copied; writing it keeps orginialStream
        // byte-for-byte equal to the input read.
        orginialStream.write('|');
        orginialStream.write('~');
    }
    /**
     * Returns true only when the first three info records of f parse; their contents are
     * discarded. An end of input, a bad record or a file that cannot be opened returns false,
     * closing the stream when it was opened.
     */
    public static boolean checkDBInfo(File f) {
        ByteArrayOutputStream originalStream = new ByteArrayOutputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
        ByteArrayOutputStream outputStream3 = new ByteArrayOutputStream();

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            readInfoLine(inputStream, outputStream, originalStream, true);
            readInfoLine(inputStream, outputStream2, originalStream, false);
            readInfoLine(inputStream, outputStream3, originalStream, false);
        }
        catch (EOFException e3) {
            try {
                inputStream.close();
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
            return false;
        }
        catch (IOException e3) {
            e3.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
        catch (Exception e) {
            try {
                inputStream.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        try {
            inputStream.close();
        }
        catch (IOException e3) {
            e3.printStackTrace();
        }
        return true;
    }
    /**
     * Parses the three info records at the head of f, copies their raw bytes to info.bin in the
     * working directory, then passes the three payloads, each run through
     * PLUtilities.xorDecryptBytes, to the general manager's setDBInfo. Returns false on an end of
     * input, a bad record or a file that cannot be opened; readFromStudentsTxt treats false as
     * fatal.
     */
    public boolean readDBInfo(File f) {
        ByteArrayOutputStream originalStream = new ByteArrayOutputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
        ByteArrayOutputStream outputStream3 = new ByteArrayOutputStream();

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            readInfoLine(inputStream, outputStream, originalStream, true);
            readInfoLine(inputStream, outputStream2, originalStream, false);
            readInfoLine(inputStream, outputStream3, originalStream, false);

            if (!f.equals("info.bin")) { //NOTE:  saves to info.bin automatically
                // originalStream holds every byte consumed, delimiters and the bytes between
                // records included, so info.bin reproduces the file's first three records.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream("info.bin"));
                bos.write(originalStream.toByteArray());
                bos.flush();
                bos.close();
            }
        }
        catch (EOFException e3) {
            try {
                inputStream.close();
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
            return false;
        }
        catch (IOException e3) {
            e3.printStackTrace();
            if (inputStream == null) { // the info file could not be opened
                return false;
            }
        }
        catch (Exception e) {
            try {
                inputStream.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        // Reached on success and also after an IOException raised once the file was open; in that
        // case the records read so far are still passed on below.
        try {
            inputStream.close();
        }
        catch (IOException e3) {
            e3.printStackTrace();
        }

        try {
            // The payloads go to setDBInfo in file order; a RemoteException from the manager is
            // printed and true is still returned.
            mServer.getGeneralManager().setDBInfo(new String(PLUtilities.xorDecryptBytes(outputStream.toByteArray())), new String(PLUtilities.xorDecryptBytes(outputStream2.toByteArray())), new String(PLUtilities.xorDecryptBytes(outputStream3.toByteArray())));
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Bulk-loads students from a comma-separated students.txt whose first three lines are info
     * records. It counts the lines to size a progress monitor, checks and saves the info through
     * readDBInfo, then rereads the file and, for each student line, inserts one row each into
     * STUDENTS, CUSTOMS and CLASSES and commits. Afterwards, if install.temp exists, its first
     * line names a folder whose photos subfolder becomes the secondary directory, and the file is
     * deleted. Failures past statement preparation are printed and end the import.
     */
    public void readFromStudentsTxt(final File studentsTxtFile) throws FileNotFoundException {
        String[] customs = new String[Student.cNumCustomFields];
        String quotes = "''";
        String comma = ", ";

        // columns left blank are filled with '' (or 0 / the current stamp)
        StringBuffer query = new StringBuffer("INSERT INTO STUDENTS VALUES(" + "NULL" + comma + "?" + comma + quotes + comma + "?" + comma + "?" + comma);
        // The 20 '?' follow the STUDENTS column order and bind FIRST, LAST, ID, ADDRESS_1, CITY,
        // STATE, ZIP, GENDER, DOB, PERIOD, ROOM, TEACHER, GRADE, TRACK, GRAD_DATE, PHOTO, MOTHER,
        // FATHER, FATHER_WORK_PHONE and HOME_PHONE, in that order.
        query.append("?" + comma + quotes + comma + "?" + comma + "?" + comma);
        query.append("?" + comma + "?" + comma + "?" + comma);
        query.append("?" + comma + "?" + comma + "?" + comma);
        query.append("?" + comma + "?" + comma + "?" + comma);
        query.append("?" + comma + "?" + comma + quotes + comma);
        query.append("?" + comma + "?" + comma + quotes + comma);
        query.append("?" + comma + quotes + comma + quotes + comma + quotes + comma);
        query.append("0" + comma + quotes + comma + quotes + comma + quotes + comma + quotes + comma);
        // Every imported row gets the same STAMP, formatted once when the statement is built, and
        // VERSION 0.
        query.append("'" + (mDateFormatter.format(new Date())) + "'" + comma + "0");

        query.append(")");

        PreparedStatement stat = null;
        try {
            stat = mConnection.prepareStatement(query.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            String line;
            SimpleStringTokenizer sStok;
            int totalStudentsAdded = 0;

            BufferedReader buffy = new BufferedReader(new FileReader(studentsTxtFile));

            // Starts at -3 so the three info lines are not counted: a 103-line file gives 100 as
            // the progress maximum and as the total shown.
            int lines = -3;

            while ((line = buffy.readLine()) != null) {
                lines++;
            }
            DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(mServer, "Importing students.txt", "Importing", 0, lines);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);

            // Ends the process through badStudentsTxt when the info records are bad, before any
            // student is inserted.
            if (!readDBInfo(studentsTxtFile)) {
                badStudentsTxt();
            }

            // A new reader starts again at the top, since the first one was read to the end for
            // counting.
            buffy = new BufferedReader(new FileReader(studentsTxtFile));
            // skip the three info lines
            buffy.readLine();
            buffy.readLine();
            buffy.readLine();

            while ((line = buffy.readLine()) != null) {
                // Column order in each line: first, last, id, address, city, state, zip, mother,
                // home phone, father, father's work phone, gender, date of birth, teacher, grade,
                // room, period, track, graduation date, the custom fields, then photo, which gives
                // 27 columns with seven customs.
                sStok = new SimpleStringTokenizer(line, ',');

                String first = sStok.nextToken();
                String last = sStok.nextToken();
                String studentId = sStok.nextToken();
                String address1 = sStok.nextToken();
                String city = sStok.nextToken();
                String state = sStok.nextToken();
                String zip = sStok.nextToken();
                String mother = sStok.nextToken();
                String homePhone = sStok.nextToken();
                String father = sStok.nextToken();
                String fatherWorkPhone = sStok.nextToken();
                String gender = sStok.nextToken();
                String dob = sStok.nextToken();
                String teacher = sStok.nextToken();
                String grade = sStok.nextToken();
                String room = sStok.nextToken();
                String period = sStok.nextToken();
                String track = sStok.nextToken();
                String gradDate = sStok.nextToken();

                // Custom values are quoted and escaped here because they go into a literal INSERT
                // on CUSTOMS, not through the prepared statement.
                for (int i = 0; i < customs.length; i++) {
                    customs[i] = "'" + filterString(sStok.nextToken()) + "'"; //7 custom fields
                }
                String photo = filterString(sStok.nextToken());

                // The setString calls follow the table's column order, not the file's, so their
                // order must match the '?' order in the statement.
                int stats = 1;
                stat.setString(stats++, first);
                stat.setString(stats++, last);
                stat.setString(stats++, studentId);
                stat.setString(stats++, address1);
                stat.setString(stats++, city);
                stat.setString(stats++, state);
                stat.setString(stats++, zip);
                stat.setString(stats++, gender);
                stat.setString(stats++, dob);
                stat.setString(stats++, period);
                stat.setString(stats++, room);
                stat.setString(stats++, teacher);
                stat.setString(stats++, grade);
                stat.setString(stats++, track);
                stat.setString(stats++, gradDate);
                stat.setString(stats++, photo);
                stat.setString(stats++, mother);
                stat.setString(stats++, father);
                stat.setString(stats++, fatherWorkPhone);
                stat.setString(stats++, homePhone);

                stat.executeUpdate();

                // IDENTITY() gives the IDENT just generated for the STUDENTS row on this
                // connection; the CUSTOMS and CLASSES rows use it as their key.
                Object identity = getLastIdentity();
                query = new StringBuffer("INSERT INTO CUSTOMS VALUES(" + identity);
                for (int i = 0; i < Student.cNumCustomFields; i++) {
                    if (i < Student.cNumCustomFields) {
                        query.append(", " + customs[i]);
                    }
                    else {
                        query.append(", " + quotes);
                    }
                }
                query.append(")");
                getResult(query.toString());

                // The class row holds only empty strings, four per class.
                query = new StringBuffer("INSERT INTO CLASSES VALUES(" + identity);
                for (int i = 0; i < Student.cNumClasses; i++) {
                    query.append(", " + quotes);
                    query.append(", " + quotes);
                    query.append(", " + quotes);
                    query.append(", " + quotes);
                }
                query.append(")");
                getResult(query.toString());

                // Each student is committed on its own, through an SQL COMMIT and the JDBC commit.
                getResult("COMMIT");
                mConnection.commit();

                totalStudentsAdded++;
                // A CHECKPOINT runs every 300 students and once more after the loop.
                if (totalStudentsAdded % 300 == 0) {
                    getResult("CHECKPOINT");
                }

                // The monitor is updated every 23rd student and on the last one; the last test
                // compares with the line count, so it matches only when every counted line was
                // imported.
                if (totalStudentsAdded % 23 == 0 || totalStudentsAdded == lines) {
                    progressMonitor.setProgress(totalStudentsAdded);
                    progressMonitor.setNote(totalStudentsAdded + " of " + lines);
                }
            }
            getResult("CHECKPOINT");

            // install.temp is optional: a missing file is skipped without a message, and a present
            // one is deleted after its first line is used.
            try {
                File installTemp = new File("install.temp");
                FileReader reader = new FileReader(installTemp);
                BufferedReader bReader = new BufferedReader(reader);
                String photoDirNameFromTemp = bReader.readLine();
                System.out.println("from .temp: " + photoDirNameFromTemp);
                mServer.getGeneralManager().setSecondaryDirectory(new File(photoDirNameFromTemp, "photos").toString());
                reader.close();
                installTemp.delete();
            }
            catch (FileNotFoundException e) {
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e34) {
            e34.printStackTrace();
        }
    }


    /**
     * Drops and recreates all student and user tables, losing all data. The drops share one try
     * block, so once one table is missing the remaining drops are skipped. The column order
     * created here is relied on by position in addStudent, readFromStudentsTxt, recreateStudent,
     * getFieldNames, backup and restore; upgrade runs last to add STAMP, VERSION and the two newer
     * tables.
     */
    public void reset() {
        try {
            try {
                this.getResult("DROP TABLE STUDENTS");
                this.getResult("DROP TABLE CUSTOMS");
                this.getResult("DROP TABLE CLASSES");
                this.getResult("DROP TABLE USERS");
                this.getResult("DROP TABLE SUBJECT_CLASSES");
                this.getResult("DROP TABLE VERSIONS");
            }
            catch (SQLException e) {
            }
            // 33 columns, IDENT first and NOTES last; upgrade appends STAMP and VERSION as columns
            // 34 and 35.
            StringBuffer query = new StringBuffer("CREATE CACHED TABLE STUDENTS (");
            query.append("IDENT INTEGER IDENTITY, ");
            query.append("FIRST VARCHAR_IGNORECASE, ");
            query.append("MIDDLE VARCHAR_IGNORECASE, ");
            query.append("LAST VARCHAR_IGNORECASE, ");
            query.append("ID VARCHAR_IGNORECASE, ");
            query.append("ADDRESS_1 VARCHAR_IGNORECASE, ");
            query.append("ADDRESS_2 VARCHAR_IGNORECASE, ");
            query.append("CITY VARCHAR_IGNORECASE, ");
            query.append("STATE VARCHAR_IGNORECASE, ");
            query.append("ZIP VARCHAR_IGNORECASE, ");
            query.append("GENDER VARCHAR_IGNORECASE, ");
            query.append("DOB VARCHAR_IGNORECASE, ");
            query.append("PERIOD VARCHAR_IGNORECASE, ");
            query.append("ROOM VARCHAR_IGNORECASE, ");
            query.append("TEACHER VARCHAR_IGNORECASE, ");

            query.append("GRADE VARCHAR_IGNORECASE, ");

            query.append("TRACK VARCHAR_IGNORECASE, ");
            query.append("GRAD_DATE VARCHAR_IGNORECASE, ");
            query.append("PHOTO VARCHAR_IGNORECASE, ");

            query.append("MOTHER VARCHAR_IGNORECASE, ");
            query.append("MOTHER_WORK_PHONE VARCHAR_IGNORECASE, ");
            query.append("FATHER VARCHAR_IGNORECASE, ");
            query.append("FATHER_WORK_PHONE VARCHAR_IGNORECASE, ");
            query.append("CONTACT VARCHAR_IGNORECASE, ");
            query.append("HOME_PHONE VARCHAR_IGNORECASE, ");
            query.append("EMERGENCY_CONTACT VARCHAR_IGNORECASE, ");
            query.append("EMERGENCY_PHONE VARCHAR_IGNORECASE, ");
            query.append("MEDICAL VARCHAR_IGNORECASE, ");

            query.append("NUM_INCIDENTS VARCHAR_IGNORECASE, ");
            query.append("STATUS VARCHAR_IGNORECASE, ");
            query.append("LAST_ACTION VARCHAR_IGNORECASE, ");
            query.append("DISCIPLINE_RECORD VARCHAR_IGNORECASE, ");

            query.append("NOTES VARCHAR_IGNORECASE ");
            query.append(")");
            this.getResult(query.toString());

            // One CUSTOM_n column per custom field after IDENT; with seven fields these are
            // CUSTOM_0 to CUSTOM_6.
            query = new StringBuffer("CREATE CACHED TABLE CUSTOMS (");
            query.append("IDENT INTEGER");
            for (int i = 0; i < Student.cNumCustomFields; i++) {
                query.append(", CUSTOM_" + i + " VARCHAR_IGNORECASE");
            }
            query.append(")");
            this.getResult(query.toString());

            // Four columns per class in room, period, teacher, subject order, so class n, counted
            // from 0, occupies columns 4n+2 to 4n+5 after IDENT.
            query = new StringBuffer("CREATE CACHED TABLE CLASSES (");
            query.append("IDENT INTEGER");
            for (int i = 0; i < Student.cNumClasses; i++) {
                query.append(", ROOM_" + i + " VARCHAR_IGNORECASE");
                query.append(", PERIOD_" + i + " VARCHAR_IGNORECASE");
                query.append(", TEACHER_" + i + " VARCHAR_IGNORECASE");
                query.append(", SUBJECT_" + i + " VARCHAR_IGNORECASE");
            }
            query.append(")");
            this.getResult(query.toString());
            // The ten permission bits come in the order in which getUsers passes them to the
            // Permissions constructor and addUser writes them.
            query = new StringBuffer("CREATE CACHED TABLE USERS (");
            query.append("IDENT INTEGER IDENTITY, ");
            query.append("USERNAME VARCHAR_IGNORECASE, ");
            query.append("PASSWD VARCHAR_IGNORECASE, ");
            query.append("CAN_DO_TEMPLATES BIT, ");
            query.append("CAN_EDIT_STUDENTS BIT, ");
            query.append("CAN_UPDATE_PHOTOS BIT, ");
            query.append("CAN_ADD_STUDENTS BIT, ");
            query.append("CAN_DELETE_STUDENTS BIT, ");
            query.append("CAN_IMPORT_EXPORT BIT, ");
            query.append("CAN_EDIT_USERS BIT, ");
            query.append("CAN_SEE_DISC_EMER BIT, ");
            query.append("CAN_UPDATE_AND_SETUP BIT, ");

            query.append("CAN_DO_LISTINGS BIT, ");

            query.append("SORT_INDEX INTEGER, ");
            query.append("SORT_ASCENDING BIT, ");
            query.append("ALLOW_MULTIPLE_LOGINS BIT");
            query.append(")");
            this.getResult(query.toString());
            // Indexes on IDENT serve the per-student lookups, updates and deletes done by key.
            this.getResult("CREATE INDEX STUD_IDENT_INDEX ON STUDENTS (IDENT)");
            this.getResult("CREATE INDEX CUST_IDENT_INDEX ON CUSTOMS (IDENT)");
            this.getResult("CREATE INDEX CLSS_IDENT_INDEX ON CLASSES (IDENT)");

            upgrade();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

    }
    public void executeNonResultQuery(final String query) throws SQLException {
        Statement stat = mConnection.createStatement();
        stat.execute(query);
    }
    /**
     * Every SQL statement in this class passes through here: it prints the query, runs it with
     * executeQuery and wraps the ResultSet with the statement's update count. Statements that
     * change data or schema are sent through it as well.
     */
    public Result getResult(final String query) throws SQLException {
        System.out.println("SISDatabase.getResult query: " + query);
        Statement stat = mConnection.createStatement();
        return new Result(stat.executeQuery(query), stat.getUpdateCount());
    }
    /**
     * A second call does nothing, since mConnection is set to null after closing.
     */
    public void close() throws SQLException {
        if (mConnection != null) {
            this.getResult("CHECKPOINT");
            mConnection.close();
            mConnection = null;
        }
    }
    /**
     * Builds the name list that field indexes refer to: the STUDENTS column labels in table order,
     * then "IDENT" and CUSTOM_0 to CUSTOM_6, the same order as the columns of a STUDENTS and
     * CUSTOMS join. With the 35 STUDENTS columns made by reset and upgrade, indexes 0 to 34 are
     * those columns, 35 is IDENT, 36 to 42 are the customs, and the array has 43 entries. The list
     * is also cached in mFieldNames; null is returned if the query fails.
     */
    public String[] getFieldNames() {
        try {
            // Only the metadata is used, and it is there even when no row has IDENT 1.
            Result result = getResult("SELECT * FROM STUDENTS WHERE STUDENTS.IDENT=1");

            ResultSetMetaData metaData = result.getResultSet().getMetaData();
            int numColumns = metaData.getColumnCount();

            int i = 0;
            String[] fieldNames = new String[numColumns + 8]; // IDENT and the seven custom fields

            for (i = 0; i < numColumns; i++) {
                fieldNames[i] = metaData.getColumnLabel(i + 1);
            }
            // The custom names are fixed at seven here, apart from Student.cNumCustomFields.
            fieldNames[i++] = "IDENT";
            fieldNames[i++] = "CUSTOM_" + 0;
            fieldNames[i++] = "CUSTOM_" + 1;
            fieldNames[i++] = "CUSTOM_" + 2;
            fieldNames[i++] = "CUSTOM_" + 3;
            fieldNames[i++] = "CUSTOM_" + 4;
            fieldNames[i++] = "CUSTOM_" + 5;
            fieldNames[i++] = "CUSTOM_" + 6;

            mFieldNames = fieldNames;

            return fieldNames;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns every student's IDENT ordered by the column at fieldIndex in mFieldNames, ties
     * broken by last and then first name in lower case. Requires getFieldNames to have run;
     * returns null on an SQL error.
     */
    public Integer[] getStudentIdents(final int fieldIndex, final boolean ascending) {
        ResultSet rs;
        List idents = new LinkedList();
        try {
            String orderBy = " ASC";
            if (!ascending) {
                orderBy = " DESC";
            }
            // Indexes below 33 name STUDENTS columns from IDENT through NOTES and read STUDENTS
            // alone; higher indexes join CUSTOMS on IDENT so CUSTOM_n columns can be sorted on.
            // Example: 36, CUSTOM_0 in the 43-name layout, takes the join.
            if (fieldIndex < 33) {
                rs = getResult("SELECT STUDENTS.IDENT, " + mFieldNames[fieldIndex] + " FROM STUDENTS ORDER BY " + mFieldNames[fieldIndex] + " " + orderBy + ", lower(STUDENTS.LAST) ASC, lower(STUDENTS.FIRST) ASC").getResultSet();
            }
            else {
                rs = getResult("SELECT STUDENTS.IDENT, " + mFieldNames[fieldIndex] + " FROM STUDENTS, CUSTOMS WHERE STUDENTS.IDENT=CUSTOMS.IDENT ORDER BY " + mFieldNames[fieldIndex] + " " + orderBy + ", lower(STUDENTS.LAST) ASC, lower(STUDENTS.FIRST) ASC").getResultSet();
            }
            while (rs.next()) {
                idents.add(new Integer(rs.getInt(1)));
            }

            Integer[] identArray = new Integer[idents.size()];
            Iterator identIter = idents.listIterator();
            for (int i = 0; i < idents.size(); i++) {
                identArray[i] = (Integer)identIter.next();
            }
            return identArray;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends one prefix-match test to the WHERE text, joined with AND; an empty name or value
     * adds nothing. Example: name LAST and value O'B give (lower(LAST) LIKE lower('O''B%')), which
     * matches any last name starting with o'b in any case. A null value throws
     * NullPointerException.
     */
    private String buildSQL(String sql, String name, String value) {
        if ((name.length() > 0) && (value.length() > 0)) {
            if (sql.length() > 0) {
                sql = sql + " AND ";
            }
            sql = sql + "(lower(" + name + ") LIKE lower('" + filterString(value) + "%'))";
        }
        return sql;
    }

    /**
     * Finds students whose fields start with the non-empty fields of the sample student, one
     * buildSQL test per column and custom field. fieldIndex 0 becomes 3, a negative index leaves
     * the result unordered, and any other index sorts by that mFieldNames entry. Returns null on
     * an SQL error.
     */
    public Integer[] getStudentIdents(final Student student, final int fieldIndex, final boolean ascending) {
        int field = fieldIndex;
        // Index 0 is IDENT in the field list and 3 is LAST in the reset layout, so an IDENT sort
        // becomes a last-name sort.
        if (field == 0) {
            field = 3;
        }


        List idents = new LinkedList();
        // Starting with the join condition means every later clause gets an AND and each STUDENTS
        // row is tied to its CUSTOMS row.
        String query = "(STUDENTS.IDENT=CUSTOMS.IDENT)";
        query = buildSQL(query, "FIRST", student.getFirst());
        query = buildSQL(query, "MIDDLE", student.getMiddle());
        query = buildSQL(query, "LAST", student.getLast());
        query = buildSQL(query, "ID", student.getId());
        query = buildSQL(query, "ADDRESS_1", student.getAddress1());
        query = buildSQL(query, "ADDRESS_2", student.getAddress2());
        query = buildSQL(query, "CITY", student.getCity());
        query = buildSQL(query, "STATE", student.getState());
        query = buildSQL(query, "ZIP", student.getZip());
        query = buildSQL(query, "GENDER", student.getGender());
        query = buildSQL(query, "DOB", student.getDob());

        query = buildSQL(query, "PERIOD", student.getPeriod());
        query = buildSQL(query, "ROOM", student.getRoom());
        query = buildSQL(query, "TEACHER", student.getTeacher());

        query = buildSQL(query, "GRADE", student.getGrade());

        query = buildSQL(query, "TRACK", student.getTrack());
        query = buildSQL(query, "GRAD_DATE", student.getGradDate());

        query = buildSQL(query, "MOTHER", student.getMother());
        query = buildSQL(query, "MOTHER_WORK_PHONE", student.getMotherWorkPhone());
        query = buildSQL(query, "FATHER", student.getFather());
        query = buildSQL(query, "FATHER_WORK_PHONE", student.getFatherWorkPhone());
        query = buildSQL(query, "CONTACT", student.getContact());
        query = buildSQL(query, "HOME_PHONE", student.getHomePhone());

        query = buildSQL(query, "EMERGENCY_CONTACT", student.getEmergencyContact());
        query = buildSQL(query, "EMERGENCY_PHONE", student.getEmergencyPhone());
        query = buildSQL(query, "MEDICAL", student.getMedical());
        query = buildSQL(query, "NUM_INCIDENTS", student.getNumIncidents());
        query = buildSQL(query, "STATUS", student.getStatus());
        query = buildSQL(query, "LAST_ACTION", student.getLastAction());
        query = buildSQL(query, "DISCIPLINE_RECORD", student.getDisciplineRecord());
        query = buildSQL(query, "NOTES", student.getNotes());


        String[] customs = student.getCustomFields();
        Student.getCustomNames();

        // Custom field i is matched against column CUSTOM_i.
        for (int i = 0; i < customs.length; i++) {
            query = buildSQL(query, "CUSTOM_" + i, customs[i]);
        }

        try {
            String orderBy = " ASC";
            if (!ascending) {
                orderBy = " DESC";
            }
            // updateTheSequel passes -1 to skip ordering.
            if (field >= 0) {
                query += " ORDER BY lower(" + mFieldNames[field] + ") " + orderBy + ", lower(STUDENTS.LAST) ASC, lower(STUDENTS.FIRST) ASC";
            }
            ResultSet rs = getResult("SELECT STUDENTS.IDENT FROM STUDENTS, CUSTOMS WHERE " + query).getResultSet();
            while (rs.next()) {
                idents.add(new Integer(rs.getInt(1)));
            }

            Integer[] identArray = new Integer[idents.size()];
            Iterator identIter = idents.listIterator();
            for (int i = 0; i < idents.size(); i++) {
                identArray[i] = (Integer)identIter.next();
            }
            return identArray;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Loads one full student from its STUDENTS, CUSTOMS and CLASSES rows. DoesNotExistException is
     * thrown when any of the three rows is missing; null is returned on an SQL error.
     */
    public Student getStudent(int ident) throws DoesNotExistException {
        try {
            String idStr = String.valueOf(ident);
            ResultSet rs = getResult("SELECT * FROM STUDENTS WHERE IDENT = " + idStr).getResultSet();
            ResultSet rs2 = getResult("SELECT * FROM CUSTOMS WHERE IDENT = " + idStr).getResultSet();
            ResultSet rs3 = getResult("SELECT * FROM CLASSES WHERE IDENT = " + idStr).getResultSet();

            String idNameBuffy = "";
            // Each next() call also moves its cursor onto the row that recreateStudent then reads,
            // so these tests must stay before that call.
            if (!rs.next()) {
                idNameBuffy += "students ";
            }
            if (!(rs2.next())) {
                idNameBuffy += "customs ";
            }
            if (!(rs3.next())) {
                idNameBuffy += "classes";
            }
            if (!idNameBuffy.equals("")) {
                throw new DoesNotExistException();
            }

            return recreateStudent(rs, rs2, rs3);
        }
        catch (SQLException e4) {
            e4.printStackTrace();
        }
        return null;
    }
    /**
     * Loads only the columns a list view needs; every other field and the classes are blank, and
     * stamp and version are null. Throws DoesNotExistException when no STUDENTS row has that
     * IDENT.
     */
    public Student getStudentForQuery(int ident) throws DoesNotExistException {
        try {
            String idStr = String.valueOf(ident);
            ResultSet rs = getResult("SELECT IDENT, FIRST, LAST, ID, ROOM, TEACHER, GRADE, PHOTO FROM STUDENTS WHERE IDENT = " + idStr).getResultSet();
            if (!rs.next()) {
                throw new DoesNotExistException();
            }

            return recreateStudentForQuery(rs);
        }
        catch (SQLException e4) {
            e4.printStackTrace();
        }
        return null;
    }

    public List getStudents() throws DoesNotExistException {
        return new LinkedList();
    }

    /**
     * Loads the list-view form of each student in identList, in iterator order; a missing student
     * leaves a null entry at its position. The monitor's maximum is size - 1 because progress is
     * the zero-based position, updated every 13th item and on the last.
     */
    public Student[] getStudents(final IdentityList identList) throws DoesNotExistException {
        final int size = identList.size();
        Student[] studentList = new Student[size];
        IdentityListIterator iter = identList.getIterator();

        DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Retrieving Student Info", "", 0, size - 1);
        progressMonitor.setMillisToDecideToPopup(0);


        for (int i = 0; i < size; i++) {
            try {
                studentList[i] = getStudentForQuery(((Integer)iter.next()).intValue());
            }
            catch (DoesNotExistException e1) {
                e1.printStackTrace();
            }
            if (i % 13 == 0 || i == size - 1) {
                progressMonitor.setNote((i + 1) + " of " + size);
                progressMonitor.setProgress(i);
            }
        }
        return studentList;
    }

    /**
     * HSQLDB's IDENTITY() returns the last IDENT generated on this connection, so it must be
     * called right after the INSERT and before another insert on the same connection. Returns null
     * on an SQL error.
     */
    private synchronized Object getLastIdentity() {
        try {
            ResultSet rs = getResult("CALL IDENTITY()").getResultSet();
            rs.next();
            return new Integer(rs.getInt(1));
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts one student as a STUDENTS row, a CUSTOMS row and a CLASSES row sharing the new
     * IDENT, sets that IDENT on the student and returns it. Values go in by position, so their
     * order must match the STUDENTS layout from reset plus STAMP and VERSION. Returns null if any
     * step fails; rows inserted before the failure stay.
     */
    public synchronized Object addStudent(final Student student) {
        try {
            student.touch();

            // Shared with modifyStudent: on the 250th combined call, ++ makes the counter 250, 250
            // % 250 is 0, a CHECKPOINT runs and the counter restarts at 0.
            if (++mStudentsAdded % sSTUDENTS_ADDED_BETWEEN_CHECKPOINTS == 0) {
                mStudentsAdded = 0;
                getResult("CHECKPOINT");
            }

            StringBuffer query = new StringBuffer("INSERT INTO STUDENTS VALUES(NULL, '" + filterString(student.getFirst()) + "', ");
            query.append("'" + filterString(student.getMiddle()) + "', ");
            query.append("'" + filterString(student.getLast()) + "', ");
            query.append("'" + filterString(student.getId()) + "', ");
            query.append("'" + filterString(student.getAddress1()) + "', ");
            query.append("'" + filterString(student.getAddress2()) + "', ");
            query.append("'" + filterString(student.getCity()) + "', ");
            query.append("'" + filterString(student.getState()) + "', ");
            query.append("'" + filterString(student.getZip()) + "', ");
            query.append("'" + filterString(student.getGender()) + "', ");
            query.append("'" + filterString(student.getDob()) + "', ");

            query.append("'" + filterString(student.getPeriod()) + "', ");
            query.append("'" + filterString(student.getRoom()) + "', ");
            query.append("'" + filterString(student.getTeacher()) + "', ");

            query.append("'" + filterString(student.getGrade()) + "', ");

            query.append("'" + filterString(student.getTrack()) + "', ");
            query.append("'" + filterString(student.getGradDate()) + "', ");
            query.append("'" + filterString(student.getPhoto()) + "', ");

            query.append("'" + filterString(student.getMother()) + "', ");
            query.append("'" + filterString(student.getMotherWorkPhone()) + "', ");
            query.append("'" + filterString(student.getFather()) + "', ");
            query.append("'" + filterString(student.getFatherWorkPhone()) + "', ");
            query.append("'" + filterString(student.getContact()) + "', ");
            query.append("'" + filterString(student.getHomePhone()) + "', ");
            query.append("'" + filterString(student.getEmergencyContact()) + "', ");
            query.append("'" + filterString(student.getEmergencyPhone()) + "', ");
            query.append("'" + filterString(student.getMedical()) + "', ");
            query.append("'" + filterString(student.getNumIncidents()) + "', ");
            query.append("'" + filterString(student.getStatus()) + "', ");
            query.append("'" + filterString(student.getLastAction()) + "', ");

            query.append("'" + filterString(student.getDisciplineRecord()) + "', ");

            query.append("'" + filterString(student.getNotes()) + "', ");

            // STAMP uses mDateFormatter, the same format the other STAMP writers in this class
            // use.
            query.append("'" + filterString(mDateFormatter.format(student.getStamp())) + "', ");
            query.append("'" + filterString(Long.toString(student.getVersion())) + "')");

            this.getResult(query.toString());
            student.setIdentity(getLastIdentity());

            // Custom fields
            Object identity = getLastIdentity();

            // The customs row is keyed by the identity read right after the STUDENTS insert.
            query = new StringBuffer("INSERT INTO CUSTOMS VALUES(" + identity);
            for (int i = 0; i < Student.cNumCustomFields; i++) {
                if (i < Student.cNumCustomFields) {
                    query.append(", '" + filterString(student.getCustomFields()[i]) + "'");
                }
                else {
                    query.append(", ''");
                }
            }
            query.append(")");

            // on failure checkpoint, reconnect and retry
            boolean added = false;
            // The loop ends only when the insert succeeds.
            while (!added) {
                try {
                    getResult(query.toString());

                    added = true;
                }
                catch (Exception e) {
                    getResult("CHECKPOINT");
                    mConnection.close();
                    // create also replaces mDataStore and mSyncManager, since it rebuilds both for
                    // the new connection.
                    this.create();
                }
            }

            // Classes
            Student.StudentClass[] classes = student.getClasses();

            // Uses the identity set on the student after the STUDENTS insert; getClasses must
            // return at least cNumClasses entries.
            query = new StringBuffer("INSERT INTO CLASSES VALUES(" + student.getIdentity());
            for (int i = 0; i < Student.cNumClasses; i++) {
                query.append(", '" + filterString(classes[i].getRoom()) + "'");
                query.append(", '" + filterString(classes[i].getPeriod()) + "'");
                query.append(", '" + filterString(classes[i].getTeacher()) + "'");
                query.append(", '" + filterString(classes[i].getSubject()) + "'");
            }
            query.append(")");
            this.getResult(query.toString());

            return identity;

        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (NotCheckedOutException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Rewrites every column of the STUDENTS, CUSTOMS and CLASSES rows whose IDENT matches the
     * student's identity, sharing the checkpoint counter with addStudent. A missing row is not
     * created; the UPDATE just changes nothing. An SQL error is printed and the remaining updates
     * are skipped.
     */
    public synchronized void modifyStudent(final Student student) {
        student.touch();
        try {
            if (++mStudentsAdded % sSTUDENTS_ADDED_BETWEEN_CHECKPOINTS == 0) {
                mStudentsAdded = 0;
                getResult("CHECKPOINT");
            }

            StringBuffer query = new StringBuffer("UPDATE STUDENTS SET ");
            query.append("FIRST='" + filterString(student.getFirst()) + "', ");
            query.append("MIDDLE='" + filterString(student.getMiddle()) + "', ");
            query.append("LAST='" + filterString(student.getLast()) + "', ");
            query.append("ID='" + filterString(student.getId()) + "', ");
            query.append("ADDRESS_1='" + filterString(student.getAddress1()) + "', ");
            query.append("ADDRESS_2='" + filterString(student.getAddress2()) + "', ");
            query.append("CITY='" + filterString(student.getCity()) + "', ");
            query.append("STATE='" + filterString(student.getState()) + "', ");
            query.append("ZIP='" + filterString(student.getZip()) + "', ");
            query.append("GENDER='" + filterString(student.getGender()) + "', ");
            query.append("DOB='" + filterString(student.getDob()) + "', ");

            query.append("PERIOD='" + filterString(student.getPeriod()) + "', ");
            query.append("ROOM='" + filterString(student.getRoom()) + "', ");
            query.append("TEACHER='" + filterString(student.getTeacher()) + "', ");

            query.append("GRADE='" + filterString(student.getGrade()) + "', ");

            query.append("TRACK='" + filterString(student.getTrack()) + "', ");
            query.append("GRAD_DATE='" + filterString(student.getGradDate()) + "', ");
            query.append("PHOTO='" + filterString(student.getPhoto()) + "', ");

            query.append("MOTHER='" + filterString(student.getMother()) + "', ");
            query.append("MOTHER_WORK_PHONE='" + filterString(student.getMotherWorkPhone()) + "', ");
            query.append("FATHER='" + filterString(student.getFather()) + "', ");
            query.append("FATHER_WORK_PHONE='" + filterString(student.getFatherWorkPhone()) + "', ");
            query.append("CONTACT='" + filterString(student.getContact()) + "', ");
            query.append("HOME_PHONE='" + filterString(student.getHomePhone()) + "', ");
            query.append("EMERGENCY_CONTACT='" + filterString(student.getEmergencyContact()) + "', ");
            query.append("EMERGENCY_PHONE='" + filterString(student.getEmergencyPhone()) + "', ");
            query.append("MEDICAL='" + filterString(student.getMedical()) + "', ");
            query.append("NUM_INCIDENTS='" + filterString(student.getNumIncidents()) + "', ");
            query.append("STATUS='" + filterString(student.getStatus()) + "', ");
            query.append("LAST_ACTION='" + filterString(student.getLastAction()) + "', ");

            query.append("DISCIPLINE_RECORD='" + filterString(student.getDisciplineRecord()) + "', ");

            query.append("NOTES='" + filterString(student.getNotes()) + "', ");
            query.append("STAMP='" + filterString(mDateFormatter.format(student.getStamp())) + "', ");
            query.append("VERSION='" + filterString(Long.toString(student.getVersion())) + "' ");

            query.append("WHERE IDENT=" + student.getIdentity());
            this.getResult(query.toString());

            query = new StringBuffer("UPDATE CUSTOMS SET ");
            String[] customFields = student.getCustomFields();

            for (int i = 0; i < Student.cNumCustomFields; i++) {
                query.append("CUSTOM_" + i + "='" + filterString(customFields[i]) + "'");
                // The separator test relies on seven custom fields: a comma follows fields 0 to 5
                // and none follows field 6.
                if (i < 6) {
                    query.append(", ");
                }
            }
            query.append(" WHERE IDENT=" + student.getIdentity());
            getResult(query.toString());

            query = new StringBuffer("UPDATE CLASSES SET ");
            Student.StudentClass[] classes = student.getClasses();
            for (int i = 0; i < Student.cNumClasses; i++) {
                query.append("ROOM_" + i + "='" + filterString(classes[i].getRoom()) + "', ");
                query.append("PERIOD_" + i + "='" + filterString(classes[i].getPeriod()) + "', ");
                query.append("TEACHER_" + i + "='" + filterString(classes[i].getTeacher()) + "', ");
                query.append("SUBJECT_" + i + "='" + filterString(classes[i].getSubject()) + "'");
                // This test relies on ten classes: a comma follows each class block except the one
                // with index 9.
                if (i < 9) {
                    query.append(", ");
                }
            }
            query.append(" WHERE IDENT=" + student.getIdentity());
            getResult(query.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Student from the three cursors, each already on its row. CLASSES and CUSTOMS are
     * read from column 2 to skip IDENT. STUDENTS is read in column order: IDENT, then 18 strings
     * FIRST through PHOTO (columns 2 to 19), then the classes and customs arrays go into the
     * constructor, then 16 strings MOTHER through VERSION (columns 20 to 35). Returns null on any
     * exception.
     */
    private Student recreateStudent(final ResultSet rs, final ResultSet rs2, final ResultSet rs3) {
        try {
            Student.StudentClass[] classes = new Student.StudentClass[Student.cNumClasses];
            String[] customFieldArray = new String[Student.cNumCustomFields];

            // Class x occupies columns 4x+2 to 4x+5; arguments are evaluated left to right, so
            // they arrive as room, period, teacher, subject.
            int i = 2;
            for (int x = 0; x < Student.cNumClasses; x++) {
                classes[x] = new Student.StudentClass(rs3.getString(i++), rs3.getString(i++), rs3.getString(i++), rs3.getString(i++));
            }
            i = 2;
            for (int x = 0; x < Student.cNumCustomFields; x++) {
                customFieldArray[x] = rs2.getString(i++);
            }
            i = 1;
            return new Student(
                    new Integer(rs.getInt(i++)),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),

                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),

                    rs.getString(i++),

                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),

                    classes,
                    customFieldArray,
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++),
                    rs.getString(i++));
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the eight selected columns into the full Student constructor: they land as IDENT,
     * FIRST, LAST, ID, then ROOM, TEACHER and GRADE, then PHOTO, in the same slots recreateStudent
     * fills from those columns. Every other string is blank and stamp and version are null.
     */
    private Student recreateStudentForQuery(final ResultSet rs) {
        try {
            String blank = "";
            Student.StudentClass[] classes = new Student.StudentClass[Student.cNumClasses];
            String[] customFieldArray = new String[Student.cNumCustomFields];
            for (int x = 0; x < Student.cNumClasses; x++) {
                classes[x] = new Student.StudentClass(blank, blank, blank, blank);
            }
            for (int x = 0; x < Student.cNumCustomFields; x++) {
                customFieldArray[x] = blank;
            }
            int i = 1;
            return new Student(
                    new Integer(rs.getInt(i++)),
                    rs.getString(i++), blank, rs.getString(i++),
                    rs.getString(i++), blank, blank, blank, blank, blank, blank, blank, blank,
                    rs.getString(i++), rs.getString(i++), rs.getString(i++),

                    blank, blank, rs.getString(i++), classes, customFieldArray, blank, blank, blank, blank, blank, blank,
                    blank, blank, blank, blank, blank, blank, blank, blank, null, null);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Removes the student's rows from all four student tables; SUBJECT_CLASSES is keyed by
     * STUDENT_IDENT. The deletes share one try, so a failure skips the rest.
     */
    public synchronized void deleteStudent(final int ident) {
        try {
            this.getResult("DELETE FROM STUDENTS WHERE IDENT=" + ident);
            this.getResult("DELETE FROM CUSTOMS WHERE IDENT=" + ident);
            this.getResult("DELETE FROM CLASSES WHERE IDENT=" + ident);
            this.getResult("DELETE FROM SUBJECT_CLASSES WHERE STUDENT_IDENT=" + ident);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empties the four student tables and leaves USERS untouched; restoreTheSequel calls it before
     * adding rows.
     */
    public synchronized void deleteAllStudents() {
        try {
            this.getResult("DELETE FROM STUDENTS");
            this.getResult("DELETE FROM CUSTOMS");
            this.getResult("DELETE FROM CLASSES");
            this.getResult("DELETE FROM SUBJECT_CLASSES");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns users keyed by identity. Columns are read by position: IDENT, USERNAME, PASSWD, ten
     * permission bits, SORT_INDEX, SORT_ASCENDING, ALLOW_MULTIPLE_LOGINS. A HashMap keeps no
     * order, so the ORDER BY does not carry over to the map. An SQL error returns the users read
     * so far.
     */
    public synchronized Map getUsers() {
        Map usersTable = new HashMap();
        try {
            ResultSet rs = getResult("SELECT * FROM USERS ORDER BY lower(USERNAME)").getResultSet();
            int i = 0;
            while (rs.next()) {
                // The column counter restarts at 1 for each row.
                i = 1;
                User user = new User(new Integer(rs.getInt(i++)), rs.getString(i++), rs.getString(i++), new Permissions(rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++), rs.getBoolean(i++)), rs.getInt(i++), rs.getBoolean(i++), rs.getBoolean(i++));
                usersTable.put(user.getIdentity(), user);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return usersTable;
    }

    /**
     * Inserts a user and returns the new IDENT, or null on failure; the booleans are written into
     * the SQL as true or false.
     */
    public synchronized Object addUser(final User user) {
        Permissions perms = user.getPermissions();
        try {
            StringBuffer query = new StringBuffer("INSERT INTO USERS VALUES(NULL, '" + filterString(user.getUsername()) + "', '" + filterString(user.getPassword()) + "', " + perms.canDoTemplates() + ", " + perms.canEditStudents() + ", " + perms.canUpdatePhotos() + ", " + perms.canAddStudents() + ", " + perms.canDeleteStudents() + ", " + perms.canImportExport() + ", " + perms.canEditUsers() + ", " + perms.canSeeDiscEmer() + ", " + perms.canUpdateAndSetup() + ", " + perms.canDoListings() + ", " + user.getSortIndex() + ", " + user.isSortAscending() + ", " + user.allowMultipleLogins() + ")");
            this.getResult(query.toString());

            return getLastIdentity();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Updates all columns of the user whose IDENT matches; the identity must be an Integer, as the
     * cast in the WHERE clause requires.
     */
    public synchronized void modifyUser(final User user) {
        Permissions perms = user.getPermissions();
        try {
            StringBuffer query = new StringBuffer("UPDATE USERS SET ");
            query.append("USERNAME='" + filterString(user.getUsername()) + "', ");
            query.append("PASSWD='" + filterString(user.getPassword()) + "', ");
            query.append("CAN_DO_TEMPLATES=" + perms.canDoTemplates() + ", ");
            query.append("CAN_EDIT_STUDENTS=" + perms.canEditStudents() + ", ");
            query.append("CAN_UPDATE_PHOTOS=" + perms.canUpdatePhotos() + ", ");
            query.append("CAN_ADD_STUDENTS=" + perms.canAddStudents() + ", ");
            query.append("CAN_DELETE_STUDENTS=" + perms.canDeleteStudents() + ", ");
            query.append("CAN_IMPORT_EXPORT=" + perms.canImportExport() + ", ");
            query.append("CAN_EDIT_USERS=" + perms.canEditUsers() + ", ");
            query.append("CAN_SEE_DISC_EMER=" + perms.canSeeDiscEmer() + ", ");
            query.append("CAN_UPDATE_AND_SETUP=" + perms.canUpdateAndSetup() + ", ");
            query.append("CAN_DO_LISTINGS=" + perms.canDoListings() + ", ");
            query.append("SORT_INDEX=" + user.getSortIndex() + ", ");
            query.append("SORT_ASCENDING=" + user.isSortAscending() + ", ");
            query.append("ALLOW_MULTIPLE_LOGINS=" + user.allowMultipleLogins());
            query.append(" WHERE IDENT=" + ((Integer)user.getIdentity()).intValue());
            this.getResult(query.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public synchronized void removeUser(final User user) {
        try {
            this.getResult("DELETE FROM USERS WHERE IDENT=" + user.getIdentity());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an export and returns at once: the monitor is shown on the Swing event thread through
     * invokeAndWait, then exportTheSequel runs on a new thread. Because exportTheSequel is
     * synchronized, the worker waits for this method to release the lock and then holds it until
     * the file is written, blocking other synchronized calls meanwhile. A sortIndex of 0 or less
     * becomes 3.
     */
    public synchronized void export(LinkedList students, final int sortIndex, final boolean ascending, ExportOptions options) {
        int index = sortIndex;
        // 3 is LAST in the field list, as in getStudentIdents.
        if (index <= 0) {
            index = 3;
        }

        DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Exporting to '" + options.mFilename + "'", "Exporting", 0, 100);
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setMillisToPopup(0);

        final LinkedList students2 = students;
        final int sortIndex2 = index;
        final boolean ascending2 = ascending;
        options.getFields();
        final ExportOptions options2 = options;

        Runnable doShow = new Runnable() {
            public void run() {
                progressMonitor.show();
            }
        };
        (new Thread() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(doShow);
                    exportTheSequel(progressMonitor, students2, sortIndex2, ascending2, options2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Wraps the file name, delimiter and field list in ExportOptions and delegates to the other
     * export.
     */
    public synchronized void export(final String outFilename, char delim, Vector fields, LinkedList students, final int sortIndex, final boolean ascending) {
        ExportOptions options = new ExportOptions(outFilename, fields);
        options.mDelim = delim;
        export(students, sortIndex, ascending, options);
    }
    /**
     * Writes a header line and one delimited line per student. With students null, every student
     * is read through one join of STUDENTS, CUSTOMS and CLASSES sorted by sortIndex; otherwise
     * each listed student is loaded with getStudent in list order. Line breaks in values become
     * '|', images go through options.exportImage, and a completion dialog follows. I/O and SQL
     * errors are printed.
     */
    public synchronized void exportTheSequel(DeluxeProgressMonitor progressMonitor, LinkedList students, final int sortIndex, final boolean ascending, ExportOptions options) {
        final String outFilename = options.getExportDataFilePath();
        final char delim = options.mDelim;
        Vector fields = options.getFields();
        try {
            boolean wantClasses = false;
            File outputFile = new File(outFilename);
            File dir = new File(outputFile.getParent());
            if (dir != null && !dir.exists()) {
                dir.mkdir();
            }
            if (options != null && options.mSeparateImageDirEnabled) {
                dir = new File(options.mSeparateImageDir);
                if (dir != null && !dir.exists()) {
                    dir.mkdir();
                }
            }
            // An existing file is deleted first so the export replaces it.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fileOut = new FileOutputStream(outputFile);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fileOut));

            // Without a field list, every server field except index 0 and names starting with
            // "Unknown:" is exported, in index order.
            if (fields == null) {
                String[] fieldNames = mServer.getFieldNames();
                fields = new Vector(fieldNames.length - 2);
                for (int i = 1; i < fieldNames.length; i++) {
                    if (!fieldNames[i].startsWith("Unknown:")) {
                        fields.addElement(new Field(fieldNames[i], i, i, true, null));
                    }
                }
            }

            Vector studentFields = new Vector();
            for (int i = 0; i < fields.size(); i++) {
                Field field = (Field)fields.elementAt(i);
                if (field.getIndex() == -1) { // index -1 stands for the class columns
                    wantClasses = true;
                }
                else {
                    studentFields.addElement(field);
                }
            }
            // Header names come from each Field's toString, separated by the delimiter, with none
            // after the last.
            for (int i = 0; i < studentFields.size(); i++) {
                out.writeBytes(studentFields.elementAt(i).toString());
                if (i != studentFields.size() - 1) {
                    out.writeByte(delim);
                }
            }

            // Class headers go after the student headers, four per class numbered from 1, each
            // preceded by the delimiter.
            if (wantClasses == true) {
                for (int i = 1; i <= Student.cNumClasses; i++) {
                    out.writeByte(delim);
                    out.writeBytes(" Class Room " + i);
                    out.writeByte(delim);
                    out.writeBytes(" Class Period " + i);
                    out.writeByte(delim);
                    out.writeBytes(" Class Teacher " + i);
                    out.writeByte(delim);
                    out.writeBytes(" Class Subject " + i);
                }
            }


            out.writeByte('\n');

            int tblRowCount = 0;
            if (students == null) {
                System.out.println("Students is null, exporting all students");
                Result result;
                ResultSet rs;
                progressMonitor.setNote("Querying Database...");
                String orderBy = " ASC";
                if (!ascending) {
                    orderBy = " DESC";
                }
                // sortIndex indexes mFieldNames, so getFieldNames must have run. In this join,
                // field index n is result column n + 1.
                result = getResult("SELECT * FROM STUDENTS, CUSTOMS, CLASSES WHERE STUDENTS.IDENT=CUSTOMS.IDENT AND STUDENTS.IDENT=CLASSES.IDENT ORDER BY lower(" + mFieldNames[sortIndex] + ") " + orderBy + ", lower(STUDENTS.LAST) ASC, lower(STUDENTS.FIRST) ASC");

                progressMonitor.setNote("Counting...");
                progressMonitor.setNote("Retrieving RS...");
                rs = result.getResultSet();
                // A separate COUNT query supplies the monitor's maximum and the total shown.
                ResultSet rs2 = getResult("SELECT COUNT(*) AS rowcount FROM STUDENTS").getResultSet();
                rs2.next();
                tblRowCount = rs2.getInt("rowcount");
                rs2.close();
                progressMonitor.setMaximum(tblRowCount);
                System.out.println("Total Students: " + tblRowCount);
                int studentsExportedCounter = 0;
                while (rs.next()) {
                    for (int i = 0; i < studentFields.size(); i++) {
                        out.writeBytes(rs.getString(((Field)studentFields.elementAt(i)).getIndex() + 1).replace('\n', '|'));
                        if (i != studentFields.size() - 1) {
                            out.writeByte(delim);
                        }
                    }
                    if (options != null) {
                        options.exportImage(rs.getString(Field.cPHOTO.getIndex() + 1), studentsExportedCounter, rs);
                    }
                    if (wantClasses != false) {
                        // Class columns follow the STUDENTS and CUSTOMS columns. With 43 field
                        // names, i starts at 44, the skip makes it 45 and len is 85, so columns 45
                        // to 84 are written, 40 values, four per class; column 44 is then
                        // CLASSES.IDENT.
                        int i = mServer.getFieldNames().length + 1;
                        final int len = i + 40 + 1;

                        for (i++/*skip identity*/; i < len; i++) {
                            String data = rs.getString(i);
                            out.writeByte(delim);
                            out.writeBytes(data);
                        }
                    }
                    out.writeByte('\n');
                    // When images are exported the monitor updates on every student, otherwise on
                    // every 13th.
                    if (studentsExportedCounter % 13 == 0 || options.mExportImages) {
                        progressMonitor.setNote("Student " + studentsExportedCounter + " of " + tblRowCount);
                        progressMonitor.setProgress(studentsExportedCounter);
                    }
                    studentsExportedCounter++;
                }
            }
            else {
                // Progress is the zero-based position, so the maximum is size - 1.
                progressMonitor.setMaximum(students.size() - 1);
                Student student;
                Field field;

                for (int i = 0; i < students.size(); i++) {
                    try {
                        // Reloads each student in full by identity; a student deleted meanwhile
                        // throws DoesNotExistException, which is printed and its line skipped.
                        student = getStudent((Integer)((Student)students.get(i)).getIdentity());
                        for (int x = 0; x < studentFields.size(); x++) {
                            field = (Field)studentFields.elementAt(x);
                            // the field list counts the CUSTOMS table's IDENT before the customs, the student does not
                            String fieldValue = student.getFieldValue(field.getIndex() > Field.cCUSTOM_0.getIndex() ? field.getIndex() - 1 : field.getIndex());
                            fieldValue = fieldValue.replace('\n', '|');
                            out.writeBytes(fieldValue);
                            if (x != studentFields.size() - 1) {
                                out.writeByte(delim);
                            }
                            if (options != null && field.getName() == Field.cPHOTO.getName()) {
                                options.exportImage(fieldValue, i, null);
                            }
                        }
                        // Each class value is preceded by the delimiter, since char plus String
                        // concatenates into a String.
                        if (wantClasses != false) {
                            Student.StudentClass[] classes = student.getClasses();
                            for (int classIndex = 0; classIndex < Student.cNumClasses; classIndex++) {
                                out.writeBytes(delim + classes[classIndex].getRoom());
                                out.writeBytes(delim + classes[classIndex].getPeriod());
                                out.writeBytes(delim + classes[classIndex].getTeacher());
                                out.writeBytes(delim + classes[classIndex].getSubject());
                            }
                        }
                        out.writeByte('\n');
                    }
                    catch (DoesNotExistException e2) {
                        e2.printStackTrace();
                    }
                    if (i % 13 == 0) {
                        progressMonitor.setNote("Student " + i + " of " + students.size());
                        if (i <= progressMonitor.getMaximum()) {
                            progressMonitor.setProgress(i);
                        }
                    }
                }
            }

            // Flushing the DataOutputStream pushes out the buffered bytes before the file stream
            // is closed.
            out.flush();
            fileOut.close();
            progressMonitor.close();
            JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Completed to `" + outputFile.toString() + "'.", "Completion", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes every student to a comma-separated file that restore reads back: a header of field
     * names, then one line per student with each field value followed by a comma and, last, the
     * class values joined by '|'. Index 0, names starting with "Unknown:", STAMP and VERSION are
     * left out. The monitor is shown from the calling thread; I/O and SQL errors are printed.
     */
    public synchronized void backup(String filename) {
        try {
            File outputFile = new File(filename);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fileOut = new FileOutputStream(outputFile);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fileOut));

            DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Backing Up", "", 0, 100);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);

            progressMonitor.show();
            Result result;
            ResultSet rs;
            progressMonitor.setNote("Querying Database...");
            // Rows come out ordered by first and then last name, case ignored.
            result = getResult("SELECT * FROM STUDENTS, CUSTOMS, CLASSES WHERE STUDENTS.IDENT=CUSTOMS.IDENT AND STUDENTS.IDENT=CLASSES.IDENT ORDER BY lower(STUDENTS.FIRST) ASC, lower(STUDENTS.LAST) ASC, lower(STUDENTS.FIRST) ASC");
            progressMonitor.setNote("Counting...");
            progressMonitor.setMaximum(result.getUpdateCount() - 1);
            progressMonitor.setNote("Retrieving RS...");
            rs = result.getResultSet();
            String fieldNames[] = mServer.getFieldNames();
            for (int i = 1; i < fieldNames.length; i++) {
                if (!fieldNames[i].startsWith("Unknown:") && i != Field.cSTAMP.getIndex() && i != Field.cVERSION.getIndex()) {
                    out.writeBytes(fieldNames[i]);
                    if (i != fieldNames.length - 1) {
                        out.writeByte(',');
                    }
                }
            }
            out.writeByte('\n');
            int counter = 0;
            while (rs.next()) {
                // Result column i holds field i - 1, since result columns count from 1 and field
                // indexes from 0; starting at 2 skips STUDENTS.IDENT.
                int i = 2;
                for (i = 2; i <= fieldNames.length; i++) {
                    // the stamp and version stay out (the stamp's date holds commas); a restore stamps anew
                    if (!(fieldNames[i - 1].startsWith("Unknown:")) && i - 1 != Field.cSTAMP.getIndex() && i - 1 != Field.cVERSION.getIndex()) {
                        // Line breaks become '|'; restore turns '|' back into line breaks.
                        out.writeBytes(rs.getString(i).replace('\n', '|'));
                        out.writeByte(',');
                    }
                }

                // class columns follow, joined with '|'
                int finalParenCol = i;
                // With 43 field names the loop above leaves i at 44; len is 85 and the skip starts
                // at 45, giving the 40 class values in columns 45 to 84.
                final int len = finalParenCol + 40 + 1;

                for (i++/*skip identity*/; i < len; i++) {
                    out.writeBytes(rs.getString(i));
                    // Inside the loop i is below len, so every class value, the last included, is
                    // followed by '|'; restore reads exactly four tokens per class from this
                    // column.
                    if (i != len) {
                        out.writeByte('|');
                    }
                }

                out.writeByte('\n');
                if (counter % 13 == 0) {
                    progressMonitor.setNote("Student " + counter);
                    progressMonitor.setProgress(counter);
                }
                counter++;
            }

            out.flush();
            fileOut.close();
            progressMonitor.close();

            JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Completed to `" + outputFile.toString() + "'.", "Completion", JOptionPane.INFORMATION_MESSAGE);


        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads the whole backup file into rows on the calling thread, then shows the monitor through
     * invokeAndWait and runs restoreTheSequel on a new thread, which waits for this synchronized
     * method to return before taking the lock. A file that cannot be read is printed and nothing
     * else happens.
     */
    public synchronized void restore(String fileName) {
        try {
            DelimitedFile df = new DelimitedFile();
            df.open(fileName, ',');
            final Vector rows = df.getRows();
            final DelimitedFile restoreFile = df;
            final String filename = fileName;
            // Row 0 is the header, so the last data row is at rows.size() - 1.
            final DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Importing from '" + fileName + "'", "Restoring", 0, rows.size() - 1);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);


            Runnable doShow = new Runnable() {
                public void run() {
                    progressMonitor.show();
                }
            };
            (new Thread() {
                public void run() {
                    try {
                        SwingUtilities.invokeAndWait(doShow);
                        restoreTheSequel(filename, restoreFile, rows, progressMonitor);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces all students with the rows of a backup file: it empties the four student tables,
     * rebuilds each Student from a row, adds it with addStudent, then checkpoints and refreshes
     * the main client window. A row that throws NotCheckedOutException is skipped.
     */
    public synchronized void restoreTheSequel(String fileName, DelimitedFile df, Vector rows, DeluxeProgressMonitor progressMonitor) {
        try {
            deleteAllStudents();

            String fieldNames[] = mServer.getFieldNames();
            // Ends up as the last field index whose name starts with "Unknown: ", or 0 when none
            // does; the mapping below shifts backup columns from customIndex - 3 on by three
            // instead of one. Example with customIndex 35: column 31 goes to field 32 and column
            // 32 to field 35.
            int customIndex = 0;
            for (int i = 1; i < fieldNames.length; i++) {
                if (fieldNames[i].startsWith("Unknown: ")) {
                    customIndex = i;
                }
            }

            Student s;
            Vector vect;
            String str;
            Student.StudentClass[] scta = null;
            // Starts at 1 to skip the header row.
            for (int i = 1; i < rows.size(); i++) {
                try {
                    s = new Student();
                    vect = (Vector)rows.get(i);
                    for (int x = 0; x < vect.size(); x++) {
                        if (x < vect.size() - 1) {
                            str = vect.get(x).toString();
                            // Empty values are skipped, leaving the new Student's default for that
                            // field.
                            if (str.length() > 0) {
                                // the backup leaves out the stamp, the version and the customs' IDENT before the customs
                                s.setFieldValue((x >= customIndex - 3 ? x + 3 : x + 1), str.replace('|', '\n'));
                            }
                        }
                        else {
                            // the last column holds the classes, joined with '|'
                            str = vect.get(x).toString();
                            scta = new Student.StudentClass[Student.cNumClasses];

                            // The class column is split on '|' into four tokens per class, in the
                            // room, period, teacher, subject order backup wrote them.
                            SimpleStringTokenizer sToker = new SimpleStringTokenizer(str, '|');

                            for (int y = 0; y < scta.length; y++) {
                                scta[y] = new Student.StudentClass(sToker.nextToken(), sToker.nextToken(), sToker.nextToken(), sToker.nextToken());
                            }

                            s.setClasses(scta);
                        }
                    }

                    // addStudent gives the row a new IDENT; identities from before the backup are
                    // not kept.
                    this.addStudent(s);
                }
                catch (NotCheckedOutException e9) {
                    e9.printStackTrace();
                }
                // The monitor updates every 13th row and on the last one.
                if (i % 13 == 0 || i == rows.size() - 1) {
                    progressMonitor.setProgress(i);
                }
            }
            this.getResult("CHECKPOINT");
            // The main frame must be an SISClient here; the cast throws otherwise.
            SISClient frame = (SISClient)GlobalProperties.getDefaultGlobalProperties().getMainFrame();
            JOptionPane.showMessageDialog(frame, "Restore Completed from `" + fileName + "'.", "Completion", JOptionPane.INFORMATION_MESSAGE);
            frame.refreshStudentList();
            (frame.getStudentIterator()).first();
            frame.refreshCurrentStudent();
        }
        catch (SQLException e7) {
            e7.printStackTrace();
        }
    }

    /**
     * Reads a delimited file of student rows in the students.txt column layout; for each row it
     * sets a new photo name on matching students or, if none matches and addNotFound is set, adds
     * a student, then copies the photo. The file is read on the calling thread; the work runs on a
     * new thread after the monitor is shown.
     */
    public void update(String fileName, char delimiter, boolean byId, String suffix, boolean addNotFound) {
        try {
            DelimitedFile photoXLS = new DelimitedFile();
            photoXLS.open(fileName, delimiter);
            final Vector rows = photoXLS.getRows();
            final boolean inById = byId;
            final String finalSuffix = suffix;
            final boolean addIfNotFound = addNotFound;

            // Photos named in the file are looked up in the folder that holds the file.
            final File sourceDir = new File(new File(fileName).getParent());

            final DeluxeProgressMonitor progressMonitor = new DeluxeProgressMonitor(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Updating from '" + fileName + "'", "Updating", 0, rows.size() - 1);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);


            Runnable doShow = new Runnable() {
                public void run() {
                    progressMonitor.show();
                }
            };
            (new Thread() {
                public void run() {
                    try {
                        SwingUtilities.invokeAndWait(doShow);
                        updateTheSequel(rows, inById, finalSuffix, addIfNotFound, sourceDir, progressMonitor);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker for update. The main window is hidden while it runs and shown again, with a summary
     * or error dialog, through invokeLater. Each row from index 3 is matched either by student id
     * or by first name, last name, grade and teacher, each as a case-insensitive prefix through
     * getStudentIdents. Column positions follow students.txt: first 0, last 1, id 2, teacher 13,
     * grade 14, photo 26.
     */
    public void updateTheSequel(Vector rows, boolean inById, String newPhotoSuffix, boolean addIfNotFound, File sourceDir, DeluxeProgressMonitor progressMonitor) {
        try {
            SISClient client = (SISClient)GlobalProperties.getDefaultGlobalProperties().getMainFrame();
            client.setVisible(false);
            // One probe student serves every row; in a given mode each row overwrites the same
            // fields, so no value carries over between rows.
            Student photoStudent = new Student();
            int updateCounter = 0;

            // student rows start after three header lines
            for (int i = 3; i < rows.size(); i++) {
                Vector vect = (Vector)rows.get(i);
                try {
                    int iFirstIndex = 0;
                    int iLastIndex = 1;
                    int iTeacharIndex = 13;
                    int iGradeIndex = 14;
                    int iIdIndex = 2;
                    int photoIndex = 26;
                    if (inById) {
                        photoStudent.setId(vect.get(iIdIndex).toString());
                    }
                    else {
                        photoStudent.setFirst(vect.get(iFirstIndex).toString());
                        photoStudent.setLast(vect.get(iLastIndex).toString());
                        photoStudent.setGrade(vect.get(iGradeIndex).toString());
                        photoStudent.setTeacher(vect.get(iTeacharIndex).toString());
                    }
                    Integer[] identities = null;
                    // In id mode a row with an empty id is not searched, so identities stays null
                    // and the row is handled as not found.
                    if ((!inById) || (!photoStudent.getId().equals(""))) {
                        identities = getStudentIdents(photoStudent, -1, true);
                    }
                    // The suffix goes before the last dot: photo kid.jpg with suffix _new becomes
                    // kid_new.jpg. A name without a dot is used unchanged.
                    String newPhotoNameRoot = (vect.get(photoIndex).toString());
                    String newPhotoName = newPhotoNameRoot;
                    int position = newPhotoNameRoot.lastIndexOf('.');
                    if (position != -1) {
                        newPhotoName = newPhotoNameRoot.substring(0, position) + newPhotoSuffix + newPhotoNameRoot.substring(position, newPhotoNameRoot.length());
                    }

                    // Every matching student gets the new photo name, but the row counts once in
                    // updateCounter.
                    if ((identities != null) && (identities.length > 0)) {
                        for (int index = 0; index < identities.length; index++) {
                            Student student = getStudent(identities[index].intValue());
                            student.setCheckedOut(true);
                            student.setPhoto(newPhotoName);
                            modifyStudent(student);
                        }
                        updateCounter++;
                    }
                    else if (addIfNotFound) {
                        Student newStudent = new Student();
                        int index = 0;
                        if (index < vect.size()) {
                            newStudent.setFirst(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setLast(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setId(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setAddress1(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCity(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setState(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setZip(vect.get(index++).toString());
                        }

                        if (index < vect.size()) {
                            newStudent.setMother(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setHomePhone(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setFather(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setFatherWorkPhone(vect.get(index++).toString());
                        }

                        if (index < vect.size()) {
                            newStudent.setGender(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setDob(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setTeacher(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setGrade(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setRoom(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setPeriod(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setTrack(vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setGradDate(vect.get(index++).toString());
                        }

                        if (index < vect.size()) {
                            newStudent.setCustomField(0, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(1, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(2, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(3, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(4, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(5, vect.get(index++).toString());
                        }
                        if (index < vect.size()) {
                            newStudent.setCustomField(6, vect.get(index++).toString());
                        }

                        if (index < vect.size()) {
                            newStudent.setPhoto(newPhotoName);
                        }


                        addStudent(newStudent);


                    }

                    // The file named in the row is copied from the source folder to the preferred
                    // directory under the suffixed name, for matched, added and unmatched rows
                    // alike; copy failures are ignored.
                    try {
                        InstallUtilities.copyFile(new File(sourceDir, newPhotoNameRoot).toString(), new File(mServer.getGeneralManager().getPreferredDirectory(), newPhotoName).toString());
                    }
                    catch (FileNotFoundException e) {
                    }
                    catch (IOException e10) {
                    }
                }
                catch (NotCheckedOutException e) {
                    e.printStackTrace();
                }
                catch (DoesNotExistException e3) {
                    e3.printStackTrace();
                }
                if (i % 13 == 0 || i == rows.size() - 1) {
                    progressMonitor.setProgress(i);
                    progressMonitor.setNote("Updating record " + i + " of " + rows.size() + ".");
                }
            }

            // Runs on the worker thread once all rows are done; the re-show and the summary dialog
            // follow on the event thread.
            getResult("CHECKPOINT");
            ((SISClient)GlobalProperties.getDefaultGlobalProperties().getMainFrame()).refreshStudentList();
            final int fUpCounter = updateCounter;

            SwingUtilities.invokeLater(
                    new Runnable() {
                public void run() {
                    JFrame mainFrame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
                    // shown on the event thread: from this worker it deadlocked with the student list's refresh
                    mainFrame.setVisible(true);
                    // Appended is computed as the data rows minus the updated rows.
                    JOptionPane.showMessageDialog(mainFrame, "Updated " + fUpCounter + " records.\nAppended " + ((rows.size() - 3) - fUpCounter) + " records.", "Update", JOptionPane.INFORMATION_MESSAGE);
                    if (mainFrame instanceof SISClient) {
                        ((SISClient)mainFrame).refreshStudentList();
                        ((SISClient)mainFrame).refreshCurrentStudent();
                    }
                }
            }
            );

        }
        catch (Exception e) {
            // On any failure the monitor closes and an error dialog reports the exception text,
            // again with the window re-shown on the event thread.
            e.printStackTrace();
            progressMonitor.close();
            final String fError = e.toString();
            SwingUtilities.invokeLater(
                    new Runnable() {
                public void run() {
                    JFrame mainFrame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
                    mainFrame.setVisible(true);
                    JOptionPane.showMessageDialog(mainFrame, "Error updating: " + fError, "Update", JOptionPane.ERROR_MESSAGE);
                    if (mainFrame instanceof SISClient) {
                        ((SISClient)mainFrame).refreshStudentList();
                        ((SISClient)mainFrame).refreshCurrentStudent();
                    }
                }
            }
            );
        }

    }

    /**
     * Sets one field to the same value on each listed student, one UPDATE per student. Indexes
     * above 34 are taken to name CUSTOMS columns and the rest STUDENTS columns; the column name
     * comes from field.getDatabaseName(). A failed UPDATE is printed but still counted, and the
     * summary dialog reports students.size().
     */
    public synchronized void replaceStudentField(LinkedList students, Field field, String replaceWith, DeluxeProgressMonitor progressMonitor) {
        int numberReplaced = 0;
        String table;
        if (field.getIndex() > 34) {
            table = "CUSTOMS";
        }
        else {
            table = "STUDENTS";
        }
        ListIterator iter = students.listIterator(0);
        while (iter.hasNext()) {
            try {
                this.getResult("UPDATE " + table + " SET " + field.getDatabaseName() + "='" + filterString(replaceWith) + "' WHERE IDENT=" + ((Student)iter.next()).getIdentity());
            }
            catch (SQLException e3) {
                e3.printStackTrace();
            }
            numberReplaced++;
            if (numberReplaced % 13 == 0) {
                progressMonitor.setProgress(numberReplaced);
            }
        }
        progressMonitor.close();
        JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "The " + field.getName() + " field of " + students.size() + " records was replaced with \"" + replaceWith + "\"", "Replace complete", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Deletes each listed student's rows from the four student tables, checkpoints, and refreshes
     * the student list of whichever client frame is the main frame. The monitor is closed whether
     * or not an error stopped the loop.
     */
    public synchronized void deleteStudents(LinkedList students, DeluxeProgressMonitor progressMonitor) {
        try {
            int deleted = 0;
            ListIterator iter = students.listIterator(0);
            int identity = -1;
            while (iter.hasNext()) {
                identity = ((Integer)((Student)iter.next()).getIdentity()).intValue();
                this.getResult("DELETE FROM STUDENTS WHERE IDENT=" + identity);
                this.getResult("DELETE FROM CUSTOMS WHERE IDENT=" + identity);
                this.getResult("DELETE FROM CLASSES WHERE IDENT=" + identity);
                this.getResult("DELETE FROM SUBJECT_CLASSES WHERE STUDENT_IDENT=" + identity);
                deleted++;
                if (deleted % 13 == 0) {
                    progressMonitor.setProgress(deleted);
                }
            }
            this.getResult("CHECKPOINT");
            JFrame mainFrame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
            if (mainFrame instanceof SISClient) {
                ((SISClient)mainFrame).refreshStudentList();
            }
            else if (mainFrame instanceof Query) {
                ((Query)mainFrame).getClient().refreshStudentList();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        progressMonitor.close();
    }
    /**
     * HSQLDB's SHUTDOWN COMPACT rewrites the database files and shuts the database down; create
     * then reconnects and rebuilds the data store and SyncManager.
     */
    public synchronized void compactDB() {
        try {
            getResult("SHUTDOWN COMPACT");
            mConnection.close();
            create();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Both sync methods hand the work to the SyncManager built by create; being synchronized, they
     * block the other synchronized calls on this object until done.
     */
    public synchronized void sync(DeluxeProgressMonitor progressMonitor, IConflictResolver resolver) throws SyncException {
        mSyncManager.sync(progressMonitor, resolver);
    }
    public synchronized void syncPalm(DeluxeProgressMonitor progressMonitor, IConflictResolver resolver) throws SyncException {
        mSyncManager.syncPalm(progressMonitor, resolver);
    }
    /**
     * COUNT(STAMP) counts only STUDENTS rows whose STAMP is not null.
     */
    public int getNumberOfSubjects() throws SQLException {
        ResultSet resultSet = getResult("SELECT COUNT(STAMP) FROM STUDENTS").getResultSet();
        resultSet.next();
        return resultSet.getInt(1);
    }
    /**
     * Applies upgrade.xml from the working directory with XmlRestore on the current connection,
     * then renames it to upgrade-old.xml so it is not applied again. Returns false when the file
     * is missing or any step fails.
     */
    public boolean checkUpgrade() {
        try {
            File upgradeFile = new File("upgrade.xml");
            if (!upgradeFile.exists()) {
                System.out.println("No upgrade file, skipping uprade...");
                return false;
            }
            XmlRestore upgradeRestore = new XmlRestore();
            upgradeRestore.useDatabase(mConnection);
            upgradeRestore.read("upgrade.xml");
            upgradeFile.renameTo(new File("upgrade-old.xml"));
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
