/*
 * Stand-in for the Jimi image library (com.sun.jimi.core.filters), which no registry serves:
 * an ImageFilter that gathers the whole image as ARGB rows, hands them to filterRGBAll
 * and sends on whatever that passes to setPixels(width, height, argb).
 */
package com.sun.jimi.core.filters;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public abstract class RGBAllFilter extends ImageFilter
{
	private static final ColorModel cRGB = ColorModel.getRGBdefault();

	private int mWidth;
	private int mHeight;
	private int[][] mARGB;

	/** pProducer is the source the filter is made for; the pixels come through the filter chain. */
	public RGBAllFilter(ImageProducer pProducer)
	{
	}

	/**
	 * Works on the whole image: pARGB[y][x] are its pixels in the default RGB model.
	 * Must end by calling setPixels with the result.
	 */
	public abstract void filterRGBAll(int pWidth, int pHeight, int[][] pARGB);

	/** Sends a whole image of pWidth x pHeight ARGB pixels, pARGB[y][x], on to the consumer. */
	public void setPixels(int pWidth, int pHeight, int[][] pARGB)
	{
		consumer.setDimensions(pWidth, pHeight);
		consumer.setColorModel(cRGB);
		for (int y = 0; y < pHeight; y++)
		{
			consumer.setPixels(0, y, pWidth, 1, cRGB, pARGB[y], 0, pWidth);
		}
	}

	public void setDimensions(int pWidth, int pHeight)
	{
		mWidth = pWidth;
		mHeight = pHeight;
		mARGB = new int[pHeight][pWidth];
	}

	public void setColorModel(ColorModel pModel)
	{
	}

	public void setHints(int pHints)
	{
		consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
	}

	public void setPixels(int pX, int pY, int pW, int pH, ColorModel pModel, byte[] pPixels, int pOffset, int pScansize)
	{
		for (int y = 0; y < pH; y++)
		{
			for (int x = 0; x < pW; x++)
			{
				mARGB[pY + y][pX + x] = pModel.getRGB(pPixels[pOffset + y * pScansize + x] & 0xff);
			}
		}
	}

	public void setPixels(int pX, int pY, int pW, int pH, ColorModel pModel, int[] pPixels, int pOffset, int pScansize)
	{
		for (int y = 0; y < pH; y++)
		{
			for (int x = 0; x < pW; x++)
			{
				mARGB[pY + y][pX + x] = pModel.getRGB(pPixels[pOffset + y * pScansize + x]);
			}
		}
	}

	public void imageComplete(int pStatus)
	{
		if (pStatus == IMAGEERROR || pStatus == IMAGEABORTED || mARGB == null)
		{
			consumer.imageComplete(pStatus);
			return;
		}
		filterRGBAll(mWidth, mHeight, mARGB);
		mARGB = null;
		consumer.imageComplete(STATICIMAGEDONE);
	}
}
