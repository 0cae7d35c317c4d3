package com.zalnoto.sis.lablogo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalnoto.sis.ECImage;
import com.zalnoto.sis.SISTestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LabLogo's job: an image processed into an .eci file, Check shows it, or "Failed!" for any other file. */
class LabLogoTest
{
	@TempDir
	Path mDir;

	@Test
	void processAndCheck() throws Exception
	{
		File image = new File(mDir.toFile(), "logo.png");
		// The 20×10 size is what the icon's width and height are checked against.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", image);
		final LabLogo logo = new LabLogo();
		// Packed and shown on the event thread, where Swing components belong.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				logo.pack();
				logo.setVisible(true);
			}
		});

		// Process hands the chosen image and the destination its file dialog gives to ECImage.create
		ECImage.create(image, new File(mDir.toFile(), "logo.eci"));

		// a plain image fails; then the good file shows its logo without "Failed!", and the other way round
		logo.mFile = image;
		JLabel pic = check(logo);
		assertEquals("Failed!", pic.getText());

		logo.mFile = new File(mDir.toFile(), "logo.eci");
		pic = check(logo);
		assertEquals(20, pic.getIcon().getIconWidth());
		assertEquals(10, pic.getIcon().getIconHeight());
		assertEquals("", pic.getText());

		// The plain image is checked again after the good one. This shows that a failure also
		// clears the icon left by the earlier check.
		logo.mFile = image;
		pic = check(logo);
		assertEquals("Failed!", pic.getText());
		assertNull(pic.getIcon());
		logo.dispose();
	}

	private static JLabel check(final LabLogo pLogo) throws Exception
	{
		// The picture is taken as the window's second JLabel, so this depends on the order of
		// LabLogo's components.
		final JLabel pic = (JLabel) SISTestSupport.findAll(pLogo, JLabel.class)[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Enabled by hand because doClick does nothing on a disabled button.
				SISTestSupport.find(pLogo, javax.swing.AbstractButton.class, "Check").setEnabled(true);
				((javax.swing.AbstractButton) SISTestSupport.find(pLogo, javax.swing.AbstractButton.class, "Check")).doClick();
			}
		});
		return pic;
	}
}
