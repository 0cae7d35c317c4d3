/*
 * Holds a JDBC ResultSet together with an update count, both fixed when the object is constructed.
 */
package com.zalnoto.sis.server;

import java.sql.ResultSet;

public class Result {
	private ResultSet mResultSet;
	private int mUpdateCount;

	public ResultSet getResultSet() {
		return mResultSet;
	}

	public int getUpdateCount() {
		return mUpdateCount;
	}

	public Result(ResultSet pResultSet, int pUpdateCount) {
		mResultSet = pResultSet;
		mUpdateCount = pUpdateCount;
	}
}
