package com.zalnoto.sis.client.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateImage;
import com.zalnoto.util.PLUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Update Photo (from a file, from the clipboard, from the TWAIN capture) and the photo marketing
 * preview, from their buttons in the main window.
 */
class PhotoDialogsTest
{
	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.noReminders();
		// The photos these tests make are removed, so the first paste finds no from-clipboard.jpg
		// and only the second paste meets the File Exists warning.
		String[] made = {"from-file.jpg", "from-clipboard.jpg", "from-camera.jpg"};
		for (int i = 0; i < made.length; i++)
			new File("photos", made[i]).delete();
		// the scanner stand-in's image: red left half, green right half
		BufferedImage scan = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics g = scan.getGraphics();
		// The image is 80 by 60: columns 0 to 39 are red and columns 40 to 79 are green.
		g.setColor(Color.red);
		g.fillRect(0, 0, 40, 60);
		g.setColor(Color.green);
		g.fillRect(40, 0, 40, 60);
		ImageIO.write(scan, "png", new File("scan.png"));
		// The property holds the scan's absolute path and is set before the server and the client
		// start.
		System.setProperty("twain.image", new File("scan.png").getAbsolutePath());
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
	}

	@AfterAll
	static void stop()
	{
		// The shared server is stopped by calling its finalize directly.
		sServer.finalize();
	}

	@Test
	void photoFromAFileIsCroppedSavedAndShown() throws Exception
	{
		UpdatePhotoDialog update = openUpdatePhoto();
		SISTestSupport.press(update, "Import");
		// the scan is in the working folder, where the file dialog starts
		final FileDialog files = (FileDialog)SISTestSupport.waitForWindow(FileDialog.class, null);
		// Hiding the file dialog ends its modal show with this folder and file chosen, as a user's
		// Open does.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			files.setDirectory(new File("").getAbsolutePath());
			files.setFile("scan.png");
			files.setVisible(false);
		} });
		TwainDialog crop = (TwainDialog)SISTestSupport.waitForWindow(TwainDialog.class, "Image Import Crop");
		SISTestSupport.press(crop, "OK");
		answer("OK", "from-file");
		BufferedImage saved = apply(update, "from-file.jpg");
		// the crop keeps the photo's proportions, from the left edge of the scan
		assertEquals(60, saved.getHeight());
		// 60 is the scan's whole height. Pixel (5, 55), near the bottom left, must be red.
		assertEquals(Color.red, SISTestSupport.pure(new Color(saved.getRGB(5, 55))));
	}

	@Test
	void photoFromTheClipboardIsSavedAndShown() throws Exception
	{
		// The image is a 20 by 30 all-blue picture. The saved photo keeps the width of 20, so a
		// paste is saved without a crop.
		BufferedImage pasted = new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = pasted.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 20, 30);
		PLUtilities.copyImageToClipboard(pasted);
		UpdatePhotoDialog update = openUpdatePhoto();
		// Paste is pressed only once it is enabled.
		waitFor(update, "Paste");
		SISTestSupport.press(update, "Paste");
		answer("OK", "from-clipboard");
		BufferedImage saved = apply(update, "from-clipboard.jpg");
		assertEquals(20, saved.getWidth());
		assertEquals(Color.blue, SISTestSupport.pure(new Color(saved.getRGB(5, 5))));

		// pasted again under the same name, with the overwrite warning closed unanswered: the photo stays
		PLUtilities.copyImageToClipboard(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		// This image is 10 by 10, so a photo that was written over would now read as 10 wide.
		update = openUpdatePhoto();
		waitFor(update, "Paste");
		SISTestSupport.press(update, "Paste");
		answer("OK", "from-clipboard");
		// The warning is closed with the window's close button, not answered.
		final JDialog warning = (JDialog)SISTestSupport.waitForWindow(JDialog.class, "File Exists");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)); } });
		// When the photo stays there is nothing to wait for, so after a second the file must still
		// be the 20-wide one.
		Thread.sleep(1000);
		assertEquals(20, ImageIO.read(new File("photos", "from-clipboard.jpg")).getWidth());
	}

	@Test
	void photoFromTheCameraIsAcquiredRotatedSavedAndShown() throws Exception
	{
		UpdatePhotoDialog update = openUpdatePhoto();
		SISTestSupport.press(update, "Digital Camera");
		TwainDialog twain = (TwainDialog)SISTestSupport.waitForWindow(TwainDialog.class, "Digital Camera Capture");
		SISTestSupport.press(twain, "Acquire");
		// Rotate is pressed only once it is enabled after the Acquire.
		waitFor(twain, "Rotate");
		SISTestSupport.press(twain, "Rotate");
		SISTestSupport.press(twain, "OK");
		answer("OK", "from-camera");
		BufferedImage saved = apply(update, "from-camera.jpg");
		// turned a quarter clockwise: the red left half of the scan is on top
		assertTrue(saved.getHeight() > saved.getWidth());
		assertEquals(Color.red, SISTestSupport.pure(new Color(saved.getRGB(5, 5))));
		assertEquals(Color.green, SISTestSupport.pure(new Color(saved.getRGB(5, saved.getHeight() - 5))));
	}

	@Test
	void awardTemplatesArePreviewedWithTheirPicture() throws Exception
	{
		// an award template with a display-only picture, made with the Template Builder's classes
		new File("graphics").mkdirs();
		// The picture is 30 by 40 and all green, drawn into 40 by 40 bounds, so pixel (5, 5) of
		// the preview must be green.
		BufferedImage picture = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 30, 40);
		ImageIO.write(picture, "png", new File("graphics", "award.png"));
		File folder = new File("templates", "awards and certificates");
		folder.mkdirs();
		// One Template object is saved twice: award.tem names award.png, and gif award.tem, saved
		// after setStaticText, names award.gif.
		Template template = new Template();
		TemplateImage image = new TemplateImage(template);
		image.setStaticText("award.png");
		image.setDisplayOnly(true);
		image.setBounds(new Rectangle(0, 0, 40, 40));
		template.getObjects().add(image);
		template.save(new File(folder, "award.tem").toString());
		// the same picture as a GIF, whose pixels ImageIO reads as palette indexes
		ImageIO.write(picture, "gif", new File("graphics", "award.gif"));
		image.setStaticText("award.gif");
		template.save(new File(folder, "gif award.tem").toString());

		SISTestSupport.press(sClient.getMainBar(), "Print");
		// Print first asks about the students, and "Current Student" is pressed.
		answer("Current Student", null);
		PrintOptionsDialog options = (PrintOptionsDialog)SISTestSupport.waitForWindow(PrintOptionsDialog.class, null);
		SISTestSupport.press(options, "Open");
		SISTestSupport.press((OpenTemplateDialog)SISTestSupport.waitForWindow(OpenTemplateDialog.class, null), "Awards and Certificates");
		final PhotoMarketingPreviewDialog preview = (PhotoMarketingPreviewDialog)SISTestSupport.waitForWindow(PhotoMarketingPreviewDialog.class, null);
		// the template is chosen once the dialog is laid out: the preview is scaled to its label's size
		// the last label: while the list paints, its cell renderer (a JLabel) is in the dialog as well
		Component[] labels = SISTestSupport.findAll(preview, JLabel.class);
		JLabel shown = (JLabel)labels[labels.length - 1];
		for (int i = 0; i < 100 && shown.getWidth() == 0; i++)
			Thread.sleep(100);
		// The GIF template is previewed first and award.tem last, so award.tem is the one chosen
		// when Ok is pressed.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JList)SISTestSupport.find(preview, JList.class, null)).setSelectedValue("gif award.tem", false); } });
		for (int i = 0; i < 100 && shown.getIcon() == null; i++)
			Thread.sleep(100);
		assertEquals(Color.green, SISTestSupport.pure(PLUtilities.getPixelAt(((ImageIcon)shown.getIcon()).getImage(), 5, 5)));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JList)SISTestSupport.find(preview, JList.class, null)).setSelectedValue("award.tem", false); } });
		for (int i = 0; i < 100 && shown.getIcon() == null; i++)
			Thread.sleep(100);
		assertEquals(Color.green, SISTestSupport.pure(PLUtilities.getPixelAt(((ImageIcon)shown.getIcon()).getImage(), 5, 5)));
		SISTestSupport.press(preview, "Ok");
		for (int i = 0; i < 100 && preview.isShowing(); i++)
			Thread.sleep(100);
		// award.tem was selected last, so Ok leaves it as the dialog's file.
		assertEquals(new File(folder, "award.tem"), preview.getFile());
		// an award prints one to a page: no rows and columns of them are offered
		Component rows = SISTestSupport.find(options, JLabel.class, "Rows:");
		// Up to 10 seconds for the rows and columns to be hidden.
		for (int i = 0; i < 100 && rows.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(rows.isShowing());
		SISTestSupport.press(options, "Close");
	}

	private static UpdatePhotoDialog openUpdatePhoto() throws Exception
	{
		SISTestSupport.press(sClient.getStudentInfo().getPicButtons(), "Images");
		return (UpdatePhotoDialog)SISTestSupport.waitForWindow(UpdatePhotoDialog.class, null);
	}

	/** Waits for the saved photo to be listed and previewed, applies it and waits until the record shows it. */
	private static BufferedImage apply(UpdatePhotoDialog pUpdate, String pPhoto) throws Exception
	{
		JLabel preview = (JLabel)SISTestSupport.findAll(pUpdate, JLabel.class)[1]; // after "Preferred:"
		// Up to 20 seconds for the saved file's name to show in the preview.
		for (int i = 0; i < 200 && !pPhoto.equals(preview.getText()); i++)
			Thread.sleep(100);
		assertEquals(pPhoto, preview.getText());
		SISTestSupport.press(pUpdate, "Apply");
		JLabel pic = (JLabel)SISTestSupport.find(sClient.getStudentInfo().getPic(), JLabel.class, null);
		// Both the name and the icon are waited for, since the pixel check below reads the icon.
		for (int i = 0; i < 200 && !(pPhoto.equals(pic.getText()) && pic.getIcon() != null); i++)
			Thread.sleep(100);
		assertEquals(pPhoto, pic.getText());
		assertEquals(pPhoto, sClient.getCurrentStudent().getPhoto());
		BufferedImage saved = ImageIO.read(new File("photos", pPhoto));
		// The image shown in the record and the saved file must agree at (5, 5).
		assertEquals(SISTestSupport.pure(new Color(saved.getRGB(5, 5))),
			SISTestSupport.pure(PLUtilities.getPixelAt(((ImageIcon)pic.getIcon()).getImage(), 5, 5)));
		return saved;
	}

	/** Waits until the button of this text in the window is enabled. */
	private static void waitFor(Window pWindow, String pButton) throws Exception
	{
		AbstractButton button = (AbstractButton)SISTestSupport.find(pWindow, AbstractButton.class, pButton);
		for (int i = 0; i < 100 && !button.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(button.isEnabled(), pButton);
	}


	/** Waits for a message box, types the text into its field (when given) and presses its button with this text. */
	private static void answer(final String pButton, final String pText) throws Exception
	{
		// 200 tries of 100 ms. The first showing dialog that holds a JOptionPane is the one
		// answered.
		for (int tries = 0; tries < 200; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof JDialog && windows[i].isShowing()
					&& SISTestSupport.findAll((JDialog)windows[i], JOptionPane.class).length > 0)
				{
					final JOptionPane pane = (JOptionPane)SISTestSupport.find((JDialog)windows[i], JOptionPane.class, null);
					// The text is set on the event thread and waited for, so it is in the field
					// before the button is pressed.
					if (pText != null)
						SwingUtilities.invokeAndWait(new Runnable() { public void run() {
							((JTextField)SISTestSupport.find(pane, JTextField.class, null)).setText(pText); } });
					SISTestSupport.press(pane, pButton);
					return;
				}
			Thread.sleep(100);
		}
		fail("no message");
	}
}
