/*
 * Serves the remote GeneralManager calls for one installation: it keeps settings in an INI file
 * and hands data work to the SISServer passed in. The constructor loads the INI, moving a legacy
 * file to the new name when needed. It then fills the custom field names, discipline actions and
 * device and reminder settings from it. Most setters update the in-memory INI and save it at once
 * through saveIni; setDBInfo keeps its values only in memory. Photo lookups search a preferred
 * directory, then a secondary one, and both fall back to a photos folder under the working
 * directory. Export, backup, sync, restore, update, delete and compaction calls are passed
 * straight to the server.
 */
package com.zalnoto.sis.server;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.FileTransferThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This class is the implementation of the GeneralManager interface.
 * It acts as a facade over the many functions that are required to
 * to complete configure and operate an SIS installation.
 */
public class GeneralManagerImpl implements GeneralManager {
	/**
	 * Target of every save. The constructor opens the file by the same literal name.
	 */
	private final static String cIniFilename = "sis.ini";
	
	/**
	 * Settings shared by every method here. It is opened only in the constructor and written by
	 * saveIni and setInitialized.
	 */
	private INIFile mIniFile;
	/**
	 * Allocated with Student.cNumCustomFields slots. setCustomNames swaps in the caller's array,
	 * so writeCustomNames needs that array to have at least that many entries.
	 */
	private String[] mCustomNames;
	/**
	 * Set only by setDBInfo and never written to the INI, so all three are null after each start
	 * until a client sets them.
	 */
	private String mLab, mSchool, mPl;
	private String mBackupInterval;
	private String mDevicePhotosPath;
	private String mDeviceInstallPath;
	/**
	 * Parsed from key "LastReminder". 0 means no reminder is recorded, and the constructor then
	 * writes the settings back.
	 */
	private long mLastBackupReminder;
	private String mUpgradeInterval;
	private long mLastUpgradeReminder;
	/**
	 * Actions in insertion order; getDisciplineActions hands out a sorted copy instead.
	 */
	private Vector mDisciplineActions;
	private SISServer mServer;
	
	/**
	 * Resource that getPhotoURL returns when no photo file is found.
	 */
	private static final String cNotFoundGraphicLocation = "images/sis/notfound.jpg";

