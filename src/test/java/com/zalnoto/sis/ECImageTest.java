package com.zalnoto.sis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LabLogo's job: Process an image into an .eci file, Check shows it (or "Failed!"). */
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
	void processedImageChecksOut() throws Exception
	{
		File eci = new File(mDir.toFile(), "logo.eci");
		ECImage.create(makeImage(), eci);

		Image image = ECImage.validate(eci);
		assertEquals(20, image.getWidth(null));
		assertEquals(10, image.getHeight(null));
		assertTrue(ECImage.validateOnly(eci));
	}

	@Test
	void tamperedFileFails() throws Exception
	{
		File eci = new File(mDir.toFile(), "logo.eci");
		ECImage.create(makeImage(), eci);
		RandomAccessFile file = new RandomAccessFile(eci, "rw");
		file.seek(20);
		int b = file.read();
		file.seek(20);
		file.write(b ^ 1);
		file.close();

		assertNull(ECImage.validate(eci));
		assertFalse(ECImage.validateOnly(eci));
	}

	@Test
	void plainImageIsNotAnEci() throws Exception
	{
		File image = makeImage();
		assertNull(ECImage.validate(image));
		assertFalse(ECImage.validateOnly(image));
	}
}
