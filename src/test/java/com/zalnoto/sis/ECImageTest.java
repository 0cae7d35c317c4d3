/*
 * Builds a 20x10 PNG in a temporary folder and makes an .eci file from it. It then flips the
 * lowest bit of the byte at offset 20 and expects validate to give null and validateOnly to give
 * false.
 */
package com.zalnoto.sis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The .eci rule behind the CD check and LabLogo: a file changed after it was made does not validate. */
class ECImageTest
{
	@TempDir
	Path mDir;

	private File makeImage() throws Exception
	{
		File image = new File(mDir.toFile(), "logo.png");
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", image);
		return image;
	}

	@Test
	void tamperedFileFails() throws Exception
	{
		File eci = new File(mDir.toFile(), "logo.eci");
		ECImage.create(makeImage(), eci);
		RandomAccessFile file = new RandomAccessFile(eci, "rw");
		// read moves the file pointer, so the seek is repeated before writing b ^ 1 back in place.
		file.seek(20);
		int b = file.read();
		file.seek(20);
		file.write(b ^ 1);
		file.close();

		assertNull(ECImage.validate(eci));
		assertFalse(ECImage.validateOnly(eci));
	}
}
