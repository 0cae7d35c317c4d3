/*
 * Treats the store as initialized only when a non-empty .data file exists at the path after the
 * last colon of mUrl, so jdbc:hsqldb:students checks students.data.
 */
package com.zalnoto.sis.server;

import java.io.File;

class FileDataStore extends AbstractDataStore
{

	public boolean isInitialized()
	{
		int pos = mUrl.lastIndexOf(':');
		String path = mUrl.substring(pos + 1);
		System.out.println(path + ".data");
		File f = new File(path + ".data");
		if (f.exists() && f.length() != 0)
		{
			System.out.println("Found database, we're initialized... " + f.toString());
			return true;
		}
		else
		{
			System.out.println("Missing database, assumed uninitialized...");
			return false;
		}
	}
}
