package com.zalnoto.sis.server;

import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.sis.client.SessionManager;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The server side of SIS: it opens the database, creates it on the first run,
 * and holds the managers that sessions work through.  It is never shown; the
 * server's dialogs and progress monitors hang on it.
 */
public class SISServer extends JFrame {

	/** the first user, made with every permission on the first run; the Users dialog does not list it */
	public static final String cBACKDOOR_USER_NAME = "sis";
	private static final String cBACKDOOR_PASSWORD = "sis";

	/** where uploaded photos go, as a URL to put the file name after */
	public static final String cPhotoPath = "file:///" + System.getProperty("user.dir") + "/web/photos/";

	/** the studio's student list that the first run imports */
	private static final String cStudentsTxt = "photos" + File.separator + "Students.txt";

	/** the info lines readDBInfo saved from the Students.txt */
	private static final String cInfoFilename = "info.bin";

	private DatabaseConnectionOptions mOptions;
	private boolean mStartedDbServer;
	private SISDatabase mDatabase;
	private GeneralManagerImpl mGeneralManager;
	private ManagerImpl mUserManager;
	private ManagerImpl mStudentManager;
	private SessionManager mSessionManager;
	private String[] mFieldNames;

	/**
	 * Creates the server on the database that sis.ini names.
	 */
	public SISServer() {
		super("SIS Server");

		mOptions = new DatabaseConnectionOptions().loadOptions();
		if (DatabaseConnectionOptions.cDbServerMode.equals(mOptions.mDbMode)) {
			try {
				mOptions.startServer();
				mStartedDbServer = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mDatabase = new SISDatabase(mOptions.getUri(), this);
	}

	/**
	 * Opens the database (creating and filling it on the first run) and the managers.
	 */
	public void start() throws RemoteException {
		mDatabase.create();
		mGeneralManager = new GeneralManagerImpl(this);

		if (!mDatabase.isInitialized()) {
			mDatabase.reset();
			mDatabase.addUser(new User(null, cBACKDOOR_USER_NAME, cBACKDOOR_PASSWORD, new Permissions(true, true, true, true, true, true, true, true, true, true), Field.cLAST_NAME.getIndex(), true, true));
			try {
				mDatabase.readFromStudentsTxt(new File(cStudentsTxt));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (new File(cInfoFilename).exists()) {
			mDatabase.readDBInfo(new File(cInfoFilename));
		}
		mDatabase.checkVersion();
		mDatabase.checkUpgrade();
		refreshFieldNames();

		mUserManager = new ManagerImpl(new UserStorageInterface(mDatabase));
		mStudentManager = new ManagerImpl(new StudentStorageInterface(mDatabase));
		mSessionManager = new SessionManagerImpl(mStudentManager, mUserManager, mGeneralManager);
	}

	public GeneralManager getGeneralManager() {
		return mGeneralManager;
	}

	public SessionManager getSessionManager() {
		return mSessionManager;
	}

	/**
	 * Gets the names of the fields, in the order of the columns of the
	 * STUDENTS and CUSTOMS tables; columns that are no field start with "Unknown: ".
	 * @return the names of the fields.
	 */
	public String[] getFieldNames() {
		return mFieldNames;
	}

	/**
	 * Reads the field names again, after the custom names or the postal setting changed.
	 */
	public synchronized void refreshFieldNames() {
		String[] columns = mDatabase.getFieldNames();
		String[] customNames = null;
		boolean usePostal = false;
		try {
			customNames = mGeneralManager.getCustomNames();
			usePostal = mGeneralManager.usePostal();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Field[] fields = Field.cDefaultFieldObjsBasic;
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = "Unknown: " + columns[i];
			if (columns[i].equals(Field.cIDENT.getDatabaseName()))
				continue; // the STUDENTS and CUSTOMS tables' own IDENT is no field
			if (columns[i].startsWith("CUSTOM_")) {
				names[i] = customNames[Integer.parseInt(columns[i].substring("CUSTOM_".length()))];
			} else if (usePostal && columns[i].equals(Field.cZIP.getDatabaseName())) {
				names[i] = "Postal Code";
			} else {
				for (int f = 0; f < fields.length; f++) {
					if (columns[i].equals(fields[f].getDatabaseName()))
						names[i] = fields[f].getName();
				}
			}
		}
		mFieldNames = names;
	}

	public void export(LinkedList pStudents, int pSortIndex, boolean pAscending, ExportOptions pOptions) {
		mDatabase.export(pStudents, pSortIndex, pAscending, pOptions);
	}

	public void export(String pFilename, char pDelimiter, Vector pFields, LinkedList pStudents, int pSortIndex, boolean pAscending) {
		mDatabase.export(pFilename, pDelimiter, pFields, pStudents, pSortIndex, pAscending);
	}

	public void backup(String pFilename) {
		mDatabase.backup(pFilename);
	}

	public void restore(String pFilename) {
		mDatabase.restore(pFilename);
	}

	public void update(String pFilename, char pDelimiter, boolean pById, String pSuffix, boolean pAddNotFound) {
		mDatabase.update(pFilename, pDelimiter, pById, pSuffix, pAddNotFound);
	}

	public void replaceStudentField(LinkedList pStudents, Field pField, String pText, DeluxeProgressMonitor pDPM) {
		mDatabase.replaceStudentField(pStudents, pField, pText, pDPM);
	}

	public void deleteStudents(LinkedList pStudents, DeluxeProgressMonitor pDPM) {
		mDatabase.deleteStudents(pStudents, pDPM);
	}

	public void compactDB() {
		mDatabase.compactDB();
	}

	public void sync(DeluxeProgressMonitor pDPM, IConflictResolver pResolver) {
		try {
			mDatabase.sync(pDPM, pResolver);
		} catch (SyncException e) {
			syncFailed(e, pDPM);
		}
	}

	public void syncPalm(DeluxeProgressMonitor pDPM, IConflictResolver pResolver) {
		try {
			mDatabase.syncPalm(pDPM, pResolver);
		} catch (SyncException e) {
			syncFailed(e, pDPM);
		}
	}

	private void syncFailed(SyncException pException, DeluxeProgressMonitor pDPM) {
		pException.printStackTrace();
		pDPM.close();
		JOptionPane.showMessageDialog(this, "Error syncing: " + pException.getMessage(), "SyncException", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Closes the database, and stops the database server if this program started it.
	 */
	public void finalize() {
		try {
			mDatabase.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (mStartedDbServer)
			mOptions.stopServer();
	}
}
