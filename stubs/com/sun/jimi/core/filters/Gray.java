/*
 * Stand-in for the Jimi image library (com.sun.jimi.core.filters), which no registry serves:
 * turns each pixel into its grey level (luminance), keeping its alpha.
 */
package com.sun.jimi.core.filters;

import java.awt.image.RGBImageFilter;

public class Gray extends RGBImageFilter
{
	public Gray()
	{
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int pX, int pY, int pRGB)
	{
		int red = (pRGB >> 16) & 0xff;
		int green = (pRGB >> 8) & 0xff;
		int blue = pRGB & 0xff;
		int grey = (red * 299 + green * 587 + blue * 114) / 1000;
		return (pRGB & 0xff000000) | (grey << 16) | (grey << 8) | grey;
	}
}
