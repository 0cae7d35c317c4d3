/*
 * Stand-in for the Jimi image library (com.sun.jimi.core), which no registry serves:
 * reads and writes images by handing them to javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.util.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class Jimi
{
	/**
	 * Reads the image in the file pFile, or returns null when it cannot be read.
	 * The image is decoded completely before it is returned.
	 */
	public static Image getImage(String pFile)
	{
		try
		{
			return rgb(ImageIO.read(new File(pFile)));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Same as getImage(pFile); pFlags (the loading hints callers pass) make no difference here
	 * because every image is decoded completely on the calling thread.
	 */
	public static Image getImage(String pFile, int pFlags)
	{
		return getImage(pFile);
	}

	/** Reads the image at pURL, or returns null when it cannot be read. */
	public static Image getImage(URL pURL)
	{
		if (pURL == null)
			return null;
		try
		{
			return rgb(ImageIO.read(pURL));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Same as getImage(pURL); see getImage(String, int) for pFlags. */
	public static Image getImage(URL pURL, int pFlags)
	{
		return getImage(pURL);
	}

	/** Reads an image from pStream, or returns null when it cannot be read. */
	public static Image getImage(InputStream pStream, int pFlags)
	{
		try
		{
			return rgb(ImageIO.read(pStream));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * pImage with RGB(A) pixels, as Jimi's decoders gave them: ImageIO gives palette images (GIF, palette PNG)
	 * and gray images (whose linear gray its pixel readers brighten) as they are.
	 */
	private static Image rgb(BufferedImage pImage)
	{
		if (pImage == null || !(pImage.getColorModel() instanceof IndexColorModel
			|| pImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY))
			return pImage;
		BufferedImage image = new BufferedImage(pImage.getWidth(), pImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.drawImage(pImage, 0, 0, null);
		g.dispose();
		return image;
	}

	/**
	 * Writes pImage to the file pFile in the format its extension names
	 * (jpg/jpeg, png, gif, bmp, tif/tiff).
	 */
	public static void putImage(Image pImage, String pFile) throws JimiException
	{
		String format = pFile.substring(pFile.lastIndexOf('.') + 1).toLowerCase();
		if (format.equals("jpg"))
			format = "jpeg";
		else if (format.equals("tif"))
			format = "tiff";

		GraphicsUtils.waitForImage(pImage);
		int width = pImage.getWidth(null);
		int height = pImage.getHeight(null);
		if (width <= 0 || height <= 0)
			throw new JimiException("Image not loaded, cannot write " + pFile);

		// JPEG and BMP have no alpha: flatten those on white
		boolean opaque = format.equals("jpeg") || format.equals("bmp");
		BufferedImage image = new BufferedImage(width, height,
			opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		if (opaque)
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
		}
		g.drawImage(pImage, 0, 0, null);
		g.dispose();

		try
		{
			if (!ImageIO.write(image, format, new File(pFile)))
				throw new JimiException("No writer for format " + format + ": " + pFile);
		}
		catch (IOException e)
		{
			throw new JimiException(e.toString());
		}
	}
}
