/*
 * Checks, in a fixed order, how the photo label beside the student record follows the record shown
 * and the photo folders chosen in Setup. The one-time setup writes solid-colored JPEGs into
 * photos, preferred and alternate, and deletes others, so each record has one known source. It
 * then starts a server and logs in once, and every test shares that client and its label. Each
 * test moves through the records with the main bar and calls shown, which polls the label until
 * its text and the color at (5,5) match. Test 3 changes the Setup folders, so tests 3 and 4 depend
 * on the order annotations.
 */
package com.zalnoto.sis.client.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.PLUtilities;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The student's photo beside the record: from the photos folder, the not-found picture when it is
 * missing, copied to the clipboard, and looked for in the preferred and alternate folders of Setup.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StudentPhotoTest
{
	private static SISServer sServer;
	private static SISClient sClient;
	/**
	 * The label inside the photo panel: shown reads its text as the file name and the pixel at
	 * (5,5) of its icon as the color.
	 */
	private static JLabel sPic;

	@BeforeAll
	static void start() throws Exception
	{
		// The photos folder keeps only a red amy.jpg, so until other folders are set, Ben and Cara
		// have no photo.
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.noReminders();
		writePhoto(new File("photos", "amy.jpg"), Color.red);
		new File("photos", "ben.jpg").delete();
		new File("photos", "cara.jpg").delete();
		// Preferred holds a green Amy and no Ben. Alternate holds a blue Cara and a red Amy, so a
		// green Amy proves preferred is searched before alternate.
		new File("preferred").mkdirs();
		writePhoto(new File("preferred", "amy.jpg"), Color.green);
		new File("preferred", "ben.jpg").delete();
		new File("alternate").mkdirs();
		writePhoto(new File("alternate", "cara.jpg"), Color.blue);
		writePhoto(new File("alternate", "amy.jpg"), Color.red);
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
		// The label is found by type alone, with no text filter, inside the panel that getPic
		// returns.
		sPic = (JLabel)SISTestSupport.find(sClient.getStudentInfo().getPic(), JLabel.class, null);
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	@Order(1)
	void photoIsShownAndTheNotFoundPictureWhenItIsMissing() throws Exception
	{
		// The login lands on Amy's record, served from photos while no Setup folders are set.
		shown("amy.jpg", Color.red);
		SISTestSupport.press(sClient.getMainBar(), "Next");
		BufferedImage notFound = ImageIO.read(getClass().getResource("/images/sis/notfound.jpg"));
		// The expected color repeats this one sample in all three channels, so it matches the
		// placeholder as shown and not a value written here.
		int gray = notFound.getRaster().getSample(5, 5, 0); // the placeholder is a gray JPEG
		shown("ben.jpg", new Color(gray, gray, gray));
		// The matching width ties the gray that was seen to the placeholder file, not to some
		// other gray picture.
		assertEquals(notFound.getWidth(), ((ImageIcon)sPic.getIcon()).getIconWidth());
	}

	@Test
	@Order(2)
	void copyPutsThePhotoOnTheClipboard() throws Exception
	{
		// Test 1 left the client on Ben, so the record is moved back to Amy before copying.
		SISTestSupport.press(sClient.getMainBar(), "First");
		shown("amy.jpg", Color.red);
		SISTestSupport.press(sClient.getStudentInfo().getPicButtons(), "Copy");
		assertEquals("Image Copied to Clipboard", SISTestSupport.answerMessage("OK"));
		Image copied = PLUtilities.getImageFromClipboard();
		// 30 is the width writePhoto gives every photo, so the clipboard holds Amy's photo at its
		// written size.
		assertEquals(30, copied.getWidth(null));
		assertEquals(Color.red, SISTestSupport.pure(PLUtilities.getPixelAt(copied, 5, 5)));
	}

	@Test
	@Order(3)
	void photosAreLookedForInThePreferredThenTheAlternateFolderOfSetup() throws Exception
	{
		// Preferred is set before alternate; each call walks the whole Setup, confirmation and
		// file dialog sequence.
		chooseFolder("Preferred Photo Directory", "preferred");
		chooseFolder("Alternate Photo Directory", "alternate");
		SISTestSupport.press(sClient.getMainBar(), "First");
		// Amy is now green because the preferred copy wins over the red ones in photos and
		// alternate.
		shown("amy.jpg", Color.green);
		SISTestSupport.press(sClient.getMainBar(), "Last");
		// Cara exists only in alternate, so blue shows that the second folder is searched when the
		// first has no match.
		shown("cara.jpg", Color.blue);
	}

	@Test
	@Order(4)
	void grayPhotoIsShownWithItsOwnGray() throws Exception
	{
		// A TYPE_BYTE_GRAY image is written as a one-band JPEG, so this checks that a gray photo
		// comes out as the same gray 102 on the label.
		BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_BYTE_GRAY);
		Graphics g = image.getGraphics();
		g.setColor(new Color(102, 102, 102));
		g.fillRect(0, 0, 30, 40);
		g.dispose();
		// Ben was deleted from preferred at start, so this file is now his only photo.
		ImageIO.write(image, "jpeg", new File("preferred", "ben.jpg"));
		// Going to First and then Next makes the label change to Ben's record after the file
		// exists.
		SISTestSupport.press(sClient.getMainBar(), "First");
		shown("amy.jpg", Color.green);
		SISTestSupport.press(sClient.getMainBar(), "Next");
		shown("ben.jpg", new Color(102, 102, 102));
	}

	/** Setup, the folder button, Yes, and the folder chosen in the file dialog. */
	private static void chooseFolder(String pButton, String pFolder) throws Exception
	{
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Setup");
		JDialog setup = (JDialog)SISTestSupport.waitForWindow(JDialog.class, "Setup");
		SISTestSupport.press(setup, pButton);
		// A Yes answer must come before the file dialog opens.
		SISTestSupport.answerMessage("Yes");
		final FileDialog files = (FileDialog)SISTestSupport.waitForWindow(FileDialog.class, null);
		// The dialog is given a photo that start wrote into that folder, so the chosen file's
		// parent is the folder.
		final File file = new File(pFolder, pFolder.equals("preferred") ? "amy.jpg" : "cara.jpg");
		// The file dialog's fields and answer are changed on the event thread, and invokeAndWait
		// returns only after that is done.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			Component[] typed = SISTestSupport.findAll(files, TextField.class);
			Component[] buttons = SISTestSupport.findAll(files, Button.class);
			// A text field among the dialog's components marks the Java-drawn dialog; the native
			// one has none.
			if (typed.length > 0)
			{
				// the JDK's own file dialog: the path typed into its selection field, then its OK
				((TextField)typed[typed.length - 1]).setText(file.getAbsolutePath());
				// The ActionEvent is dispatched to every button labelled OK, as a click would send
				// it.
				for (int i = 0; i < buttons.length; i++)
					if ("OK".equals(((Button)buttons[i]).getLabel()))
						buttons[i].dispatchEvent(new ActionEvent(buttons[i], ActionEvent.ACTION_PERFORMED, "OK"));
			}
			else
			{
				// GTK's file dialog, drawn natively: its answer set on the dialog
				files.setDirectory(file.getAbsoluteFile().getParent());
				files.setFile(file.getName());
				// Hiding the dialog ends its modal wait, and its caller then reads the directory
				// and file set just above.
				files.setVisible(false);
			}
		} });
		// After Close, the loop waits up to 100 × 100 ms = 10 s for Setup to stop showing, and
		// ends silently if it still shows.
		SISTestSupport.press(setup, "Close");
		for (int i = 0; i < 100 && setup.isShowing(); i++)
			Thread.sleep(100);
	}

	/** Waits until the photo of this name is shown beside the record in this color. */
	private static void shown(String pPhoto, Color pColor) throws Exception
	{
		// seen is kept outside the loop so that the failure message reports the last state
		// observed.
		String seen = null;
		// The loop polls for up to 200 × 100 ms, about 20 s.
		for (int i = 0; i < 200; i++)
		{
			seen = sPic.getText();
			if (sPic.getIcon() != null)
			{
				// seen becomes the name plus the color. A label with text but no icon never
				// matches, so the placeholder case needs the icon too.
				seen += " " + SISTestSupport.pure(PLUtilities.getPixelAt(((ImageIcon)sPic.getIcon()).getImage(), 5, 5));
				if (seen.equals(pPhoto + " " + pColor))
					return;
			}
			Thread.sleep(100);
		}
		fail("not shown: " + pPhoto + " " + pColor + ", but " + seen);
	}




	/**
	 * Each photo is a solid 30×40 fill, so any sample point such as (5,5) reads the fill color,
	 * and the width 30 is what the copy test checks.
	 */
	private static void writePhoto(File pFile, Color pColor) throws Exception
	{
		BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(pColor);
		g.fillRect(0, 0, 30, 40);
		g.dispose();
		ImageIO.write(image, "jpeg", pFile);
	}
}
