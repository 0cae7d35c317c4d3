package com.zalnoto.sis.server;

/**
 * Thrown when a sync with the handheld fails.
 */
public class SyncException extends Exception {

	public SyncException(String pMessage) {
		super(pMessage);
	}

	public SyncException(Exception pCause) {
		super(pCause);
	}
}
