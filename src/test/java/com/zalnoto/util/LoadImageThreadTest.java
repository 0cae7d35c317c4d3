/*
 * Writes an 8×8 red PNG into a folder whose name holds a space, loads it through LoadImageThread
 * from its file URL, and checks that one pixel is red. run is called directly on the test thread,
 * so loading has finished before the check.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadImageThreadTest
{
	@TempDir
	Path mDir;

	/** A photo named by its file URL, its folder's space escaped as File.toURI writes it. */
	@Test
	void photoOfAFileUrlIsLoaded() throws Exception
	{
		// The space in "my photos" appears as %20 in the URL that toURI gives.
		File photo = new File(mDir.toFile(), "my photos" + File.separator + "red.png");
		photo.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		ImageIO.write(image, "png", photo);

		// completed is overridden to do nothing, so only the loaded image is checked.
		LoadImageThread loader = new LoadImageThread(photo.toURI().toURL(), new JLabel())
		{
			protected void completed()
			{
			}
		};
		loader.run();
		// Pixel (1,1) lies inside the red square filled above.
		assertEquals(Color.red, PLUtilities.getPixelAt(loader.getImage(), 1, 1));
	}
}
