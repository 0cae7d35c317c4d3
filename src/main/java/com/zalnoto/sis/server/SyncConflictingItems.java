package com.zalnoto.sis.server;

import java.util.Date;

/**
 * Thrown when a student was changed both here and on the handheld
 * since the last sync, and the conflict was not resolved.
 */
public class SyncConflictingItems extends SyncException {

	/**
	 * @param pBranch When the handheld's copy was made.
	 * @param pLocal When the student was last changed here.
	 * @param pRemote When the student was last changed on the handheld.
	 * @param pMessage What happened.
	 */
	public SyncConflictingItems(Date pBranch, Date pLocal, Date pRemote, String pMessage) {
		super(pMessage + " (synced " + pBranch + ", changed here " + pLocal + ", changed on the device " + pRemote + ")");
	}
}
