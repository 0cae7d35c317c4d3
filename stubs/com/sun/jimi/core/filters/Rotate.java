/*
 * Stand-in for the Jimi image library (com.sun.jimi.core.filters), which no registry serves:
 * turns an image by any angle (degrees, positive = anticlockwise on screen). The result is
 * the bounding box of the turned image; the corners outside it are transparent.
 */
package com.sun.jimi.core.filters;

public class Rotate extends RGBAllFilter
{
	private double mAngle;

	public Rotate(double pAngle)
	{
		super(null);
		mAngle = pAngle;
	}

	public void filterRGBAll(int pWidth, int pHeight, int[][] pARGB)
	{
		double radians = Math.toRadians(mAngle);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		int width = (int)Math.ceil(Math.abs(pWidth * cos) + Math.abs(pHeight * sin) - 1e-9);
		int height = (int)Math.ceil(Math.abs(pWidth * sin) + Math.abs(pHeight * cos) - 1e-9);
		int[][] result = new int[height][width];
		for (int y = 0; y < height; y++)
		{
			double dy = y + 0.5 - height / 2.0;
			for (int x = 0; x < width; x++)
			{
				double dx = x + 0.5 - width / 2.0;
				// the source pixel that the turn brings here
				int sx = (int)Math.floor(dx * cos - dy * sin + pWidth / 2.0);
				int sy = (int)Math.floor(dx * sin + dy * cos + pHeight / 2.0);
				if (sx >= 0 && sx < pWidth && sy >= 0 && sy < pHeight)
					result[y][x] = pARGB[sy][sx];
			}
		}
		setPixels(width, height, result);
	}
}
