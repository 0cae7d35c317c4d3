/*
 * Stand-in for Apple's MRJ toolkit (com.apple.mrj), which no registry serves:
 * finds the system folders the installer copies into, on a plain file system: the user's
 * font folder (~/Library/Fonts on a Mac, ~/.fonts elsewhere).
 */
package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;

public class MRJFileUtils
{
	public static final String kFontsFolderType = "fonts";

	/** The folder of the type pFolderType. */
	public static File findFolder(String pFolderType) throws FileNotFoundException
	{
		if (!kFontsFolderType.equals(pFolderType))
			throw new FileNotFoundException("No folder of type " + pFolderType);
		String home = System.getProperty("user.home");
		if (System.getProperty("os.name").startsWith("Mac"))
			return new File(home, "Library" + File.separator + "Fonts");
		return new File(home, ".fonts");
	}
}
