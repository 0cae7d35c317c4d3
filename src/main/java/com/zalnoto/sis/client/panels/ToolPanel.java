/*
 * Builds the column of tool buttons shown in the tools popup menu, each running one maintenance
 * task against the client's session: user and setup dialogs, import, export, merge update, backup
 * and restore, PDA sync, compaction, web upgrade and font setup. doInit creates the buttons and
 * the two reused dialogs, so it must run before makeLayout and createListeners, which both use
 * those fields. Most handlers first hide the parent component, which they cast to JPopupMenu, so
 * the panel has to sit directly inside one. Handlers read dialog results right after show(), so
 * they depend on those dialogs blocking until closed. refreshButtons enables or disables the
 * guarded buttons from the current user's permissions.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.client.BasicConflictResolver;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.AboutDialog;
import com.zalnoto.sis.client.dialogs.BackupReminderDialog;
import com.zalnoto.sis.client.dialogs.ChangesDialog;
import com.zalnoto.sis.client.dialogs.DatabaseConnectionDialog;
import com.zalnoto.sis.client.dialogs.ExportDataImagesDialog;
import com.zalnoto.sis.client.dialogs.ImportDialog;
import com.zalnoto.sis.client.dialogs.SetupDialog;
import com.zalnoto.sis.client.dialogs.StudentListingsDialog;
import com.zalnoto.sis.client.dialogs.UpgradeReminderDialog;
import com.zalnoto.sis.client.dialogs.UsersDialog;
import com.zalnoto.sis.server.SISDatabase;
import com.zalnoto.sis.tb.TB;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.InstallUtilities;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.panels.GBPanel;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

////////////////////////////////////////////////////////////////////////////////
/**
*  Panel of tool buttons shown inside the tools popup menu.
*/
public class ToolPanel extends GBPanel {

	private JButton mUsers;
	private JButton mImport;
	private JButton mExportData;
	private JButton mExportDataImages;
	private JButton mSync;
	private JButton mSyncPalm;
	private JButton mResetSync;
	private JButton mUpdate;
	private JButton mBackup;
	private JButton mRestore;
	private JButton mDbConnection;
	private JButton mSetup;
	/**
	 * These four start as null and the rest start unset; all nineteen buttons are only assigned in
	 * doInit, so every button field stays null until it runs.
	 */
	private JButton mTemplateBuilder = null;
	private JButton mUpdateFonts = null;
	private JButton mChanges = null;
	private JButton mAbout = null;
	private JButton mCompactDb;
	private JButton mUpgrade;
	private JButton mClearTagged;
	/**
	 * Both dialogs are built once in doInit and shown again on each click, so whatever state they
	 * hold carries over between openings, unlike the other dialogs, which are built fresh per
	 * click.
	 */
	private UsersDialog mUsersDialog;
	private SetupDialog mSetupDialog;

	private SISClient mClient;

	/////////////////////////////////////
	public ToolPanel(SISClient client) {

		// Only the client is stored here; buttons, dialogs and listeners all depend on the later
		// init steps.
		mClient = client;
	}

