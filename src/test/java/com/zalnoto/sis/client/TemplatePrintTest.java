/*
 * End-to-end GUI tests for printing saved templates, run against a live server and a logged-in
 * client. start() seeds three students, saves an ID card template under templates/idcards and tags
 * the first two students. Each test gets a PrintOptionsDialog with a template loaded through
 * openTaggedPrintOptions, then presses Print Preview or Print, and reads back the strings the
 * template's objects last drew through drawn(). The server, the client, the tags and the card file
 * are static and shared by every test. The deletion test is ordered last because it removes Amy,
 * whom the other tests expect on the first card.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.client.dialogs.PrintOptionsDialog;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateBarcode;
import com.zalnoto.sis.tb.TemplateImage;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.sis.tb.TemplateSimpleString;
import com.zalnoto.sis.tb.TemplateText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window's Print with a saved ID card template: the tagged students through
 * PrintOptionsDialog to the PrintPreview (TemplatePagePrinter) and to the JDK's printer path,
 * where there is no printer here; and the Discipline tab's report. The test that deletes a
 * student runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemplatePrintTest
{
	private static SISServer sServer;
	private static SISClient sClient;
	/**
	 * Relative path of the ID card. It must equal, character for character, what the client later
	 * writes to client.ini as LastTemplate, because the print test compares the two strings.
	 */
	private static String sCard = "templates" + File.separator + "idcards" + File.separator + "card.tem";

	@BeforeAll
	static void start() throws Exception
	{
		// Seeds the three-student data set from which the expected names Amy Adams and Ben Brown
		// come.
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		// Removing any old client.ini means a LastTemplate read back later can only have been
		// written during this run.
		new File("client.ini").delete();
		sServer = SISTestSupport.startServer();
		// Records a backup reminder as just given, so the overdue-backup question that
		// UsersSetupTest answers does not interrupt this login.
		sServer.getGeneralManager().setLastBackupReminder(System.currentTimeMillis());
		sClient = SISTestSupport.login(sServer, SISServer.cBACKDOOR_USER_NAME, "sis");

		// the card as the builder saves it: the name from two data fields, a barcode of the ID and
		// a text with a field keyword; data fields are indexes of the builder's field choices
		List fields = Arrays.asList(Field.getTBFields());
		Template card = new Template();
		TemplateText name = new TemplateText(card);
		// A data field is a position in Field.getTBFields(), so indexOf turns a display name into
		// the saved index; a name missing from that list would give -1.
		name.setDataField1(fields.indexOf("First Name"));
		name.setFieldSeparator(" ");
		name.setDataField2(fields.indexOf("Last Name"));
		TemplateBarcode code = new TemplateBarcode(card);
		code.setDataField1(fields.indexOf("Student ID"));
		TemplateText greeting = new TemplateText(card);
		// The %First Name% keyword is filled in for each student, which is why the expected
		// greeting is "Dear Amy".
		greeting.setStaticText("Dear %First Name%");
		TemplateObject[] objects = {name, code, greeting};
		for (int i = 0; i < objects.length; i++)
		{
			// Stacks the three objects 60 px apart: y = 10, 70 and 130, each 50 high, so none
			// overlaps the next.
			objects[i].setBounds(new Rectangle(10, 10 + 60 * i, 200, 50));
			card.getObjects().add(objects[i]);
		}
		// The template folders may not exist in the fresh folder, so they are created before
		// saving.
		new File(sCard).getParentFile().mkdirs();
		card.save(sCard);

		// tag the first two students, Amy and Ben
		SISTestSupport.press(sClient, "Tagged");
		// press returns before the client has acted, so each state change is polled; tagging the
		// current, first student makes the tag list size 1.
		assertTrue(waitFor(new Check() { boolean ok() { return sClient.getTaggedStudents().size() == 1; } }));
		SISTestSupport.press(sClient, "Next");
		// Next moves the iterator to index 1, the second student, before that student is tagged
		// too.
		assertTrue(waitFor(new Check() { boolean ok() { return sClient.getStudentIterator().getIndex() == 1; } }));
		SISTestSupport.press(sClient, "Tagged");
		assertTrue(waitFor(new Check() { boolean ok() { return sClient.getTaggedStudents().size() == 2; } }));
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void previewShowsEachTaggedStudentsOwnNameAndBarcode() throws Exception
	{
		final PrintOptionsDialog options = openTaggedPrintOptions("card.tem");
		SISTestSupport.press(options, "Print Preview");
		PrintPreview preview = (PrintPreview) SISTestSupport.waitForWindow(PrintPreview.class, null);
		// One card per page by default, so two tagged students give two pages.
		assertEquals(2, options.getCurrPagePrinter().getNumberPages());

		final String[][] pages = {{"Amy Adams", "S1", "Dear Amy"}, {"Ben Brown", "S2", "Dear Ben"}};
		for (int page = 0; page < pages.length; page++)
		{
			final List expected = Arrays.asList(pages[page]);
			// The result of waitFor is ignored here; the assertion on the next line reports the
			// failing page by number.
			waitFor(new Check() { boolean ok() { return expected.equals(Arrays.asList(drawn(options))); } });
			assertEquals(expected, Arrays.asList(drawn(options)), "page " + (page + 1));
			// Next moves the preview on, so the next poll sees the following student's card.
			SISTestSupport.press(preview, "Next");
		}
		SISTestSupport.press(preview, "Close");
		SISTestSupport.press(options, "Close");
	}

	@Test
	void printingTheTaggedStudentsReachesTheJdksPrinterAndTheMainWindowComesBack() throws Exception
	{
		PrintOptionsDialog options = openTaggedPrintOptions("card.tem");
		SISTestSupport.press(options, "Print");
		// No printer is installed in the test environment, so the JDK print path ends in this
		// message, which the test dismisses.
		assertEquals("No print service found.", SISTestSupport.answerMessage("OK"));
		assertTrue(waitFor(new Check() { boolean ok() { return sClient.isShowing(); } }));
		INIFile ini = new INIFile();
		ini.open("client.ini");
		// After a print, the client stores the template's path under [Printing] LastTemplate in
		// client.ini.
		assertEquals(sCard, ini.getSection("Printing").getKeyValue("LastTemplate", null));
	}

	@Test
	void aTemplateSavesItsDataFieldsUnderTheFormatsNamesAndPrintsThem() throws Exception
	{
		// the last name, a barcode of the ID and the photo, chosen among the builder's fields and saved
		List fields = Arrays.asList(Field.getTBFields());
		Template card = new Template();
		TemplateObject[] objects = {new TemplateText(card), new TemplateBarcode(card), new TemplateImage(card)};
		String[] chosen = {"Last Name", "Student ID", "Photo"};
		for (int i = 0; i < objects.length; i++)
		{
			// Text, barcode and image each take one data field: Last Name, Student ID and Photo
			// respectively.
			objects[i].setDataField1(fields.indexOf(chosen[i]));
			objects[i].setBounds(new Rectangle(10, 10 + 60 * i, 200, 50));
			card.getObjects().add(objects[i]);
		}
		card.save(new File(sCard).getParent() + File.separator + "photo.tem");
		INIFile saved = new INIFile();
		saved.open(new File(sCard).getParent() + File.separator + "photo.tem");
		// The saved file names each field by its format name rather than its list index; the Photo
		// field is stored as "Image Name".
		assertEquals("Last Name, Student ID, Image Name", saved.getKeyValue("Element 0", "Field1", null) + ", "
			+ saved.getKeyValue("Element 1", "Field1", null) + ", " + saved.getKeyValue("Element 2", "Field1", null));

		// printed, Amy's card has her last name, her ID and her red photo
		BufferedImage photo = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = photo.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 30, 40);
		// Writes a solid red 30×40 JPEG as Amy's photo in the photos folder, for the card to draw.
		ImageIO.write(photo, "jpeg", new File("photos", "amy.jpg"));
		final PrintOptionsDialog options = openTaggedPrintOptions("photo.tem");
		SISTestSupport.press(options, "Print Preview");
		PrintPreview preview = (PrintPreview) SISTestSupport.waitForWindow(PrintPreview.class, null);
		BufferedImage page = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// Prints page 0 straight into a 300×300 image, so the drawn pixels can be scanned.
		options.getCurrPagePrinter().print(page.getGraphics(), 0, new Dimension(300, 300));
		LinkedList printed = options.getCurrPagePrinter().getTemplate().getObjects();
		assertEquals("Adams", ((TemplateSimpleString) printed.get(0)).getString());
		assertEquals("S1", ((TemplateSimpleString) printed.get(1)).getString());
		boolean red = false;
		// Scans the image row by row: i % 300 is x and i / 300 is y. The loop stops at the first
		// pixel that SISTestSupport.pure maps to pure red.
		for (int i = 0; i < 300 * 300 && !red; i++)
			red = Color.red.equals(SISTestSupport.pure(new Color(page.getRGB(i % 300, i / 300))));
		assertTrue(red, "Amy's red photo is on her card");
		SISTestSupport.press(preview, "Close");
		SISTestSupport.press(options, "Close");
		assertTrue(waitFor(new Check() { boolean ok() { return !options.isShowing(); } }));
	}

	@Test
	void customFieldsAreSavedAsTheFormatsCustomNamesAndPrintTheirValues() throws Exception
	{
		// the first name and each custom field, chosen among the builder's fields and saved
		List fields = Arrays.asList(Field.getTBFields());
		// The server's custom field names double as choices in the builder's field list.
		String[] customNames = sServer.getGeneralManager().getCustomNames();
		Template card = new Template();
		for (int i = 0; i < customNames.length; i++)
		{
			TemplateText text = new TemplateText(card);
			text.setDataField1(fields.indexOf("First Name"));
			text.setFieldSeparator("/");
			// Each text joins the first name and one custom field, separated by "/".
			text.setDataField2(fields.indexOf(customNames[i]));
			// Rows are 18 px high and placed 20 px apart, so each custom field gets its own line.
			text.setBounds(new Rectangle(10, 10 + 20 * i, 200, 18));
			card.getObjects().add(text);
		}
		card.save(new File(sCard).getParent() + File.separator + "customs.tem");
		INIFile saved = new INIFile();
		saved.open(new File(sCard).getParent() + File.separator + "customs.tem");
		String[] expected = new String[customNames.length];
		for (int i = 0; i < customNames.length; i++)
		{
			// Whatever its display name, the i-th custom field is saved as Custom1, Custom2 and so
			// on.
			assertEquals("Custom" + (i + 1), saved.getKeyValue("Element " + i, "Field2", null));
			// Amy's custom field i holds "x" followed by i, so line i should read, for example,
			// "Amy/x0".
			expected[i] = "Amy/x" + i;
		}

		// opened for printing, Custom1 to Custom7 are Amy's custom fields 1 to 7
		final PrintOptionsDialog options = openTaggedPrintOptions("customs.tem");
		SISTestSupport.press(options, "Print Preview");
		PrintPreview preview = (PrintPreview) SISTestSupport.waitForWindow(PrintPreview.class, null);
		options.getCurrPagePrinter().print(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics(), 0, new Dimension(300, 300));
		assertEquals(Arrays.asList(expected), Arrays.asList(drawn(options)));
		SISTestSupport.press(preview, "Close");
		SISTestSupport.press(options, "Close");
		assertTrue(waitFor(new Check() { boolean ok() { return !options.isShowing(); } }));
	}

	@Test
	void theDisciplineReportWithoutSettingsReachesTheJdksPrinterAndTheMainWindowComesBack() throws Exception
	{
		// A one-object report that prints the last name, saved as templates/reports/Discipline
		// Report.tem, the file the Discipline tab's Print Reports button prints here.
		Template report = new Template();
		TemplateText name = new TemplateText(report);
		name.setDataField1(Arrays.asList(Field.getTBFields()).indexOf("Last Name"));
		name.setBounds(new Rectangle(10, 10, 200, 50));
		report.getObjects().add(name);
		new File("templates", "reports").mkdirs();
		report.save("templates" + File.separator + "reports" + File.separator + "Discipline Report.tem");
		SISTestSupport.press(sClient.getStudentInfo().getTabs().getDiscipline(), "Print Reports");
		assertEquals("No print service found.", SISTestSupport.answerMessage("OK"));
		assertTrue(waitFor(new Check() { boolean ok() { return sClient.isShowing(); } }));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void aStudentDeletedMeanwhileLeavesABlankCardAndTheNextStudentIsPrinted() throws Exception
	{
		final PrintOptionsDialog options = openTaggedPrintOptions("card.tem");
		// two cards a page, Amy's and Ben's
		final JLabel label = (JLabel) SISTestSupport.find(options, JLabel.class, "Columns:");
		// The text is changed on the event dispatch thread through invokeAndWait, so the field
		// holds "2" before Print Preview is pressed.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			List row = Arrays.asList(label.getParent().getComponents());
			((JTextField) row.get(row.indexOf(label) + 1)).setText("2"); } });
		// another user deletes Amy
		Session other = sServer.getSessionManager().login(SISServer.cBACKDOOR_USER_NAME, "sis");
		// The other session checks Amy's record out before deleting it.
		other.getStudentManager().checkout(sClient.getTaggedStudents().get(0), other.getIdentity());
		other.getStudentManager().delete(sClient.getTaggedStudents().get(0), other.getIdentity());

		SISTestSupport.press(options, "Print Preview");
		PrintPreview preview = (PrintPreview) SISTestSupport.waitForWindow(PrintPreview.class, null);
		// With two columns, Amy's blank slot and Ben's card share a single page.
		assertEquals(1, options.getCurrPagePrinter().getNumberPages());
		// Amy's card is blank, so the last strings the objects drew are Ben's.
		assertTrue(waitFor(new Check() { boolean ok() { return Arrays.asList("Ben Brown", "S2", "Dear Ben").equals(Arrays.asList(drawn(options))); } }));
		SISTestSupport.press(preview, "Close");
		SISTestSupport.press(options, "Close");
		// Ends the extra session opened for the deletion.
		sServer.getSessionManager().logout(other);
	}

	/** Print in the main window for the tagged students, then Open the template in the print options. */
	private static PrintOptionsDialog openTaggedPrintOptions(final String pTemplate) throws Exception
	{
		// Print first asks which students to use; answering Tagged Students opens
		// PrintOptionsDialog.
		SISTestSupport.press(sClient, "Print");
		assertEquals("Which students would you like to print templates for?", SISTestSupport.answerMessage("Tagged Students"));
		final PrintOptionsDialog options = (PrintOptionsDialog) SISTestSupport.waitForWindow(PrintOptionsDialog.class, null);
		SISTestSupport.press(options, "Open");
		// In the Open Front dialog, choosing ID Cards opens the chooser on templates/idcards,
		// where the template names are looked up.
		SISTestSupport.press((JDialog) SISTestSupport.waitForWindow(JDialog.class, "Open Front"), "ID Cards");
		final JDialog chooser = (JDialog) SISTestSupport.waitForWindow(JDialog.class, "Open");
		// The chooser's only text field takes the file name; it is set on the event dispatch
		// thread.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JTextField) SISTestSupport.find(chooser, JTextField.class, null)).setText(pTemplate); } });
		SISTestSupport.press(chooser, "Ok");
		final Component preview = SISTestSupport.find(options, AbstractButton.class, "Print Preview");
		// Print Preview becomes enabled once the chosen template has loaded, so the caller can use
		// it right away.
		assertTrue(waitFor(new Check() { boolean ok() { return preview.isEnabled(); } }));
		return options;
	}

	/** What the card's objects drew last: the name, the barcode's code, the greeting. */
	private static String[] drawn(PrintOptionsDialog pOptions)
	{
		// Every object in the current template must be a TemplateSimpleString, or the cast below
		// throws; getString gives what each one last drew.
		LinkedList objects = pOptions.getCurrPagePrinter().getTemplate().getObjects();
		String[] drawn = new String[objects.size()];
		for (int i = 0; i < drawn.length; i++)
			drawn[i] = ((TemplateSimpleString) objects.get(i)).getString();
		return drawn;
	}

	/**
	 * A condition polled by waitFor, written as an anonymous subclass in each test.
	 */
	private abstract static class Check
	{
		abstract boolean ok();
	}

	/** Waits up to 20 s for the check to hold; tells whether it did. */
	private static boolean waitFor(Check pCheck) throws Exception
	{
		// 200 tries of 100 ms each gives the 20 s limit.
		for (int i = 0; i < 200; i++)
		{
			if (pCheck.ok())
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
