package com.zalnoto.sis.client;

import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.server.IConflictResolver;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A collection of general management operations on the database and settings.
 */
public interface GeneralManager
{
	/**
	 * Gets all the field names in the database.
	 * @return all the field names in the database.
	 */
	public String[] getFieldNames()
			throws RemoteException;

	/**
	 * Gets the file names of all the photos in the photos folder.
	 * @return the file names of all the photos in the photos folder.
	 * @throws RemoteException thrown if a problem occurs.
	 */
	public String[][] getPhotosListing()
			throws RemoteException;

	/** 
	 * Gets the user-defined field names.
	 * @return the user-defined field names.
	 * @throws RemoteException Thrown if a problem occurs.
	 */
	public String[] getCustomNames()
			throws RemoteException;

	/**
	 * Sets the user-defined field names.
	 * @param pCustomNames The names for the user-defined fields to be set.
	 * @throws RemoteException Thrown if a problem occurs.
	 */
	public void setCustomNames(String[] pCustomNames)
			throws RemoteException;

	/**
	 * Gets the standard disciplinary actions.
	 * @return the standard disciplinary actions.
	 * @throws RemoteException Thrown if a problem occurs.
	 */
	public String[] getDisciplineActions()
			throws RemoteException;

	/**
	 * Adds a new standard disciplinary action.
	 * @param pAction The new standard disciplinary action to add to the list.
	 * @throws RemoteException Thrown if a problem occurs.
	 */
	public void addDisciplineAction(String pAction)
			throws RemoteException;

	/**
	 * Removes a standard disciplinary action.
	 * @param pAction The standard disciplinary action to remove from the list.
	 * @throws RemoteException Thrown if a problem occurs.
	 */
	public void removeDisciplineAction(String pAction)
			throws RemoteException;

	/** 
	 * This will change a field value for all students passed in.
	 * @param pStudents A <code>LinkedList</code> of <code>Student</code> identities to have the field updated.
	 * @param pField The field to update.
	 * @param pText The replacement text.
	 * @param pMatch The text in the field to match against.  If the field of a particular student does not match this text, it is not replaced. 
	 * @param pDPM The dialog which shows the progress of this operation to the user.
	 * @throws RemoteException Thrown if a problem occurs.  
	 */
	public void replaceStudentField(LinkedList pStudents, Field pField, String pText, Object pMatch, DeluxeProgressMonitor pDPM)
			throws RemoteException;

	/**
	 * Gets a port that a socket can be set up to send data to the server.
	 * @return a port to use to send bulk data with sockets.
	 * @throws RemoteException Thrown if a problem with the connection occurs.
	 */
	public int getAvailableDataPort()
			throws RemoteException;
	
	/**
	 * Starts the upload of a photo and sends back where it goes.
	 * @param pFile The photo file to upload.
	 * @return the location of the uploaded photo.
	 * @throws RemoteException Thrown if a problem with the RMI connection occurs.
	 */
	public URL initiatePhotoUpload(File pFile)
			throws RemoteException;
	
	/**
	 * Exports the given students.
	 * @param pStudents The identities of the students to export.
	 * @param pSortIndex The index of the field the students are sorted by.
	 * @param pAscending Whether or not the students are sorted in ascending order.
	 * @param pOptions The options for the export.
	 * @throws RemoteException Thrown if a problem with the RMI connection occurs.
	 */
	public void export(LinkedList pStudents, int pSortIndex, boolean pAscending, ExportOptions pOptions)
			throws RemoteException;	
	
	/**
	 * Exports the given students to a delimited file.
	 * @param pFilename The file to export to.
	 * @param pDelimiter That character that separates records in the database.
	 * @param pFields The fields of information to include in the export.
	 * @param pStudents The identities of the students to export.
	 * @param pSortIndex The index of the field the students are sorted by.
	 * @param pAscending Whether or not the students are sorted in ascending order.
	 * @throws RemoteException Thrown if a problem with the RMI connection occurs.
	 */
	public void export(String pFilename, char pDelimiter, Vector pFields, LinkedList pStudents, int pSortIndex, boolean pAscending)
			throws RemoteException;
	
	/** 
	 * Restores the database from a backup.
	 * @param pFilename The backup to restore from.
	 * @throws RemoteException Thrown if a problem with the RMI connection occurs.
	 */
	public void restore(String pFilename)
			throws RemoteException;

	/** 
	 * Backs up the database.
	 * @param pFilename The backup to write to.
	 * @throws RemoteException Thrown if a problem with the RMI connection occurs.
	 */
	public void backup(String pFilename)
			throws RemoteException;
	
	/** 
	 * This will run a sync with the device.
	 * @param pDPM A progress indicator dialog for showing the location of where the sync is in the process.
	 * @param pICR Resolves conflicts found during the sync.
	 * @throws RemoteException Thrown when there is a problem communicating with the remote server.
	 */
	public void sync(DeluxeProgressMonitor pDPM, IConflictResolver pICR)
			throws RemoteException;
	