	/////////////////////////////////////
	protected void doInit() {
		mUsers = new JButton("Users");
		mImport = new JButton("Import Data");
		mExportData = new JButton("Export Data");
		mExportDataImages = new JButton("Export Data and Images");
		mSync = new JButton("Sync with PSIS (Pocket PC)");
		mSyncPalm = new JButton("Sync with PSIS (Palm)");
		mResetSync = new JButton("Reset PSIS");
		mUpdate = new JButton("Update");
		mBackup = new JButton("Backup");
		mRestore = new JButton("Restore");
		mDbConnection = new JButton("Database Location");
		mSetup = new JButton("Setup");
		mTemplateBuilder = new JButton("Template Builder");
		mUpdateFonts = new JButton("Update Fonts");
		mChanges = new JButton("Recent Changes");
		mAbout = new JButton("About");
		mCompactDb = new JButton("Compact Database");
		mUpgrade = new JButton("Web Upgrade");
		mClearTagged = new JButton("Clear Tagged");

		// One zero-inset object is shared by every button so the labels fill the narrow popup
		// column without padding.
		Insets margin = new Insets(0,0,0,0);
		mUsers.setMargin(margin);
		mImport.setMargin(margin);
		mExportData.setMargin(margin);
		mExportDataImages.setMargin(margin);
		mSync.setMargin(margin);
		mSyncPalm.setMargin(margin);
		mResetSync.setMargin(margin);
		mUpdate.setMargin(margin);
		mBackup.setMargin(margin);
		mRestore.setMargin(margin);
		mDbConnection.setMargin(margin);
		mSetup.setMargin(margin);
		mTemplateBuilder.setMargin(margin);
		mUpdateFonts.setMargin(margin);
		mChanges.setMargin(margin);
		mAbout.setMargin(margin);
		mCompactDb.setMargin(margin);
		mUpgrade.setMargin(margin);
		mClearTagged.setMargin(margin);

		mUsersDialog = new UsersDialog(mClient);
		mSetupDialog = new SetupDialog(mClient);
		
		// Update Fonts is hidden when the native library is not loaded; its handler checks the
		// same condition again before doing any work.
		mUpdateFonts.setVisible(PLUtilities.isLibraryLoaded());
		
		// Needs mClient's session and user to exist already, since refreshButtons reads
		// permissions from them.
		refreshButtons();
	}

	/////////////////////////////////////
	protected void makeLayout() {

		// Anchor, weight, fill and insets are set once, before any addLast call, so every button
		// below gets the same constraints and stretches horizontally.
		this.setAnchor(GridBagConstraints.NORTH);
		
		this.setWeight(100,0);
		this.setFill(GridBagConstraints.HORIZONTAL);
		this.setInsets(new Insets(3,3,3,3));

		// The order of these calls sets the order of buttons in the popup, which differs from the
		// creation order in doInit.
		this.addLast(mUsers);
		this.addLast(mImport);
		this.addLast(mExportData);
		this.addLast(mExportDataImages);
		this.addLast(mSync);
		this.addLast(mSyncPalm);
		this.addLast(mResetSync);
		this.addLast(mUpdate);
		this.addLast(mBackup);
		this.addLast(mRestore);
		this.addLast(mClearTagged);
		this.addLast(mSetup);
		this.addLast(mCompactDb);
		this.addLast(mUpgrade);
		this.addLast(mUpdateFonts);
		this.addLast(mTemplateBuilder);
		this.addLast(mChanges);
		this.addLast(mAbout);
	}

