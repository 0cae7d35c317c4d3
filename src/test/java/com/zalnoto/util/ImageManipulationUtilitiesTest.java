package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb). */
class ImageManipulationUtilitiesTest
{
	/** Black text blended half and half onto the blue part of a red image: text over blue, around it nothing. */
	@Test
	void stringIsBlendedWithTheImageAtItsLocation() throws Exception
	{
		BufferedImage bottom = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		Graphics g = bottom.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 60);
		g.setColor(Color.blue);
		// Blue covers x 40 to 99 and y 10 to 59, everything from the location (40,10) onward.
		g.fillRect(40, 10, 60, 50);
		g.dispose();
		// The frame supplies the font metrics and the component argument, and it is disposed once
		// the image is made.
		JFrame frame = new JFrame();
		frame.pack();
		Font font = new Font("Dialog", Font.BOLD, 20);
		Image blended = ImageManipulationUtilities.blendString(bottom, "Hi", Color.black, font, frame.getFontMetrics(font),
			Color.gray, new Point(40, 10), frame);
		frame.dispose();

		PixelGrabber grabber = new PixelGrabber(blended, 0, 0, -1, -1, true);
		grabber.grabPixels();
		int[] pixels = (int[]) grabber.getPixels();
		int text = 0, clear = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			Color pixel = new Color(pixels[i], true);
			// Outside the text the result must be fully transparent. Any opaque pixel must lean
			// blue, since the text lies wholly on the blue part.
			if (pixel.getAlpha() == 0)
				clear++;
			else if (pixel.getBlue() > pixel.getRed())
				text++;
		}
		assertTrue(text > 0 && clear > 0 && text + clear == pixels.length, text + " text, " + clear + " clear of " + pixels.length);
	}

	/**
	 * The result is 2 wide and 3 high, and the right column 3 6 becomes the top row.
	 */
	@Test
	void rotateLeftTurnsAQuarterCounterclockwise()
	{
		// 3 wide, 2 high: 1 2 3 over 4 5 6
		assertArrayEquals(new int[] {3, 6, 2, 5, 1, 4}, ImageManipulationUtilities.rotateLeft(new int[] {1, 2, 3, 4, 5, 6}, 3, 2));
	}

	/** Turned by 0 degrees into a narrower size (the middle columns) and a wider one (an empty column each side). */
	@Test
	void interpolatedRotationFillsTheNewSizeAroundTheCentre()
	{
		int[] p = new int[8]; // 4 wide, 2 high
		// Alpha ff on every source pixel keeps them apart from the 0 that fills places nothing
		// covers.
		for (int i = 0; i < p.length; i++)
			p[i] = 0xff000000 | i;
		// Width 2 keeps columns 1 and 2 of each row, the middle of the 4.
		assertArrayEquals(new int[] {p[1], p[2], p[5], p[6]}, ImageManipulationUtilities.rotateInterpolated(p, 4, 2, 0, new Dimension(2, 2)));
		assertArrayEquals(new int[] {0, p[0], p[1], p[2], p[3], 0, 0, p[4], p[5], p[6], p[7], 0},
			ImageManipulationUtilities.rotateInterpolated(p, 4, 2, 0, new Dimension(6, 2)));
	}
}
