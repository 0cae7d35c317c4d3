package com.zalnoto.sis.server;

import java.sql.Connection;

/**
 * This class defines the basic set of responsibilities necessary for a class
 * wishing to become a datastore.
 */
interface IDataStore {

	/**
	 * This function indicates if the underlying datastore has been configured;
	 * i.e., has its database been set up.
	 */
	boolean isInitialized();
	
	/**
	 * This function initializes the datastore.
	 */
	void configure(Connection pConnection, String pDatabase);	
}