	/** 
	 * This will run a sync with the Palm device.
	 * @param pDPM A progress indicator dialog for showing the location of where the sync is in the process.
	 * @param pICR Resolves conflicts found during the sync.
	 * @throws RemoteException Thrown when there is a problem communicating with the remote server.
	 */
	public void syncPalm(DeluxeProgressMonitor pDPM, IConflictResolver pICR)
			throws RemoteException;
	
	/**
	 * Whether or not we should use the postal code for the cache
	 * @param pBool The condition of postal code usage
	 */
	public void setUsePostal(boolean pBool) throws RemoteException;
	
	/**
	 * Getting the postal code URL condition
	 * @return A bool of whether or not we are using it or not
	 */
	public boolean usePostal() throws RemoteException;
	
	/**
	 * Sets the preferred webcam/scannner directory
	 * @param pDir
	 * @throws RemoteException
	 */
	
	public void setPreferredDirectory(String pDir) throws RemoteException;
	
	/**
	 * Sets the preferred alternate import directory
	 * @param pDir
	 * @throws RemoteException
	 */
	public void setSecondaryDirectory(String pDir) throws RemoteException;
	
	/**
	 * The counterpart of setPreferredDirectory. Like the other methods above the warning, it
	 * declares RemoteException, unlike the ones below it.
	 */
	public String getPreferredDirectory() throws RemoteException;
	
	/**
	 * The counterpart of setSecondaryDirectory.
	 */
	public String getSecondaryDirectory() throws RemoteException;
	
	/** 
	 * Get the photo path where we are storing the photos
	 * @return A URL for the photos
	 * @throws RemoteException
	 */
	public URL getPhotoURL(String file) throws RemoteException;
	
	/**
	 * Setup the Database Username, Password and URL on the server restart
	 * @param pURL
	 * @param pUser
	 * @param pPass
	 * @throws RemoteException
	 */
	public void setDBInfo(String pURL, String pUser, String pPass) throws RemoteException;
	
	/**
	 * Getting the DB vars for the flat file backup
	 * @return A string array of the DB info
	 * @throws RemoteException
	 */
	public String[] getDBInfo() throws RemoteException;

	/**
	 * Updates the students and their photos from a delimited file.
	 * @param pFilename The file to update from.
	 * @param pDelimiter The character that separates the fields in the file.
	 * @param pById Whether students are matched by ID, or else by first and last name.
	 * @param pSuffix The text added to the names of the photo files, before their extension.
	 * @param pAddNotFound Whether or not students that are not found are added.
	 */
	public void update(String pFilename, char pDelimiter, boolean pById, String pSuffix, boolean pAddNotFound) throws RemoteException;

	/**
	 * Deletes the given students.
	 * @throws RemoteException
	 */
	public void deleteStudents(LinkedList pToDelete, DeluxeProgressMonitor pDPM) throws RemoteException;
	
	/*
	 * WARNING: These methods must be used with caution as they are not designed to be called over RMI calls or used except for when the client is running in preview mode.
	 */
	
	/** 
	 * Returns true if the database is initialized.
	 * @return true if the database is initialized.
	 */
	public boolean isInitialized(); 

	/**
	 * Initializes or uninitializes the database.
	 * @param pInitialized Whether or not the database should be marked as initialized.
	 */
	public void setInitialized(boolean pInitialized);
	
	/**
	 * Compacts the currently initialized database.
	 *
	 */
	public void compactDB();
	
	/**
	 * Sets the interval between backup reminders.
	 * @param pInterval the interval between backup reminders.
	 */
	public void setBackupInterval(String pInterval);
	
	/**
	 * Gets the interval between backup reminders.
	 * @return the interval between backup reminders.
	 */
	public String getBackupInterval();
	
	/**
	 * Sets the directory where photos are being extracted from the device to.
	 * @param pPhotoPath the photo path on the device.
	 */
	public void setDevicePhotoPath(String pPhotoPath);
	
	/**
	  * Gets the directory where photos are being extracted from the device to.
	  * @return the photo path on the device.
	  */
	public String getDevicePhotoPath();
	
	/**
	 * Sets the directory where the device is installed.
	 * @param pInstallPath the install path on the device.
	 */
	public void setDeviceInstallPath(String pInstallPath);
	
	/**
	  * Gets the directory where the device is installed.
	  * @return the install path on the device.
	  */
	public String getDeviceInstallPath();
	
	/**
	 * Sets the last backup reminder.
	 * @param pLastBackupReminder the last backup reminder.
	 */
	public void setLastBackupReminder(long pLastBackupReminder);
	
	/**
	 * Gets the last backup reminder.
	 * @return the last backup reminder.
	 */
	public long getLastBackupReminder();
	
	/**
	 * Sets the interval between upgrade reminders.
	 * @param pInterval the interval between upgrade reminders.
	 */
	public void setUpgradeInterval(String pInterval);
	
	/**
	 * Gets the interval between upgrade reminders.
	 * @return the interval between upgrade reminders.
	 */
	public String getUpgradeInterval();
	
	/**
	 * Sets the last upgrade reminder.
	 * @param pLastUpgradeReminder the last upgrade reminder.
	 */
	public void setLastUpgradeReminder(long pLastUpgradeReminder);
	
	/**
	 * Gets the last upgrade reminder.
	 * @return the last upgrade reminder.
	 */
	public long getLastUpgradeReminder();
}