	/**
	 * The constructor creates the object.
	 */	
	public GeneralManagerImpl(SISServer pServer) throws RemoteException {
		mServer = pServer;

		// read the ini file
		mIniFile = new INIFile();
		mIniFile.getSection("Global").setKey("TransferPort", "2536");
		try {
			// A missing sis.ini leads to the migration branch. Any other I/O failure is only
			// printed, and the object starts with whatever the INI holds.
			mIniFile.open("sis.ini");
		} catch (FileNotFoundException e) {
			// no "sis.ini" yet, so fall back to a legacy "server.ini"

			// upgrade the file
			try {
				// If neither file exists, the second FileNotFoundException is swallowed and the
				// defaults read below apply.
				mIniFile.open("server.ini");

				// delete the old one
				new File("server.ini").delete();

				// and resave it under the new name
				mIniFile.save("sis.ini");
			} catch (FileNotFoundException e2) {

			} catch (IOException e3) {
				e3.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// set up the field names
		mCustomNames = new String[Student.cNumCustomFields];
		mDisciplineActions = new Vector();
		// Both readers need the array and vector allocated above and the INI already loaded.
		readCustomNames();
		readDisciplineActions();
	
		mDevicePhotosPath = mIniFile.getSection("Global").getKeyValue("DevicePhotoPath", null);
		mDeviceInstallPath = mIniFile.getSection("Global").getKeyValue("DeviceInstallPath", "\\Program Files\\Pocket SIS");
		mBackupInterval = mIniFile.getSection("Global").getKeyValue("BackupInterval", "day");
		// parseLong throws NumberFormatException on a non-numeric stored value, which aborts
		// construction.
		mLastBackupReminder = Long.parseLong(mIniFile.getSection("Global").getKeyValue("LastReminder", "0"));
		mUpgradeInterval = mIniFile.getSection("Global").getKeyValue("UpgradeInterval", "day");
		mLastUpgradeReminder = Long.parseLong(mIniFile.getSection("Global").getKeyValue("LastUpgradeReminder", "0"));
		
		// On a first run, when either reminder is 0, all four values are written back. Each setter
		// saves the INI, so defaults such as "day" become explicit keys.
		if (mLastBackupReminder == 0 || mLastUpgradeReminder == 0) {
			setBackupInterval(mBackupInterval);
			setLastBackupReminder(mLastBackupReminder);
			setUpgradeInterval(mUpgradeInterval);
			setLastUpgradeReminder(mLastUpgradeReminder);
		}
	}

	/**
	 * @see GeneralManager#getFieldNames()
	 */
	public String[] getFieldNames() throws RemoteException {
		return mServer.getFieldNames();
	}


	/**
	 * @see GeneralManager#getCustomNames()
	 */
	public String[] getCustomNames() throws RemoteException {
		return mCustomNames;
	}

	/**
	 * @see GeneralManager#setCustomNames(java.lang.String[])
	 */	
	public void setCustomNames(String[] pCustomNames) throws RemoteException {
		mCustomNames = pCustomNames;

		writeCustomNames();
		mServer.refreshFieldNames();
	}

	/**
	 * @see com.zalnoto.sis.client.GeneralManager#getDisciplineActions()
	 */
	public String[] getDisciplineActions() throws RemoteException {
		// The copy is made element by element because Vector.toArray() returns an Object[] that
		// cannot be cast to String[]. Sorting the copy leaves the stored order untouched; any
		// failure is printed and null is returned.
		try {
			// create a string array from the vector
			Object[] dActions = mDisciplineActions.toArray();
			String[] dActions2 = new String[dActions.length];
			for (int i=0; i<dActions.length; i++) {
				dActions2[i] = (String)dActions[i];
			}
			
			// sort it
			PLUtilities.sortArray(dActions2);
			
			// return it
			return dActions2;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// something failed, return null
		return null;
	}

	/**
	 * @see com.zalnoto.sis.client.GeneralManager#addDisciplineAction(java.lang.String)
	 */
	public void addDisciplineAction(String pAction) throws RemoteException {
		// Duplicates are accepted, and each add saves the INI immediately.
		mDisciplineActions.add(pAction);
		writeDisciplineActions();
	}

	/**
	 * @see com.zalnoto.sis.client.GeneralManager#removeDisciplineAction(java.lang.String)
	 */	
	public void removeDisciplineAction(String pAction) throws RemoteException {
		// find the action to remove, and remove it :)
		Iterator dActions = mDisciplineActions.listIterator();
		// Only the first equal entry is removed and saved. When nothing matches, nothing is
		// written.
		while (dActions.hasNext()) {
			if (dActions.next().equals(pAction)) {
				dActions.remove();

				writeDisciplineActions();
				return;
			}
		}
	}

	private void readCustomNames() {
		File legacy = new File("support","customnames.txt");
		// The legacy support/customnames.txt wins over the INI. Its lines fill slots in order
		// until the file ends or the slots run out. Then the file is deleted and the names saved,
		// so the next start reads the INI.
		if (legacy.exists()) {
			// upgrade situation
			try {
				FileReader in  = new FileReader(legacy);
				BufferedReader f = new BufferedReader(in);

				int index = 0;
				while (f.ready() && (index < mCustomNames.length)) {
					String name = f.readLine();
					mCustomNames[index] = name;
					index++;
				}
				in.close();
				
				// delete the legacy file
				legacy.delete();
				
				// write the new information already
				writeCustomNames();
			} catch (java.io.IOException e) {
				// do nothing
			}			
		} else {
			// go get from ini
			INIFile.Section sectionCustomNames = mIniFile.getSection("Custom Names");
			for (int i=0; i<Student.cNumCustomFields; i++) {
				// A missing key defaults to the slot number, e.g. slot 0 reads "Custom 1" and
				// defaults to "1".
				mCustomNames[i] = sectionCustomNames.getKeyValue("Custom " + (i+1), Integer.toString(i+1));
			}
		}
	}

	private void writeCustomNames() {
		// write them
		INIFile.Section sectionCustomNames = mIniFile.getSection("Custom Names");	
		for (int i=0; i<Student.cNumCustomFields; i++) {
			// Keys are 1-based, "Custom 1" upward, matching readCustomNames.
			sectionCustomNames.setKey("Custom " + (i+1), mCustomNames[i]);
		}		

		saveIni();
	}

	private void readDisciplineActions() {
		File legacy = new File("support","discipline.txt");
		// Every line of the legacy support/discipline.txt becomes an action. The file is then
		// deleted and the actions saved to the INI.
		if (legacy.exists()) {
			// upgrade situation
			try {
				FileReader in  = new FileReader(legacy);
				BufferedReader f = new BufferedReader(in);

				while (f.ready()) {
					String name = f.readLine();
					mDisciplineActions.add(name);
				}
				in.close();

				// delete the legacy file
				legacy.delete();
				
				// write the new information already
				writeDisciplineActions();
			} catch (java.io.IOException e) {
				// do nothing
			}			
		} else {
			// go get from ini
			INIFile.Section sectionDiscipline = mIniFile.getSection("Discipline Actions");
			int index = 0;			
			// Cleared so a repeated read does not duplicate entries.
			mDisciplineActions.clear();
			
			// populate the discipline actions vector
			String dAction = sectionDiscipline.getKeyValue("Action " + (index+1), Integer.toString(index+1));
			while (!dAction.equals("")) {
				mDisciplineActions.add(dAction);
				// ++index runs before the +1, so after index 0 the next key read is "Action 2".
				dAction = sectionDiscipline.getKeyValue("Action " + (++index+1), "");
			}
		}
	}

	private void writeDisciplineActions() {
		// write them
		INIFile.Section sectionDiscipline = mIniFile.getSection("Discipline Actions");	
		Iterator dActions = mDisciplineActions.listIterator();
		
		int i = 0;
		while (dActions.hasNext()) {	
			// Writes the current list as Action 1..n in order, overwriting whatever those keys
			// held.
			sectionDiscipline.setKey("Action " + (++i), (String)dActions.next());
		}
		sectionDiscipline.setKey("Action " + (i+1), ""); // readDisciplineActions stops here, before a removed action's old key
		
		saveIni();
	}

	private void saveIni() {
		try {
			// Errors are only printed, so the in-memory settings stay changed even when the file
			// is not written.
			mIniFile.save(cIniFilename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * @see GeneralManager#getPhotosListing()
	 */
	public String[][] getPhotosListing() throws RemoteException {
		System.currentTimeMillis();
		
		File d = new File(getPreferredDirectory());	
		// File.list returns null if the directory cannot be read. Names are lowercased first, so
		// "A.JPG" matches while ".jpeg" and ".png" do not.
		String[] f = d.list(	new FilenameFilter(){
									public boolean accept(File f,String s) {
										s = s.toLowerCase();
										return (s.endsWith(".tiff")  ||
											    s.endsWith(".tif") ||
											    s.endsWith(".bmp") ||
												s.endsWith(".gif") ||
												s.endsWith(".jpg"));
									}
								}
		);
		
		File d2 = new File(getSecondaryDirectory());
		String[] s = null;
		// When both getters resolve to the same path, e.g. both fall back to the working photos
		// folder, the second entry stays null so files are not listed twice.
		if (!d2.equals(d))
			s = d2.list( 	new FilenameFilter(){
								public boolean accept(File f,String s) {
									s = s.toLowerCase();
									return (s.endsWith(".tiff")  ||
										    s.endsWith(".tif") ||
										    s.endsWith(".bmp") ||
								    		s.endsWith(".gif") ||
							    			s.endsWith(".jpg"));
								}
							}
		);

		// Always two entries, preferred names then secondary names; either may be null.
		return new String[][] {f, s};
	}


	/**
	 * @see GeneralManager#replaceStudentField(LinkedList,Field,String,java.lang.Object,DeluxeProgressMonitor)
	 */
	public void replaceStudentField(LinkedList pTargetList, Field pTargetField, String pText, Object pMatch, DeluxeProgressMonitor pMonitor) throws RemoteException {
		mServer.replaceStudentField(pTargetList, pTargetField, pText, pMonitor);
	}
	
	/**
	 * @see GeneralManager#getAvailableDataPort()
	 */	
	public int getAvailableDataPort() throws RemoteException {
		// Default 4096 applies only when "TransferPort" is absent. A non-numeric value makes the
		// Integer constructor throw NumberFormatException.
		return new Integer(mIniFile.getKeyValue("Global", "TransferPort", "4096")).intValue();
	}

	/**
	 * @see com.zalnoto.sis.client.GeneralManager#initiatePhotoUpload(java.io.File)
	 */	
	public URL initiatePhotoUpload(File pFile) throws RemoteException {
		int port = new Integer(mIniFile.getKeyValue("Global", "TransferPort", "4096")).intValue();
		String dest = System.getProperty("user.dir") + "/web/photos/";
		File w = new File(dest, pFile.getName());
		// The thread is started with a target under web/photos in the working directory. The
		// method does not wait for it, so the URL is returned before any transfer finishes.
		new FileTransferThread(w, port, false, null).start();
		
		URL link = null;
		
		try {
			// Built from the server photo base plus the bare file name. It stays null if the URL
			// is malformed.
			link = new URL(SISServer.cPhotoPath + pFile.getName());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return link;
	}

	/**
	 * @see GeneralManager#export(LinkedList,int,boolean,ExportOptions)
	 */
	public void export(LinkedList pExportees, int pSortIndex, boolean pAscending, ExportOptions pExportOptions) throws RemoteException {
		mServer.export(pExportees, pSortIndex, pAscending, pExportOptions);
	}

	/**
	 * @see GeneralManager#export(String,char,Vector,LinkedList,int,boolean)
	 */
	public void export(String pFilename, char pSeparator, Vector pFields, LinkedList pExportees, int pSortIndex, boolean pAscending) throws RemoteException {
		mServer.export(pFilename, pSeparator, pFields, pExportees, pSortIndex, pAscending);
	}

	/**
	 * @see GeneralManager#backup(String)
	 */	
	public void backup(String pDestDir) throws RemoteException {
		mServer.backup(pDestDir);
	}

	/**
	 * @see GeneralManager#sync(DeluxeProgressMonitor,IConflictResolver)
	 */	
	public void sync(DeluxeProgressMonitor pMonitor, IConflictResolver pResolver) throws RemoteException {
		mServer.sync(pMonitor, pResolver);
	}

	/**
	 * @see com.zalnoto.sis.client.GeneralManager#syncPalm(DeluxeProgressMonitor,IConflictResolver)
	 */	
	public void syncPalm(DeluxeProgressMonitor pMonitor, IConflictResolver pResolver) throws RemoteException {
		mServer.syncPalm(pMonitor, pResolver);
	}
	
	/**
	 * @see GeneralManager#restore(String)
	 */
	public void restore(String pArchivePath) throws RemoteException {
		mServer.restore(pArchivePath);
	}

	/**
	 * @see GeneralManager#setUsePostal(boolean)
	 */	
	public void setUsePostal(boolean pUse) throws RemoteException {
		mIniFile.getSection("Global").setKey("UsePostal", new Boolean(pUse).toString());
		this.saveIni();
		// Refreshes the server's field names after saving, as setCustomNames also does.
		mServer.refreshFieldNames();
	}

	/**
	 * @see GeneralManager#usePostal()
	 */	
	public boolean usePostal() throws RemoteException {
		// Exact, case-sensitive match: a missing key or any other value reads as false.
		if (mIniFile.getKeyValue("Global", "UsePostal", "false").equals("true"))
			return true;
			
		return false;
	}

	/**
	 * @see GeneralManager#setPreferredDirectory(String)
	 */		
	public void setPreferredDirectory(String pDir) throws RemoteException {
		mIniFile.getSection("Global").setKey("PreferredDirectory", pDir);
		this.saveIni();
	}

	/**
	 * @see GeneralManager#setSecondaryDirectory(String)
	 */	
	public void setSecondaryDirectory(String pDir) throws RemoteException {
		mIniFile.getSection("Global").setKey("SecondaryDirectory", pDir);
		this.saveIni();
	}

	/**
	 * @see GeneralManager#getPreferredDirectory()
	 */		
	public String getPreferredDirectory() throws RemoteException {
		// Falls back to <working dir>/photos both when the key is unset and when the configured
		// directory no longer exists; the stored value is left as is. Example: unset with user.dir
		// "/srv/sis" gives "/srv/sis/photos".
		String dir = mIniFile.getKeyValue("Global", "PreferredDirectory", null);
		if (dir == null)
			dir = System.getProperty("user.dir") + File.separator + "photos";
		
		if (!new File(dir).exists())
			dir = System.getProperty("user.dir") + File.separator + "photos";
		
		return dir;
	}
	
	/**
	 * @see GeneralManager#getSecondaryDirectory()
	 */	
	public String getSecondaryDirectory() throws RemoteException {
		// Same fallback as getPreferredDirectory, so both can resolve to the same folder.
		String dir = mIniFile.getKeyValue("Global", "SecondaryDirectory", null);
		if (dir == null)
			dir = System.getProperty("user.dir") + File.separator + "photos";
		
		if (!new File(dir).exists())
			dir = System.getProperty("user.dir") + File.separator + "photos";
		
		return dir;
	}	
		
	/**
	 * @see GeneralManager#getPhotoURL(java.lang.String)
	 */
	public URL getPhotoURL(String pFilename) throws RemoteException {
		try {
			// An empty name skips the search and returns the not-found graphic.
			if (!pFilename.equals("")) {
				String dir = getPreferredDirectory();
				
				File f = new File(dir, pFilename);
				
				// The preferred directory is tried first. A missing file, or a name that resolves
				// outside the directory such as "../x.jpg", falls through to the secondary
				// directory and then to the graphic.
				if (isWithinDirectory(new File(dir), f) && f.exists()) {
					String fileString = f.toString();
					return new URL("file:///" + fileString);
				} else {
					dir = getSecondaryDirectory();
					
					File f2 = new File(dir, pFilename);
					
					if (isWithinDirectory(new File(dir), f2) && f2.exists()) {
						String fileString = f2.toString();
						return new URL("file:///" + fileString);
					}
				}
			}
			
			return ResourceManager.getDefaultRM().getResourceURL(cNotFoundGraphicLocation);
		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		// Reached only when path resolution or the resource lookup threw.
		return null;
	}

	/**
	 * Tells whether the given file lies inside the given directory.
	 */
	private static boolean isWithinDirectory(File pDir, File pFile) throws IOException {
		// Canonical paths resolve "." and "..". The trailing separator added below keeps
		// "/photos2/a.jpg" from counting as inside "/photos".
		String base = pDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return pFile.getCanonicalPath().startsWith(base);
	}

	/** 
	 * @see GeneralManager#setDBInfo(java.lang.String,java.lang.String,java.lang.String)
	 */
	public void setDBInfo(String lab, String school, String pl) throws RemoteException {
		mLab = lab;
		mSchool = school;
		mPl = pl;
	}

	/** 
	 * @see GeneralManager#getDBInfo()
	 */	
	public String[] getDBInfo() throws RemoteException {
		return (new String[] {mLab, mSchool, mPl});
	}

	/**
	 * @see GeneralManager#update(String,char,boolean,String,boolean)
	 */
	public void update(String pFilename, char pSeparator, boolean pById, String pSuffix, boolean pAddNotFound) throws RemoteException {
		mServer.update(pFilename, pSeparator, pById, pSuffix, pAddNotFound);
	}

	/**
	 * @see GeneralManager#deleteStudents(LinkedList, DeluxeProgressMonitor)
	 */
	public void deleteStudents(LinkedList pDeleteList, DeluxeProgressMonitor pMonitor) throws RemoteException {
		mServer.deleteStudents(pDeleteList, pMonitor);
	}

	/**
	 * @see GeneralManager#isInitialized()
	 */	
	public boolean isInitialized() {
		// Boolean(String) is true for "true" in any letter case, unlike usePostal's exact check.
		// Unset reads false.
		return new Boolean(mIniFile.getKeyValue("Global", "Initialized", "false")).booleanValue();
	}

	/**
	 * @see GeneralManager#setInitialized(boolean)
	 */	
	public void setInitialized(boolean pInitialized) {
		// Saves directly, with the same print-only error handling as saveIni.
		mIniFile.getSection("Global").setKey("Initialized", ""+pInitialized);
		try {
			mIniFile.save(cIniFilename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * @see GeneralManager#compactDB()
	 */	
	public void compactDB() {
		mServer.compactDB();
	}
	
	public void setDevicePhotoPath(String pPath) {
		mDevicePhotosPath = pPath;
		mIniFile.getSection("Global").setKey("DevicePhotoPath", mDevicePhotosPath);
		saveIni();
	}
	
	public String getDevicePhotoPath() {
		// May be null, since the constructor's default for "DevicePhotoPath" is null.
		return mDevicePhotosPath;
	}

	public void setDeviceInstallPath(String pPath) {
		mDeviceInstallPath = pPath;
		mIniFile.getSection("Global").setKey("DeviceInstallPath", mDeviceInstallPath);
		saveIni();
	}
	
	public String getDeviceInstallPath() {
		return mDeviceInstallPath;
	}

	public void setBackupInterval(String pInterval) {
		mBackupInterval = pInterval;
		mIniFile.getSection("Global").setKey("BackupInterval", mBackupInterval);
		saveIni();
	}
	
	public String getBackupInterval() {
		return mBackupInterval;
	}

	public void setLastBackupReminder(long pReminder) {
		mLastBackupReminder = pReminder;
		// Stored under "LastReminder", the same key the constructor reads.
		mIniFile.getSection("Global").setKey("LastReminder", mLastBackupReminder+"");
		saveIni();
	}
	
	public long getLastBackupReminder() {
		return mLastBackupReminder;
	}
	
	public void setUpgradeInterval(String pInterval) {
		mUpgradeInterval = pInterval;
		mIniFile.getSection("Global").setKey("UpgradeInterval", mUpgradeInterval);
		saveIni();
	}
	
	public String getUpgradeInterval() {
		return mUpgradeInterval;
	}

	public void setLastUpgradeReminder(long pReminder) {
		mLastUpgradeReminder = pReminder;
		mIniFile.getSection("Global").setKey("LastUpgradeReminder", mLastUpgradeReminder+"");
		saveIni();
	}
	
	public long getLastUpgradeReminder() {
		return mLastUpgradeReminder;
	}
}
