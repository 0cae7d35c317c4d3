/*
 * Stand-in for the glguerin.mac.io Mac file library, which no registry serves:
 * copies a file. On a plain file system a file has its data only (no resource fork or
 * Finder info), so one implementation serves for every factory name.
 */
package glguerin.mac.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MacFileForker
{
	private File mFile;

	private MacFileForker(File pFile)
	{
		mFile = pFile;
	}

	/** Names the platform implementation to use; a plain file system has only one. */
	public static void SetFactoryName(String pFactoryName)
	{
	}

	/** A forker for the file pPathname names. */
	public static MacFileForker MakeOne(MacFilePathname pPathname)
	{
		return new MacFileForker(pPathname.getFile());
	}

	/** Makes the forker work on the file its path resolves to (through links). */
	public void selfResolve() throws IOException
	{
		mFile = mFile.getCanonicalFile();
	}

	/**
	 * Copies the file to pTarget in blocks of pBufferSize bytes. pReplace: an existing target
	 * is overwritten (otherwise that is an error); pResolveTarget: a target that is a link is
	 * resolved and the file it points at written.
	 */
	public void replicateTo(boolean pReplace, MacFilePathname pTarget, boolean pResolveTarget, int pBufferSize)
		throws IOException
	{
		File target = pTarget.getFile();
		if (pResolveTarget)
			target = target.getCanonicalFile();
		if (target.exists() && !pReplace)
			throw new IOException("File exists: " + target);

		FileInputStream in = new FileInputStream(mFile);
		try
		{
			FileOutputStream out = new FileOutputStream(target);
			try
			{
				byte[] buffer = new byte[pBufferSize];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		target.setLastModified(mFile.lastModified());
	}
}
