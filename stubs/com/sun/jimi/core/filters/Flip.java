/*
 * Stand-in for the Jimi image library (com.sun.jimi.core.filters), which no registry serves:
 * turns an image by quarter turns. The modes are the ones the template objects and the
 * TWAIN dialog use.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ImageProducer;

public class Flip extends RGBAllFilter
{
	/** a quarter turn clockwise */
	public static final int cROTATE_90 = 4;
	/** three quarter turns clockwise (a quarter turn anticlockwise) */
	public static final int cROTATE_270 = 5;
	/** a half turn */
	public static final int cROTATE_180 = 6;

	private int mMode;

	public Flip(ImageProducer pProducer, int pMode)
	{
		super(pProducer);
		mMode = pMode;
	}

	public void filterRGBAll(int pWidth, int pHeight, int[][] pARGB)
	{
		int[][] result;
		if (mMode == cROTATE_90)
		{
			result = new int[pWidth][pHeight];
			for (int y = 0; y < pHeight; y++)
				for (int x = 0; x < pWidth; x++)
					result[x][pHeight - 1 - y] = pARGB[y][x];
			setPixels(pHeight, pWidth, result);
		}
		else if (mMode == cROTATE_270)
		{
			result = new int[pWidth][pHeight];
			for (int y = 0; y < pHeight; y++)
				for (int x = 0; x < pWidth; x++)
					result[pWidth - 1 - x][y] = pARGB[y][x];
			setPixels(pHeight, pWidth, result);
		}
		else if (mMode == cROTATE_180)
		{
			result = new int[pHeight][pWidth];
			for (int y = 0; y < pHeight; y++)
				for (int x = 0; x < pWidth; x++)
					result[pHeight - 1 - y][pWidth - 1 - x] = pARGB[y][x];
			setPixels(pWidth, pHeight, result);
		}
		else
		{
			setPixels(pWidth, pHeight, pARGB);
		}
	}
}
