/*
 * Runs end-to-end UI tests against a live server and logged-in client, driving the query window
 * that an empty query opens, with all students tagged. The setup builds the data folder, writes
 * one solid-colour photo per student and leaves the Query window in a static that every test
 * shares. The @Order values fix the run order. Student Listings goes first, the row drawing
 * second, the Seating Chart third and Image Display last, because that test untags Ben and the
 * earlier tests rely on all three being tagged. Swing work happens on the event thread, so the
 * helpers either flush that queue or poll with short sleeps.
 */
package com.zalnoto.sis.client.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.SeatingChart;
import com.zalnoto.sis.client.dialogs.StudentListingsDialog;
import com.zalnoto.sis.server.SISServer;
import com.zalnoto.util.PLUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * What the query window makes of its students: their photos (Image Display), Student Listings and
 * the Seating Chart. Printing gets no job here: the JDK says there is no printer, or, where there
 * is one, its print dialog is cancelled.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueryOutputTest
{
	/**
	 * Started in start() and shut down in stop().
	 */
	private static SISServer sServer;
	private static Query sQuery;
	/**
	 * Every throwable that reaches the default handler lands here. Tests clear it before an action
	 * and then expect it to print as "[]". A Vector is used because the handler can run on any
	 * thread and Vector's methods are synchronized.
	 */
	private static Vector sUncaught = new Vector();

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.noReminders();
		// Each photo is one solid colour, so a single sampled pixel tells which student's photo a
		// cell shows.
		writePhoto("amy.jpg", Color.red);
		writePhoto("ben.jpg", Color.green);
		writePhoto("cara.jpg", Color.blue);
		// Files left from an earlier run are removed so that the existence polls after Save wait
		// for this run's file instead of passing at once.
		new File("listings", "names.lst").delete();
		new File("seatingcharts", "room10.sch").delete();
		// This handler catches throwables from any thread without a handler of its own, the event
		// thread included, so errors in UI callbacks become visible to the assertions.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread pThread, Throwable pThrown) {
				sUncaught.add(pThrown);
				pThrown.printStackTrace();
			}
		});
		sServer = SISTestSupport.startServer();
		SISClient client = SISTestSupport.login(sServer, "sis", "sis");

		// Amy, the first student shown, has a class in the second row of her class grid
		Session session = client.getSession();
		// The class change reaches the server only through the checkout/checkin pair. Index 1 is
		// the second row, whose "R10, 2, Smith, Math" the row-drawing test expects in Amy's line.
		Student amy = (Student)session.getStudentManager().checkout(client.getCurrentStudent().getIdentity(), session.getIdentity());
		amy.getClasses()[1] = new Student.StudentClass("R10", "2", "Smith", "Math");
		session.getStudentManager().checkin(amy, session.getIdentity());

		// an empty query finds every student, tagged
		SISTestSupport.press(client.getMainBar(), "Query");
		Component submit = SISTestSupport.find(client.getQueryBar(), AbstractButton.class, "Submit");
		// Waits at most 10 s (100 x 100 ms) for Submit to show before pressing it.
		for (int i = 0; i < 100 && !submit.isShowing(); i++)
			Thread.sleep(100);
		SISTestSupport.press(client.getQueryBar(), "Submit");
		sQuery = (Query)SISTestSupport.waitForWindow(Query.class, null);
	}

	@AfterAll
	static void stop()
	{
		// Calls finalize directly to shut the server down after the last test.
		sServer.finalize();
	}

	@Test
	@Order(4)
	void imageDisplayShowsThePhotosInOrderAndTagsByClick() throws Exception
	{
		// Runs last, because clicking Ben's cell below untags him and would change the tagged list
		// that the listing tests use.
		SISTestSupport.press(sQuery, "Image Display");
		sync();
		final QueryImagesPanel images = ((QueryResultsImagesPanel)sQuery.getQueryResultsPanel()).getQueryImagesPanel();
		// The third cell becomes visible once all three photos are laid out. This waits up to 10
		// s.
		for (int i = 0; i < 100 && !images.getCell(2).mTB.isVisible(); i++)
			Thread.sleep(100);
		Color[] colors = {Color.red, Color.green, Color.blue};
		for (int i = 0; i < colors.length; i++)
		{
			JToggleButton cell = images.getCell(i).mTB;
			// Cells follow query order: Amy red, Ben green, Cara blue. Each starts selected,
			// meaning tagged.
			assertEquals(colors[i], SISTestSupport.pure(PLUtilities.getPixelAt(((ImageIcon)cell.getIcon()).getImage(), 5, 5)));
			assertTrue(cell.isSelected());
		}
		// With three students the fourth cell stays hidden.
		assertFalse(images.getCell(3).mTB.isVisible());

		// The click runs on the event thread and toggles Ben's cell off, so the tagged count drops
		// from 3 to 2. The results panel's second text field then reads his last name, Brown.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { images.getCell(1).mTB.doClick(); } });
		assertEquals(2, sQuery.getNumberTaggedStudents());
		assertEquals("Brown", ((JTextField)SISTestSupport.findAll(sQuery.getQueryResultsPanel(), JTextField.class)[1]).getText());
	}

	@Test
	@Order(1)
	void listingFieldsAreChosenSavedAndOpenedAndAPrintWithoutJobEndsCleanly() throws Exception
	{
		SISTestSupport.press(sQuery, "Student Listings");
		final StudentListingsDialog listings = (StudentListingsDialog)SISTestSupport.waitForWindow(StudentListingsDialog.class, null);
		// List 0 offers the fields and list 1 holds those chosen for the listing, as the asserts
		// below show.
		final JList[] lists = {(JList)SISTestSupport.findAll(listings, JList.class)[0], (JList)SISTestSupport.findAll(listings, JList.class)[1]};
		choose(listings, lists[0], "Last Name");
		choose(listings, lists[0], "First Name");
		// After Move Up the order must read First Name, then Last Name.
		SISTestSupport.press(listings, "Move Up");
		sync();
		assertEquals("[First Name, Last Name]", listing(lists[1]));
		// The second text field's text is saved with the listing and checked again after Open.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JTextField)SISTestSupport.findAll(listings, JTextField.class)[1]).setText("Class list"); } });

		SISTestSupport.press(listings, "Save");
		chooseFile("Save", "names");
		// Polls up to 5 s for the saved file.
		for (int i = 0; i < 50 && !new File("listings", "names.lst").exists(); i++)
			Thread.sleep(100);
		// a save that cannot write its file (a folder has the name) says so and keeps the name saved last
		new File("listings", "locked.lst").mkdirs();
		SISTestSupport.press(listings, "Save");
		chooseFile("Save", "locked");
		assertEquals("Unable to save locked.lst.", SISTestSupport.answerMessage("OK"));
		// The failed save must not rename the dialog; the title still names the last good file.
		assertEquals("Student Listings: names.lst", listings.getTitle());
		// Removes the blocking folder again.
		new File("listings", "locked.lst").delete();
		SISTestSupport.press(listings, "New");
		sync();
		assertEquals("[]", listing(lists[1]));
		SISTestSupport.press(listings, "Open");
		// Open shows a dialog titled "Open" whose list holds the saved file names.
		final JDialog open = (JDialog)SISTestSupport.waitForWindow(JDialog.class, "Open");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JList)SISTestSupport.find(open, JList.class, null)).setSelectedValue("names.lst", false); } });
		SISTestSupport.press(open, "Ok");
		sync();
		assertEquals("[First Name, Last Name]", listing(lists[1]));
		assertEquals("Class list", ((JTextField)SISTestSupport.findAll(listings, JTextField.class)[1]).getText());
		assertEquals("Student Listings: names.lst", listings.getTitle());

		SISTestSupport.press(listings, "Print");
		printerRefused();
		SISTestSupport.press(listings, "Close");
	}

	@Test
	@Order(2)
	void listingRowsShowEachStudentsOwnFieldsCustomFieldsAndClasses() throws Exception
	{
		SISTestSupport.press(sQuery, "Student Listings");
		StudentListingsDialog listings = (StudentListingsDialog)SISTestSupport.waitForWindow(StudentListingsDialog.class, null);
		SISTestSupport.press(listings, "New");
		JList fields = (JList)SISTestSupport.findAll(listings, JList.class)[0];
		choose(listings, fields, "First Name");
		choose(listings, fields, "2"); // the second custom field
		choose(listings, fields, "Classes");

		// the rows through Print's own drawing code, onto a Graphics that logs what is drawn
		Class printing = Class.forName(StudentListingsDialog.class.getName() + "$PrintingThread");
		Constructor make = printing.getDeclaredConstructor(new Class[] {StudentListingsDialog.class, float.class});
		make.setAccessible(true);
		Object thread = make.newInstance(new Object[] {listings, new Float(0.5f)});
		java.lang.reflect.Field job = printing.getDeclaredField("mPrintJob");
		job.setAccessible(true);
		// A stub job that reports 72 as its resolution and returns no Graphics or page size stands
		// in for a real printer job.
		job.set(thread, new PrintJob() {
			public Graphics getGraphics() { return null; }
			public Dimension getPageDimension() { return null; }
			public int getPageResolution() { return 72; }
			public boolean lastPageFirst() { return false; }
			public void end() {}
		});
		Method drawRow = printing.getMethod("drawRow", new Class[] {Graphics.class, Student.class, int.class});
		drawRow.setAccessible(true);
		ByteArrayOutputStream drawn = new ByteArrayOutputStream();
		// With LOG_OPTION every call, drawString with its quoted text included, is logged to the
		// stream set next. That stream is static, so it is global to DebugGraphics.
		DebugGraphics page = new DebugGraphics(new BufferedImage(600, 50, BufferedImage.TYPE_INT_RGB).getGraphics());
		page.setDebugOptions(DebugGraphics.LOG_OPTION);
		DebugGraphics.setLogStream(new PrintStream(drawn));
		LinkedList tagged = sQuery.getTaggedStudents();
		for (int i = 0; i < tagged.size(); i++)
			drawRow.invoke(thread, new Object[] {page, tagged.get(i), new Integer(20)});
		String rows = drawn.toString();
		// Row items are joined by ", ". Amy shows x1 and her class, Ben has an empty custom field
		// and no class, and Cara shows only c1.
		assertTrue(rows.contains("\"Amy, x1, R10, 2, Smith, Math\""), rows);
		assertTrue(rows.contains("\"Ben, , \""), rows);
		assertTrue(rows.contains("\"Cara, c1, \""), rows);
		SISTestSupport.press(listings, "Close");
	}

	@Test
	@Order(3)
	void seatingChartSeatsStudentsWithPhotosIsSavedAndOpenedAndAPrintWithoutJobEndsCleanly() throws Exception
	{
		SISTestSupport.press(sQuery, "Seating Chart");
		final SeatingChart chart = (SeatingChart)SISTestSupport.waitForWindow(SeatingChart.class, null);
		// Gives the new window a second to load its students before the clicks.
		Thread.sleep(1000);
		// the list's students go, one each click, into the seats clicked
		click(chart, 0, 1);
		click(chart, 1, 0);
		click(chart, 1, 1);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { chart.setDescription("Room 10"); } });
		// Colour parts use Color.toString, matching what seats() appends for a photo's sampled
		// pixel.
		String seats = "[-, Adams, Amy " + Color.red + ", Brown, Ben " + Color.green + ", Young, Cara " + Color.blue + "]";
		seats(chart, seats);

		SISTestSupport.press(chart, "Save");
		chooseFile("Save", "room10");
		for (int i = 0; i < 50 && !new File("seatingcharts", "room10.sch").exists(); i++)
			Thread.sleep(100);

		// Ben's seat, given to Amy after the save, shows Ben with his own photo again once the layout is opened
		click(chart, 1, 0);
		seats(chart, "[-, Adams, Amy " + Color.red + ", Adams, Amy " + Color.red + ", Young, Cara " + Color.blue + "]");
		SISTestSupport.press(chart, "Open");
		chooseFile("Open", "room10.sch");
		seats(chart, seats);

		SISTestSupport.press(chart, "Print");
		printerRefused();
		SISTestSupport.press(chart, "Close");
		sync();

		SISTestSupport.press(sQuery, "Seating Chart");
		final SeatingChart opened = (SeatingChart)SISTestSupport.waitForWindow(SeatingChart.class, null);
		// A second Seating Chart press gives a new window with all four seats empty.
		assertFalse(opened == chart);
		seats(opened, "[-, -, -, -]");
		// the file list closed with its window's close button opens nothing
		SISTestSupport.press(opened, "Open");
		final JDialog list = (JDialog)SISTestSupport.waitForWindow(JDialog.class, "Open");
		sUncaught.clear();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// A window-closing event stands in for the title-bar close button.
			list.dispatchEvent(new WindowEvent(list, WindowEvent.WINDOW_CLOSING)); } });
		sync();
		// The grid must be enabled again afterwards, with no exception thrown.
		assertTrue(opened.getSeatingChartGridPanel().isEnabled());
		assertEquals("[]", sUncaught.toString());
		SISTestSupport.press(opened, "Open");
		chooseFile("Open", "room10.sch");
		seats(opened, seats);
		// The description is stored in the file and restored with the seats.
		assertEquals("Room 10", opened.getDescription());
		SISTestSupport.press(opened, "Close");
	}

	/**
	 * Waits for the JDK's answer to a print request: without a printer its message (OK pressed),
	 * with one its print dialog (Cancel pressed). Either way the program goes on without a job:
	 * no exception on any thread and no progress window left.
	 */
	private static void printerRefused() throws Exception
	{
		sUncaught.clear();
		// Polls up to 20 s. Setting tries to 200 ends the loop after the current pass over the
		// windows.
		for (int tries = 0; tries < 200; tries++)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof JDialog && windows[i].isShowing())
				{
					Component[] message = SISTestSupport.findAll((JDialog)windows[i], JOptionPane.class);
					if (message.length > 0)
					{
						// No printer: the JDK's message must be exactly this, and OK dismisses it.
						assertEquals("No print service found.", ((JOptionPane)message[0]).getMessage());
						SISTestSupport.press((JOptionPane)message[0], "OK");
						tries = 200;
					}
					else if ("Print".equals(((JDialog)windows[i]).getTitle()))
					{
						// A printer exists: its dialog titled "Print" is cancelled.
						SISTestSupport.press((JDialog)windows[i], "Cancel");
						tries = 200;
					}
				}
			Thread.sleep(100);
		}
		// Waits a second more so exceptions thrown late, after the refusal, are also caught.
		Thread.sleep(1000);
		assertEquals("[]", sUncaught.toString());
		Window[] windows = Window.getWindows();
		// A showing dialog with a JProgressBar would mean the print progress window stayed open.
		for (int i = 0; i < windows.length; i++)
			assertFalse(windows[i].isShowing() && windows[i] instanceof JDialog
				&& SISTestSupport.findAll((JDialog)windows[i], JProgressBar.class).length > 0, "progress still shown");
	}

	/** Waits until the event thread has done what is queued (a pressed button's work, when it opens no dialog). */
	private static void sync() throws Exception
	{
		// The empty task runs only after every event queued before it, because the event queue is
		// first in, first out.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** Selects the field in the list of fields and inserts it into the listing. */
	private static void choose(StudentListingsDialog pListings, final JList pFields, final String pField) throws Exception
	{
		// Selects the entry whose text matches. If none matches, the earlier selection stays and
		// Insert acts on that.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (int i = 0; i < pFields.getModel().getSize(); i++)
				if (pField.equals(pFields.getModel().getElementAt(i).toString()))
					pFields.setSelectedIndex(i);
		} });
		SISTestSupport.press(pListings, "Insert >");
		sync();
	}

	private static String listing(JList pList)
	{
		// Builds a "[a, b]" string with Vector.toString so the whole list compares in one
		// assertEquals.
		Vector fields = new Vector();
		for (int i = 0; i < pList.getModel().getSize(); i++)
			fields.add(pList.getModel().getElementAt(i).toString());
		return fields.toString();
	}

	/** Waits until the first four seats show these students (name and color of the photo, or -). */
	private static void seats(SeatingChart pChart, String pExpected) throws Exception
	{
		Vector seats = new Vector();
		// Rebuilds the snapshot every 100 ms for up to 10 s. On timeout the assert reports the
		// last snapshot.
		for (int tries = 0; tries < 100 && !seats.toString().equals(pExpected); tries++)
		{
			Thread.sleep(100);
			seats.clear();
			for (int i = 0; i < 4; i++)
			{
				SCCell cell = pChart.getSeatingChartGridPanel().getCell(i / 2, i % 2);
				Image photo = cell.mPic.getIcon() == null ? null : ((ImageIcon)cell.mPic.getIcon()).getImage();
				// A seat reads "-" when it has no student. Otherwise it reads the name label, such
				// as "Adams, Amy", plus the colour at (5,5) or "null" when there is no icon.
				seats.add(cell.mStudent == null ? "-" : cell.mName.getText() + " " + (photo == null ? null : SISTestSupport.pure(PLUtilities.getPixelAt(photo, 5, 5))));
			}
		}
		assertEquals(pExpected, seats.toString());
	}

	/** A click on the seat's picture. */
	private static void click(final SeatingChart pChart, final int pRow, final int pColumn) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JLabel pic = pChart.getSeatingChartGridPanel().getCell(pRow, pColumn).mPic;
			// Only MOUSE_PRESSED is sent, at (2,2) with button 1 and click count 1, on the event
			// thread.
			pic.dispatchEvent(new MouseEvent(pic, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
		} });
	}

	/** Types the file name into the file chooser of this title and presses Ok. */
	private static void chooseFile(String pTitle, final String pName) throws Exception
	{
		final JDialog chooser = (JDialog)SISTestSupport.waitForWindow(JDialog.class, pTitle);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JTextField)SISTestSupport.find(chooser, JTextField.class, null)).setText(pName); } });
		SISTestSupport.press(chooser, "Ok");
	}



	/**
	 * Writes a 30x40 photo into the photos folder. It is filled edge to edge, so the pixel at
	 * (5,5) lies in the colour, and JPEG may shift it slightly from the exact value.
	 */
	private static void writePhoto(String pName, Color pColor) throws Exception
	{
		BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(pColor);
		g.fillRect(0, 0, 30, 40);
		g.dispose();
		ImageIO.write(image, "jpeg", new File("photos", pName));
	}
}
