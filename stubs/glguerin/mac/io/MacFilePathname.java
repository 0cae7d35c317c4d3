/*
 * Stand-in for the glguerin.mac.io Mac file library, which no registry serves:
 * the path of a file, here a plain java.io.File.
 */
package glguerin.mac.io;

import java.io.File;

public class MacFilePathname
{
	private File mFile;

	public MacFilePathname(File pFile)
	{
		mFile = pFile;
	}

	public File getFile()
	{
		return mFile;
	}
}
