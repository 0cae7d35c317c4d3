/*
 * Base class for exporters that write the server database to a sync file; subclasses implement
 * write using the database given to the constructor.
 */
package com.zalnoto.sis.server;

import com.zalnoto.util.DeluxeProgressMonitor;

abstract class SyncWriter {

    private SISDatabase mDatabase;
    
    public SISDatabase getDatabase() {
        return mDatabase;
    }
    
    public SyncWriter(SISDatabase database) {
        mDatabase = database;
    }

    public abstract void write(String filepath, DeluxeProgressMonitor p) throws SyncException;
    
}