	/////////////////////////////////////
	protected void createListeners() {

		mUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mUsers.setFocusPainted(false);
				mUsersDialog.pack();
				mUsersDialog.show();
				// Editing users can change the current user's own permissions, so the main bar,
				// picture buttons, tabs and this panel's buttons are all refreshed after the
				// dialog closes.
				mClient.getMainBar().setEnabled(true);
				mClient.getStudentInfo().getPicButtons().refreshButtons();
				mClient.getStudentInfo().getTabs().refreshTabs();
				refreshButtons();
			}
		});

		mImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mImport.setFocusPainted(false);
				ImportDialog dialog = new ImportDialog(mClient);
				dialog.pack();
				dialog.show();
				// After an import the student list, the record number display and the current
				// student are refreshed, in that order, so new or changed records show up.
				mClient.refreshStudentList();
				mClient.getStudentInfo().getRecordNumber().refresh();
				mClient.refreshCurrentStudent();
			}
		});

		mExportData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mExportData.setFocusPainted(false);

				// Both options exist only to choose the delimiter and extension.
				Object[] options = { "Comma Delimited", "Tab Delimited" };
				int ret = JOptionPane.showOptionDialog(
					mClient, "What type of file is this?", "Export",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0] );

				// showOptionDialog returns 0 for the first option, 1 for the second and -1 when
				// closed, so only an explicit "Comma Delimited" gives a comma; closing the dialog
				// (ret -1) falls through to tab and ".txt".
				int delimiter = (ret == 0) ? ',': '\t';
				// Declared final because the anonymous filename filter below reads it.
				final String extension = (ret == 0) ? ".csv" : ".txt";

				FileDialog fileDialog = new FileDialog(mClient, "Export", FileDialog.SAVE);
				fileDialog.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(extension);
					}
				});
				fileDialog.setFile("export" + extension);
				fileDialog.show();
				String temp = fileDialog.getFile();
				// getFile returns null when the user cancels the save dialog, so nothing is
				// exported.
				if (temp == null) {
					return;
				}
				// The chosen name goes through ensureExtension with the extension picked above
				// before being joined to the chosen directory.
				String filename = PLUtilities.ensureExtension(temp, extension);
				String path = fileDialog.getDirectory();
				File file = new File(path, filename);

				// The listings dialog picks what to export; a null listing means it was cancelled
				// and the export stops before any server call.
				StudentListingsDialog listings = new StudentListingsDialog(mClient, true);
				listings.pack();
				listings.show();
				Vector listing = listings.getListing();
				if (listing == null) {
					return;
				}

				try {
					// Passes the client's current sort index and direction so the file follows the
					// on-screen ordering; the delimiter int is cast back to char. Failures are
					// only printed to the console, with no message to the user.
					mClient.getSession().getGeneralManager().export(
						file.toString(),
						(char)delimiter,
						listing,
						null,
						mClient.getSortIndex().intValue(),
						mClient.isAscending());
				}
				catch (RemoteException e1){
					e1.printStackTrace();
				}
				catch (IOException e2){
					e2.printStackTrace();
				}
			}
		});

		mExportDataImages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mExportDataImages.setFocusPainted(false);

				ExportDataImagesDialog dialog = new ExportDataImagesDialog(mClient,true);
				dialog.pack();
				dialog.show();
				// The options are read and given the client before the cancel check, so this runs
				// even when the dialog was cancelled.
				ExportOptions options = dialog.getOptionsFromDialog();
				options.setClient(mClient);

				if (dialog.getCanceled()) {
					return;
				}

				//validate output
				if (!options.validate()) {
					return;
				}

				try {

					// Uses the export overload that takes the ExportOptions object instead of a
					// path, delimiter and listing.
					mClient.getSession().getGeneralManager().export(
						null,
						mClient.getSortIndex().intValue(),
						mClient.isAscending(),
						options);
				}
				catch (RemoteException e1){
					e1.printStackTrace();
				}
				catch (IOException e2){
					e2.printStackTrace();
				}
			}
		});

		mUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mUpdate.setFocusPainted(false);
				FileDialog fileDialog = new FileDialog(mClient);
				fileDialog.setMode(FileDialog.LOAD);
				// "Students.txt" is only the suggested name; any file may be picked.
				fileDialog.setFile("Students.txt");
				fileDialog.show();
				String filename = fileDialog.getFile();
				if (filename == null) {
					return;
				}
				String path = fileDialog.getDirectory();
				File file = new File(path, filename);
				// checkDBInfo vets the picked file first; a file it rejects gets an error dialog
				// and no merge prompts.
				if (!SISDatabase.checkDBInfo(file)) {
					JOptionPane.showMessageDialog(mClient, file.toString() + " is bad", "Bad File", JOptionPane.ERROR_MESSAGE);
				}
				else {
					Object[] options = { "ID", "First and Last Name" };
					int ret = JOptionPane.showOptionDialog(
						mClient, "Choose comparison function:", "Merge",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[0] );

					// Only an explicit "ID" choice (ret 0) compares by ID; picking names or
					// closing the dialog compares by first and last name.
					boolean bComparisonById = (ret == 0);
					// The merge always uses a comma delimiter; unlike export, no choice is
					// offered.
					char delimiter = ',';
					boolean bAppendNew = JOptionPane.showConfirmDialog(mClient,
						"Append any new students that are found?", "Question",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					String suffix = JOptionPane.showInputDialog(
						mClient, "Enter the postix to be appended to the file name:");
					// showInputDialog returns null on cancel, which aborts the merge; an empty
					// entry is still passed on as the suffix.
					if (suffix == null) {
						return;
					}
					try{
						mClient.getSession().getGeneralManager().update(file.toString(), delimiter, bComparisonById, suffix, bAppendNew);
					}
					catch (RemoteException e1){
						e1.printStackTrace();
					}
					catch (IOException e2){
						e2.printStackTrace();
					}
				}
			}
		});

		mClearTagged.addActionListener( new ActionListener() {
			/*
			* Clears all the tags.
			*/
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				if (JOptionPane.showConfirmDialog(mClient, "Are you sure you want to clear all tags?", "Clear tags?",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// Refreshing the current student after clearing makes the displayed tag state
					// match the now empty collection.
					mClient.getTaggedStudents().clear();
					mClient.refreshCurrentStudent();
				}
			}
		});

		mBackup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delegates to the public doBackup so the same backup flow can also be started
				// from outside this panel.
				doBackup();
			}
		});

		mDbConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mDbConnection.setFocusPainted(false);
				DatabaseConnectionDialog dialog = new DatabaseConnectionDialog(mClient);
				dialog.pack();
				dialog.show();
			}
		});

		mRestore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mRestore.setFocusPainted(false);
				FileDialog fileDialog = new FileDialog(mClient);
				fileDialog.setMode(FileDialog.LOAD);
				// Only ".sbk" names are offered, matching the extension doBackup forces on the
				// files it writes.
				fileDialog.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".sbk");
					}
				});
				fileDialog.setFile("backup.sbk");
				fileDialog.show();
				String filename = fileDialog.getFile();
				if (filename == null) {
					return;
				}
				// The restore is only sent after an explicit Yes; the path is built only once
				// confirmed.
				boolean ret = (JOptionPane.showConfirmDialog(mClient,
					"Are you sure you want to restore the database?", "Question",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
				if (!ret) {
					return;
				}
				String path = fileDialog.getDirectory();
				File file = new File(path, filename);
				try{
					mClient.getSession().getGeneralManager().restore(file.toString());
				}
				catch (RemoteException e1){
					e1.printStackTrace();
				}
				catch (IOException e2){
					e2.printStackTrace();
				}
			}
		});

		mSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				mSetup.setFocusPainted(false);
				// The shared setup dialog is re-packed each time, and the current student is
				// redrawn afterwards in case settings changed.
				mSetupDialog.pack();
				mSetupDialog.show();
				mClient.refreshCurrentStudent();
			}
		});

		mTemplateBuilder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The general manager is published in the global properties before TB is
				// constructed, so it is there when the builder is created; the main window is
				// hidden while the builder runs.
				GlobalProperties props = GlobalProperties.getDefaultGlobalProperties();
				props.setProperty("Session.GeneralManager", mClient.getSession().getGeneralManager());
				((JPopupMenu)getParent()).setVisible(false);
				mTemplateBuilder.setFocusPainted(false);
				mClient.setVisible(false);
				new TB(mClient);
			}
		});

		mUpdateFonts.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);

				if (!PLUtilities.isLibraryLoaded()) {
					return;
				}

				// Both paths are relative to the working directory; without a jre/lib folder there
				// the action ends silently.
				if( !(new File("jre"+File.separator+"lib")).exists() ) return;
				
				File file = new File("jre"+File.separator+"lib"+File.separator+"font.properties");

				// Any existing font.properties is deleted first so makePropertiesFile writes a
				// fresh file.
				if (file.exists()) {
					file.delete();
				}

				// A false result means the file could not be written; the user is told and no
				// restart is offered.
				if (!PLUtilities.makePropertiesFile(file.toString())) {
					JOptionPane.showMessageDialog(mClient, "The fonts could not be written to " + file + ".", "Update Fonts", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Object[] options = { "Now", "Later" };
				int ret = JOptionPane.showOptionDialog(
					mClient,
					"Windows fonts have been read in and made available to SIS. To\n" +
					"complete this operation SIS must be restarted.\n\n" +
					"Would you like close SIS now or would you like to restart later?",
					"Update Fonts",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);
				// Only "Now" (index 0) exits; "Later" or closing the dialog leaves SIS running,
				// and the new fonts apply on the next start.
				if (ret == 0) {
					System.exit(0);
				}
			}
		});

		mChanges.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				ChangesDialog cd = new ChangesDialog(mClient);
				cd.pack();
				cd.show();
			}
		});

		mAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				new AboutDialog(mClient).show();
			}
		});

		mCompactDb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((JPopupMenu)getParent()).setVisible(false);
				int ret = JOptionPane.showConfirmDialog(mClient,
					"Are you sure you want to compact the database?  Only do this if response time is slower than usual.  This could take a few minutes.",
					"Compact DB?",
					JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION) {
					// The main window is hidden and a notice shown before compactDB, which runs on
					// this thread, so the window reappears only after compactDB returns.
					mClient.setVisible(false);
					JOptionPane.showMessageDialog(mClient, "The main screen will reappear when the the database has been compacted.  Click OK to continue.", "Compacting Database", JOptionPane.INFORMATION_MESSAGE);
					mClient.getSession().getGeneralManager().compactDB();
					mClient.setVisible(true);
				}
			}
		});

		mUpgrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doUpgrade();
			}
		});

		mSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSync();
			}
		});

		mSyncPalm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSyncPalm();
			}
		});

		mResetSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doResetSync();
			}
		});
	}


	//////////////////////////////////////////////////
	/**
	*  refreshes the enabled/disabled property of the
	*  buttons from the current user's permissions
	*/
	public void  refreshButtons() {

		// Permissions are read fresh on each call, so calling this after a login or user edit is
		// enough to update the buttons; buttons not listed here are never disabled.
		Permissions perms = mClient.getSession().getUser().getPermissions();

		mUsers.setEnabled(perms.canEditUsers());
		mImport.setEnabled(perms.canImportExport());
		mExportData.setEnabled(perms.canImportExport());
		mExportDataImages.setEnabled(perms.canImportExport());
		mTemplateBuilder.setEnabled(perms.canDoTemplates());
		mUpdate.setEnabled(perms.canUpdateAndSetup());
		mSetup.setEnabled(perms.canUpdateAndSetup());
	}


	//////////////////////////////////////////////////
	public void doBackup() {

		((JPopupMenu)getParent()).setVisible(false);
		mBackup.setFocusPainted(false);
		FileDialog fileDialog = new FileDialog(mClient);
		fileDialog.setMode(FileDialog.SAVE);
		fileDialog.setFile("backup.sbk");
		fileDialog.show();
		String temp = fileDialog.getFile();
		if (temp == null) {
			return;
		}
		// Only the text after the last dot is replaced, so "mydata.bak" becomes "mydata.sbk",
		// "backup" becomes "backup.sbk" and "my.data.sbk" stays "my.data.sbk".
		int ext = temp.lastIndexOf('.');
		if (ext != -1) {
			temp = temp.substring(0, ext);
		}
		String filename = temp + ".sbk";
		String path = fileDialog.getDirectory();
		File file = new File(path, filename);
		try{
			mClient.getSession().getGeneralManager().backup(file.toString());
		}
		catch (RemoteException e2){
			e2.printStackTrace();
			JOptionPane.showMessageDialog(mClient, "The backup failed: " + e2.getMessage(), "Backup", JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (IOException e3){
			e3.printStackTrace();
			JOptionPane.showMessageDialog(mClient, "The backup failed: " + e3.getMessage(), "Backup", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Reached only when backup returned without an exception.
		BackupReminderDialog reminder = new BackupReminderDialog(mClient);
		reminder.show();
	}

	//////////////////////////////////////////////////
	public void doUpgrade() {

		int ret = JOptionPane.showConfirmDialog(mClient,
			"SIS will need to shut down before continuing with the Upgrade. Do you wish to continue?\n"+
			"Note: Make sure you are connected to the internet before continuing.",
			"Check for Internet Updates",
			JOptionPane.YES_NO_OPTION);
		// The reminder is shown whatever the answer to the confirm dialog, before the answer is
		// checked.
		UpgradeReminderDialog reminder = new UpgradeReminderDialog(mClient);
		reminder.show();
		if (ret == JOptionPane.YES_OPTION) {	
			try {
				// exec starts the updater from a path relative to the working directory and does
				// not wait for it; System.exit runs only if exec did not throw, so a missing
				// updater leaves SIS open with an error.
				Runtime.getRuntime().exec("powerupdate/update.exe");
				System.exit(0);
			} catch (FileNotFoundException e1) {
				// FileNotFoundException is a subclass of IOException, so both catches lead to the
				// same message.
				JOptionPane.showMessageDialog(mClient, "Update software not found, please reinstall SIS.", "Update software missing", JOptionPane.ERROR_MESSAGE);	
			} catch (IOException e2) {
				JOptionPane.showMessageDialog(mClient, "Update software not found, please reinstall SIS.", "Update software missing", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	//////////////////////////////////////////////////
	public void doSync() {
		((JPopupMenu) getParent()).setVisible(false);
		mSync.setFocusPainted(false);
		JFrame frame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
		DeluxeProgressMonitor dpm =
			new DeluxeProgressMonitor( frame, "Syncing with PSIS", "Syncing", 0, 1 );
		dpm.setMillisToDecideToPopup(0);
		dpm.setMillisToPopup(0);
		dpm.show();
		try {
			BasicConflictResolver resolver = new BasicConflictResolver();
			// sync receives the monitor for progress and a new BasicConflictResolver; the list,
			// record number and current student are refreshed only when sync returns normally.
			this.mClient.getSession().getGeneralManager().sync(dpm, resolver);
			this.mClient.refreshStudentList();
			this.mClient.getStudentInfo().getRecordNumber().refresh();
			this.mClient.refreshCurrentStudent();
		}
		catch (Exception e2) {
			// Any exception, including runtime ones, is caught and only printed.
			e2.printStackTrace();
		}
	}

	//////////////////////////////////////////////////
	public void doSyncPalm() {
		((JPopupMenu) getParent()).setVisible(false);
		mSyncPalm.setFocusPainted(false);
		JFrame frame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
		DeluxeProgressMonitor dpm =
			new DeluxeProgressMonitor( frame, "Syncing with Palm PSIS", "Syncing", 0, 1 );
		dpm.setMillisToDecideToPopup(0);
		dpm.setMillisToPopup(0);
		dpm.show();
		try {
			BasicConflictResolver resolver = new BasicConflictResolver();
			// Same flow as doSync but calls syncPalm with its own monitor title.
			this.mClient.getSession().getGeneralManager().syncPalm(dpm, resolver);
			this.mClient.refreshStudentList();
			this.mClient.getStudentInfo().getRecordNumber().refresh();
			this.mClient.refreshCurrentStudent();
		}
		catch (Exception e2) {
			// On failure the monitor is closed here before the trace is printed.
			dpm.close();
			e2.printStackTrace();
		}
	}

	///////////////////////////////////////////////////
	public void doResetSync() {
		((JPopupMenu) getParent()).setVisible(false);
		mResetSync.setFocusPainted(false);
		try {
			// The reset replaces SIS.mdb in the working directory with a copy of
			// support/CleanSIS.mdb; the old file is deleted first, and any exception from the
			// delete or copy shows one error dialog.
			String cleanFile = System.getProperty("user.dir") + "/SIS.mdb";
			File deleteFile = new File(cleanFile);
			if(deleteFile.exists()) {
				deleteFile.delete();
			}
			InstallUtilities.copyFile(System.getProperty("user.dir") + "/support/CleanSIS.mdb",cleanFile);
		}
		catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(mClient, "An error occured resetting PSIS sync.", "Error Resetting PSIS", JOptionPane.ERROR_MESSAGE);
		}
	}

}

////////////////////////////////////////////////////////////////////////////////
// end ToolPanel.java
