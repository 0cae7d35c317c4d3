/*
 * Moves data both ways between the server database and a local SIS.mdb file, which external helper
 * programs carry to and from a handheld device. sync and syncPalm first make sure SIS.mdb exists,
 * copying a clean template if it does not, and size the progress monitor from the subject count.
 * They then hand off to doSync or doSyncPalm. doSync checks for the device lock file, pulls the
 * device database, picks a storage card, merges device changes into the server, writes server data
 * back, optionally copies photos and pushes the file to the device. Most helper processes run
 * through listen, which echoes their output, steps the shared progress monitor and returns the
 * exit code, and most failures end in an error dialog on the main frame rather than an exception.
 */
package com.zalnoto.sis.server;

import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.InstallUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SyncManager {

    
    /**
     * Passed to the reader and writer that doSync and doSyncPalm create, and used to reach the
     * general manager for device paths.
     */
    private SISDatabase mDatabase;
    
    /**
     * Set from the database at the start of each sync; the progress maximum starts at this count
     * plus one.
     */
    private int mNumberSubjects;
    
    /**
     * @return The database.
     */
    public SISDatabase getDatabase() {
        return mDatabase;
    }
    
    /**
     * Local sync file, resolved once when the class loads, so a later change to user.dir does not
     * move it.
     */
    private static String cSyncFilePath = System.getProperty("user.dir") + 
    	"/SIS.mdb";
    
    /**
     * Constructor.
     * 
     * @param database The database.
     */
    public SyncManager(SISDatabase database) {
        mDatabase = database;
    }

    /**
     * Leaves an existing SIS.mdb untouched; only when it is absent is support/CleanSIS.mdb copied
     * in, and any IOException from the copy is wrapped in a SyncException by sync or syncPalm.
     */
    public void checkDatabaseExists()
    	throws IOException, FileNotFoundException {
    	File f = new File(cSyncFilePath);
    	if (f.exists())
    		return;
    	
    	/*
    	 * Copy the file from support/CleanSIS.mdb to SIS.mdb in the working directory
    	 */
    	String source = System.getProperty("user.dir") + "/support/CleanSIS.mdb";
    	System.out.println("Copying file: " + source + " to " + cSyncFilePath);
        InstallUtilities.copyFile(source, cSyncFilePath);
    }
    
    /**
     * Performs a Sync.
     * 
     * @param p The progress monitor.
     * @param resolver The conflict resolver for any conflicting items during sync.
     * @throws SyncException Thrown if an error occurs during the sync.
     */
    public void doSync(DeluxeProgressMonitor p, IConflictResolver resolver) throws SyncException {
    	// Every branch below closes the monitor before showing its final dialog, and only the
    	// lock-file-missing case goes on to exchange data.
    	String path="";
        JFrame main = 
        	GlobalProperties.getDefaultGlobalProperties().getMainFrame();
        // Create the reader and writer.
        SyncReader reader = new AccessDatabaseReader(this.getDatabase(), resolver);
        SyncWriter writer = new AccessDatabaseWriter(this.getDatabase());
        
        // Backslash separator, because the path is handed to SetupPSIS.exe to look for the lock
        // file on the device.
        path = this.getDatabase().getServer().getGeneralManager().getDeviceInstallPath()
        	+ "\\PSIS.lock";
        
        System.out.println(path);
        // checkPath returns the helper's exit code, or -1 if the helper could not run. Codes 1 to
        // 3 mean Pocket SIS is still open, 11 means no lock file, and anything else, -1 included,
        // is reported as a disconnected device.
        switch (checkPath(path)) {
        case 1: case 2: case 3:
            p.close();
            JOptionPane.showMessageDialog(main,
                    "Pocket SIS needs to be closed before continuing.",
                    "Error Syncing",
                    JOptionPane.ERROR_MESSAGE);
            return;
        case 11: // lock file missing, everything is good
        	System.out.println("lock file missing, good...");
        	// Pulls the device database over the local SIS.mdb first, so the reader below sees the
        	// device's latest changes.
        	if (!syncDatabase(p, true))
        	{
        		// an error occured
                p.close();
                JOptionPane.showMessageDialog(main,
                        "Your Pocket PC device MUST be connected before Syncing.",
                        "Error Syncing",
                        JOptionPane.ERROR_MESSAGE);
                return;
        	}
        	
        	
        	String photopath;
        	// Returns null when no card is free, when the user cancels, or when an exception
        	// occurs, and in each case the sync stops before anything is written.
        	photopath = checkPaths(p);
        	            
            if (photopath == null) {
                p.close();
                JOptionPane.showMessageDialog(main,
                        "SIS was unable to find a place to copy images to.",
                        "Error Syncing",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        	
        	
        	// Device changes are merged into the server before the writer overwrites SIS.mdb, so
        	// none are lost; if the file is missing the read is skipped and the write still runs.
        	if (new File(cSyncFilePath).exists()) {
        		System.out.println("reading sync file...");
            	// Read in changes from device.
                reader.read(cSyncFilePath, p);
            }
        	
        	// Write to device.
            System.out.println("writing sync file...");
            writer.write(cSyncFilePath, p);
            
            // The result of the photo copy is ignored, so a failed copy does not stop the database
            // push below.
            if (JOptionPane.showConfirmDialog(main, "Would you like to update photos?", "Sync PSIS", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                SyncManager.this.syncImagesDirectory(photopath, p);
            }

            // Sends the freshly written SIS.mdb back to the device; until this succeeds the device
            // still holds its old database.
            if (!SyncManager.this.syncDatabase(p, false)) {
                p.close();
                JOptionPane.showMessageDialog(main,
                        "SIS was unable to send the database to your Pocket PC device.",
                        "Error Syncing",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Complete.
            p.close();
            JOptionPane.showMessageDialog(main,
                    "PSIS Sync Completed",
                    "Completion",
                    JOptionPane.INFORMATION_MESSAGE);
            
            return;
        default:
            p.close();
            JOptionPane.showMessageDialog(main,
                    "Your Pocket PC device MUST be connected before Syncing.",
                    "Error Syncing",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
    }
    
    /**
     * Palm variant: there is no lock check, and a failure to run SyncPalmSis.exe only shows a
     * dialog before the read and write go ahead. The helper's exit code from listen is not
     * checked.
     */
    public void doSyncPalm(DeluxeProgressMonitor p, IConflictResolver resolver) throws SyncException {
        JFrame main = 
        	GlobalProperties.getDefaultGlobalProperties().getMainFrame();
        try {
        	String photoDir = "";
        	try {
				// If the remote lookup fails, photoDir stays empty and the helper gets an empty
				// --photos argument.
				photoDir = this.getDatabase().getServer().getGeneralManager().getPreferredDirectory();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			String command = "PalmSis\\SyncPalmSis.exe --photos \"" + photoDir + "\" --installdata";
            System.out.println("executing "+command);
            Process process = Runtime.getRuntime().exec(command);
            
            // A closeProgress of 0 adds no steps, so the helper's output is only echoed.
            listen(p, process, 0);
            
        } catch (InterruptedException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        
        // Create the reader and writer.
        try {
	        if (new File(cSyncFilePath).exists()) {
	        	// Declared as AccessDatabaseReader because the three-argument read is not part of
	        	// SyncReader.
	        	AccessDatabaseReader reader = new AccessDatabaseReader(this.getDatabase(), resolver);
	        	System.out.println("reading sync file...");
	        	// Read in changes from device.
	            reader.read(cSyncFilePath, p, false);
	        } 
        } catch (SyncException e1) {
        	// A read failure is shown to the user, but the write below still runs and overwrites
        	// SIS.mdb.
        	JOptionPane.showMessageDialog(main,
        			"Error reading sync file: " + e1.toString(),
        			"SyncException",
        			JOptionPane.ERROR_MESSAGE);
        }
    	// Write to device.
        System.out.println("writing sync file...");
        p.setNote("Writing palm sync...");
        SyncWriter writer = new AccessDatabaseWriter(this.getDatabase());
        // Unlike read errors, a SyncException here is not caught and reaches syncPalm's caller.
        writer.write(cSyncFilePath, p);
            
        // Complete.
        p.close();
        JOptionPane.showMessageDialog(main,
                "PSIS Sync Completed, Run HotSync On Your Palm",
                "Completion",
                JOptionPane.INFORMATION_MESSAGE);
        
        return;
    }
    
    /**
     * Begins the sync process.
     * 
     * @param p The progress monitor.
     * @param resolver The conflict resolver.
     * @throws SyncException
     */
    public void sync(final DeluxeProgressMonitor p, final IConflictResolver resolver) throws SyncException {
    	// Order matters: the file must exist before the subject count is read and doSync pulls the
    	// device database over it.
    	try {
			this.checkDatabaseExists();
		} catch (Exception e2) {
			throw new SyncException(e2);
		}
    	try {
			mNumberSubjects = this.getDatabase().getNumberOfSubjects();
		} catch (SQLException e1) {
			throw new SyncException(e1);
		}
    	System.out.println("starting sync with "+mNumberSubjects);
    	try {
        	
            // One step per subject plus one; each listen call may raise this maximum further by
            // its closeProgress.
            p.setMaximum(mNumberSubjects+1);
            
            doSync(p, resolver);
            
        } catch (Exception e) {
            e.printStackTrace();
            // A SyncException from doSync is rethrown unchanged, while anything else, such as a
            // RuntimeException from a remote lookup, is wrapped.
            throw e instanceof SyncException ? (SyncException) e : new SyncException(e);
        } 
    }
    
    /**
     * Begins the Palm sync process.
     * 
     * @param p The progress monitor.
     * @param resolver The conflict resolver.
     * @throws SyncException
     */
    public void syncPalm(final DeluxeProgressMonitor p, final IConflictResolver resolver) throws SyncException {
    	// Same preparation as sync, but hands off to doSyncPalm.
    	try {
			this.checkDatabaseExists();
		} catch (Exception e2) {
			throw new SyncException(e2);
		}
    	try {
			mNumberSubjects = this.getDatabase().getNumberOfSubjects();
		} catch (SQLException e1) {
			throw new SyncException(e1);
		}
    	System.out.println("starting sync with "+mNumberSubjects);
    	try {
        	
            p.setMaximum(mNumberSubjects+1);
            
            doSyncPalm(p, resolver);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof SyncException ? (SyncException) e : new SyncException(e);
        } 
    }
    
    /**
     * Runs SetupPSIS.exe --check on the given path and returns its exit code. It returns -1, after
     * an error dialog, if the process cannot be started or the wait is interrupted.
     */
    private int checkPath(String path) {
    	JFrame main = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
        try {
        	String command = "SetupPSIS.exe --check --path \""+path+"\"";
            System.out.println("executing "+command);
            Process process = Runtime.getRuntime().exec(command);
            
            System.out.println("waiting...");
            BufferedReader bufferedReader = 
                new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            String line = "";
            // All output is read before waitFor, so a helper that fills the pipe buffer cannot
            // block forever.
            while ( (line = bufferedReader.readLine()) != null ) {
                System.out.println(line);
            }
            
            int res = process.waitFor();
            
            System.out.println("res = "+res);
            return res;
        } catch (InterruptedException e) {
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        return -1;
    }
    
    /**
     * Probes three card roots with checkPath and treats exit code 3 as a free card. It lets the
     * user pick one, saves the choice as the device photo path and returns it, or returns null on
     * no card, cancel or any exception.
     */
    private String checkPaths(DeluxeProgressMonitor dp) {
        try {
        	// free holds the device paths and freeL the matching labels, kept at the same indexes
        	// so a dialog choice can index free.
        	ArrayList free = new ArrayList();
        	ArrayList freeL = new ArrayList();
        	// Display labels that match ds by index; both "\\SD Card" and "\\Storage Card" are
        	// shown as "SD Card".
        	String[] sz  = {
        		"CF Card", 
        		"SD Card", 
        		"SD Card"
        	};
        	String[] ds  = {
        		"\\CF Card",
        		"\\SD Card",
        		"\\Storage Card"
        	};
        	
        	System.out.println("checking paths....");
        	
        	String drive = this.getDatabase().getServer().getGeneralManager().getDevicePhotoPath();
        	
        	JFrame main = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
        	
        	for (int i = 0 ; i < ds.length ; i++) {
        		dp.setNote("Checking for "+ds[i]+"...");
        		int res = checkPath(ds[i]);
        		System.out.println(ds[i]+" = "+res);
        		if (res == 3) {
        			// free.
        			free.add(ds[i]);
        			freeL.add(sz[i]);
        		}
        	}
        	
        	int res = 0;
        	if (free.size() == 0)
        		return null;
        	// With one free card the options are [label, Cancel], so 1 means Cancel. If the user
        	// closes the dialog it returns -1, free.get(-1) throws, and the catch below returns
        	// null.
        	if (free.size() == 1) {
        		freeL.add("Cancel");
        		res = JOptionPane.showOptionDialog(main, "Would you like to store you're photos here?\nPlease choose one.", "Sync PSIS", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, freeL.toArray(), freeL.get(0));
        		if (res == 1)
        			return null;
        		drive = free.get(res).toString();
        	} else {
        		// With two free cards the options are [a, b, Cancel]: Cancel is at size-1 = 2, and
        		// a choice of 0 or 1 indexes free directly.
        		freeL.add("Cancel");
        		res = JOptionPane.showOptionDialog(main, "You have multiple locations to store photos!\nPlease choose one.", "Sync PSIS", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, freeL.toArray(), freeL.get(0));
        		if (res == freeL.size()-1)
        			return null;
        		drive = free.get(res).toString();
        	}
        	
        	// Remembers the chosen card for the next sync.
        	this.getDatabase().getServer().getGeneralManager().setDevicePhotoPath(drive);
        	System.out.println("done checking paths....");
        	return (drive);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    /**
     * With pull true, the helper is asked to fetch the device's SIS.cdb into the local SIS.mdb;
     * otherwise the local file is sent to the device. Returns true only if the helper exits with
     * 0, and false on a nonzero exit or after an error dialog.
     */
    private boolean syncDatabase(DeluxeProgressMonitor p, boolean pull)
    {
    	boolean retVal = false;
    	String path = this.getDatabase().getServer().getGeneralManager().getDeviceInstallPath();
        JFrame main = 
        	GlobalProperties.getDefaultGlobalProperties().getMainFrame();
        try {
        	String command;
        	if(pull)
        	{
        		p.setNote("Pulling SIS database...");
        		command = "SetupPSIS.exe --local \"SIS.mdb\" --dev \""+ path + "\\SIS.cdb\" --overwrite --pull";
        	}
        	else
        	{
        		p.setNote("Sending SIS database...");
        		command = "SetupPSIS.exe --local \"SIS.mdb\" --dev \""+ path + "\\SIS.cdb\" --delete";
        	}
            
            System.out.println("executing "+command);
            Process process = Runtime.getRuntime().exec(command);
            
            // No extra progress steps are reserved; the monitor only shows the note.
            retVal = 0 == listen(p, process, 0);
        } catch (InterruptedException e) {
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        return retVal;
    }
	
    /**
     * Copies the whole preferred photo directory to path\psisphotos in one helper call, only when
     * checkPath reports 3 for the card. Otherwise it returns false without copying, as it does
     * when the directory cannot be listed.
     */
    private boolean syncImagesDirectory(String path, DeluxeProgressMonitor p) {
    	JFrame main = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
    	boolean retVal = false;
    	
    	String photoDir = "";
    	try {
			photoDir = this.getDatabase().getServer().getGeneralManager().getPreferredDirectory();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	System.out.println("Searching Images: "+photoDir);
        File directory = new File(photoDir);
        // Returns null if photoDir does not exist or is not a directory, which the check below
        // turns into false.
        String images[] = directory.list();
        
        if (images == null)
            return false;
        
        System.out.println("Images: "+images.length);
        try {
            p.setNote("Syncing images...");
            
            String remote = path+"\\psisphotos";
            
            if (checkPath(path) == 3) {
	            String command = "SetupPSIS.exe --cpd --source \""+photoDir+"\\\" --destiny \""+remote+"\"";
	            System.out.println("executing "+command);
	            Process process = Runtime.getRuntime().exec(command);
	            
	            // Reserves one step per directory entry plus two. With 10 entries that is 12
	            // steps: if the helper prints 5 lines, 5 are stepped while reading and 7 after it
	            // exits.
	            retVal = 0 == listen(p, process, images.length + 2);
            }
            
        } catch (InterruptedException e) {
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(main,
                    "Error, FNF.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        
        return retVal;
    }
    
    /**
     * Per-file variant: it raises the maximum by the entry count, steps once per entry, and runs
     * one copy per matching file. It returns false at the first copy whose helper exits nonzero.
     */
    private boolean syncImagesAtomic(String path, DeluxeProgressMonitor p) {
    	JFrame main = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
    	boolean retVal = false;
    	
    	String photoDir = "";
    	try {
			photoDir = this.getDatabase().getServer().getGeneralManager().getPreferredDirectory();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	System.out.println("Searching Images: "+photoDir);
        File directory = new File(photoDir);
        String images[] = directory.list();
        
        if (images == null)
            return false;
        
        System.out.println("Images: "+images.length);
        p.setMaximum(p.getMaximum()+images.length);
        try {
            p.setNote("Syncing images...");
            
            String remote = ""+path+"\\psisphotos";
            
            for (int i = 0; i < images.length; i++) {
                p.stepProgress();
                
                // Matches "jpg" anywhere in the name and case-sensitively, so "a.jpg" and
                // "jpg.txt" are copied but "a.JPG" is not.
                if (images[i].indexOf("jpg") >= 0) {
                    p.setNote("Copying "+images[i]+"...");
                	
                    String src = photoDir+"\\"+images[i];
                    
                    String command = "SetupPSIS.exe --cpf --source \""+src+"\" --destiny \""+remote+"\"";
                    System.out.println("executing "+command);
                    Process process = Runtime.getRuntime().exec(command);
                    
                    if (0 != listen(p, process, 0))
                        return false;
                }
            }
            
        } catch (InterruptedException e) {
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(main,
                    "Error, FNF.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        
        return retVal;
    }
    
    /**
     * Like syncImagesDirectory, but it uses --copy with a *.jpg pattern and a "dev:" prefix on the
     * destination.
     */
    private boolean syncImages(String path, DeluxeProgressMonitor p) {
    	JFrame main = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
    	boolean retVal = false;
    	
    	String photoDir = "";
    	try {
			photoDir = this.getDatabase().getServer().getGeneralManager().getPreferredDirectory();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	System.out.println("Searching Images: "+photoDir);
        File directory = new File(photoDir);
        String images[] = directory.list();
        
        if (images == null)
            return false;
        
        System.out.println("Images: "+images.length);
        try {
            p.setNote("Syncing images...");
            
            String remote = "dev:"+path+"\\psisphotos";
            
            if (checkPath(path) == 3) {
	            String command = "SetupPSIS.exe --copy --source \""+photoDir+"\\*.jpg\" --destiny \""+remote+"\"";
	            System.out.println("executing "+command);
	            Process process = Runtime.getRuntime().exec(command);
	            
	            retVal = 0 == listen(p, process, images.length + 2);
            }
            
        } catch (InterruptedException e) {
            JOptionPane.showMessageDialog(main,
                    "Interrupted",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(main,
                    "Error, FNF.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(main,
                    "IO Error.",
                    "Error Copying Photos",
                    JOptionPane.ERROR_MESSAGE);
        }
        
        return retVal;
    }
     
    /**
     * Echoes the process output and waits for it to finish. The monitor maximum is
     * raised by closeProgress; any steps not consumed by output lines are stepped
     * once the process exits.
     */
    private int listen(DeluxeProgressMonitor p, Process process, int closeProgress) throws InterruptedException, IOException {
        System.out.println("waiting...");
        // Closes the child's standard input, so a helper that reads it sees end of stream instead
        // of waiting.
        process.getOutputStream().close();
        System.out.println("max = "+p.getMaximum());
        p.setMaximum(p.getMaximum()+(closeProgress));
        System.out.println("max = "+p.getMaximum());
        BufferedReader bufferedReader = 
            new BufferedReader(new InputStreamReader(process.getInputStream()));
        
        String line = "";
        while ( (line = bufferedReader.readLine()) != null ) {
            // A line is stepped only while reserved steps remain. Lines containing a double quote
            // replace the note instead of being echoed.
            if (closeProgress > 0) {
	            if (line.indexOf('\"') != -1) {
	                p.setNote("Copying image...");
	            } else {
	                System.out.println(line);
	            }
	            p.stepProgress();
            } else
                System.out.println(line);
            
            // Decrements on every line, so it goes negative once the output outnumbers the
            // reserved steps, and the loop after waitFor then adds none.
            closeProgress--;
        }
        
        int res = process.waitFor();
        
        System.out.println("res = "+res);

        // Steps whatever the output left unused. With 12 reserved and 15 lines, 12 were stepped
        // while reading and none are stepped here.
        while (closeProgress-- > 0) {
            p.stepProgress();
        }
        
        return res;
    }
    
}
