package com.zalnoto.sis.server;

import java.rmi.RemoteException;

/**
 * Starts the SIS server.
 */
public class SchoolImageServer {

	/**
	 * Creates and starts the server.
	 * @param pStandAlone true when the server serves only the program it runs in.
	 * @return the started server.
	 */
	public static SISServer start(boolean pStandAlone) {
		SISServer server = new SISServer();
		try {
			server.start();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return server;
	}
}
