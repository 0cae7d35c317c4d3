/*
 * Stand-in for the TWAIN scanner library (SK.gnome.twain), which no registry serves:
 * there is no scanner device here. The "scanner" is an image file named by the system
 * property twain.image (e.g. -Dtwain.image=/path/scan.jpg); acquiring reads it.
 */
package SK.gnome.twain;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Twain
{
	/** the system property that names the image file the stand-in scanner delivers */
	public static final String cIMAGE_PROPERTY = "twain.image";

	private static TwainException sLastException = null;

	public Twain()
	{
	}

	/** Choosing a source: there is only the one file source, so nothing to choose. */
	public void selectSource()
	{
	}

	/** The failure of the last acquisition, or null when it succeeded. */
	public static TwainException getLastException()
	{
		return sLastException;
	}

	/** "Scans": reads the image file named by twain.image; null (and getLastException set) when it cannot. */
	BufferedImage acquire()
	{
		sLastException = null;
		String name = System.getProperty(cIMAGE_PROPERTY);
		if (name == null)
		{
			sLastException = new TwainException("No source: system property " + cIMAGE_PROPERTY + " is not set");
			return null;
		}
		try
		{
			BufferedImage image = ImageIO.read(new File(name));
			if (image == null)
				sLastException = new TwainException("Not an image: " + name);
			return image;
		}
		catch (IOException e)
		{
			sLastException = new TwainException("Cannot read " + name + ": " + e.getMessage());
			return null;
		}
	}
}
