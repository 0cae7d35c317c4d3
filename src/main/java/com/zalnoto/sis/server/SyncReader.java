package com.zalnoto.sis.server;

import com.zalnoto.sis.Student;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.util.Date;

/**
 * This is the base class of a sync
 * reader, which can be used to read
 * changes from the offline SIS
 * to the server. 
 * 
 * New classes should derive from this class and read from
 * the sync file.
 */
abstract class SyncReader {

    
    private SISDatabase mDatabase;
    
    /**
     * Set through setBranchStamp; compare takes the branch date as an argument and does not read
     * this field.
     */
    private Date mBranchStamp;
    
    public SISDatabase getDatabase() {
        return mDatabase;
    }
    
    public Date getBranchStamp() {
        return mBranchStamp;
    }
    
    public void setBranchStamp(Date date) {
        mBranchStamp = date;
    }
    
    private IConflictResolver mResolver;
    
    public IConflictResolver getResolver() {
        return mResolver;
    }
    
    public SyncReader(SISDatabase database, IConflictResolver resolver) {
        mDatabase = database;
        mResolver = resolver;
    }
    
    public abstract void read(String filelocation, DeluxeProgressMonitor p) throws SyncException, SyncConflictingItems;

    /**
     * Compares the last change of the subject with when the branch occured.
     * If the subject has been edited after the branch date (both the local
     * and remote version have been edited) then the resolver must be called. 
     * Returns true if the remote version should be used.
     */
    public boolean compare(Date branch, 
                           Date local, 
                           Date remote, 
            			   Student blocal, 
            			   Student bremote, 
                           boolean remoteDeleted) throws SyncConflictingItems {
        
        // Check timestamps
        if (remote.after(branch) && local.after(branch)) {
            // Reached only when both sides changed strictly after the branch; an edit at exactly
            // the branch time is not a conflict.
            System.out.println("Resolving!");
            // Without a resolver, every conflict is an error.
            if (getResolver() == null)
                throw new SyncConflictingItems(branch, local, remote,
                        "Subject edited after branch!");
            
            int res;
            
            if (remoteDeleted)
                res = getResolver().resolveDeleted(blocal, bremote);
            else
                res = getResolver().resolveEdited(blocal, bremote);
                
            // A resolver result other than the four listed falls through to the timestamp rule
            // below.
            switch (res) {
            case IConflictResolver.cError:
            case IConflictResolver.cFail:
                throw new SyncConflictingItems(branch, local, remote,
                            "Subject edited after branch!");
            case IConflictResolver.cUseOriginal: // keep local
                return false;
            case IConflictResolver.cUseIncoming: // keep remote
                return true;
            }
        }
        
        // Outside a resolved conflict only local and branch decide: the result is true when local
        // is strictly after branch. For example, branch 10:00, local 11:00 and remote 09:00 give
        // true, while local 10:00 gives false. All three dates must be non-null.
        if (branch.after(local) || branch.equals(local))
            return false;
        
        return true;
    }
    
}
