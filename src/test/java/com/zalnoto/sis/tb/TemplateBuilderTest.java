/*
 * Drives the Template Builder window that new TB(null) opens, with every test sharing that window
 * and its working template. Buttons and popup items are found by walking the component tree, and a
 * property panel is the visible ObjectPropertiesPanel in the east panel. Toolbar commands call the
 * listener from the builder's map through invokeLater, so a modal dialog cannot block the test
 * thread. answer then polls for a showing dialog with the wanted button, fills its first text
 * field and presses the button. Most tests call fresh first, so objects left by another test are
 * dropped without saving.
 */
package com.zalnoto.sis.tb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.tb.panels.ObjectPropertiesPanel;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.PLUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Template Builder as TB.main starts it, driven through its buttons, property panels and dialogs.
 */
class TemplateBuilderTest
{
	/**
	 * Set only in startBuilder, from the global properties' main frame; every helper reads the
	 * builder from here.
	 */
	private static TemplateBuilder mBuilder = null;

	@BeforeAll
	static void startBuilder() throws Exception
	{
		// the working folder has its graphics (a red logo) and no templates folder yet
		new File("graphics").mkdirs();
		// default.gif and a red logo.gif give the image dialog something to pick; pasted.jpg and
		// the templates folder are removed so the paste and save tests see them created.
		writeImage("default.gif", Color.lightGray);
		writeImage("logo.gif", Color.red);
		new File("graphics", "pasted.jpg").delete();
		delete(new File("templates"));

		// The constructor opens the builder but returns nothing useful, so the frame is taken from
		// the global properties afterwards.
		new TB(null);
		mBuilder = (TemplateBuilder)GlobalProperties.getDefaultGlobalProperties().getMainFrame();
	}

	@Test
	void templateOfEachKindIsEditedSavedAndOpened() throws Exception
	{
		fresh();
		add("Image", "Logo");
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			((AbstractButton)find(panel(), AbstractButton.class, "...", 0)).doClick(); } });
		answer("Ok", "logo.gif"); // picked in the image selection dialog of the graphics folder
		click(0); // keep proportions off
		final TemplateImage image = (TemplateImage)objects().getLast();
		// The red pixel at (1,1) of the render image shows that the logo has been loaded into the
		// object.
		waitFor(new Condition() { boolean met() {
			return image.mRenderImage != null && PLUtilities.getPixelAt(image.mRenderImage, 1, 1).equals(Color.red); } });

		add("Square", "Frame");
		// Picker 1 is pressed, and then the work area is clicked at 25,25, which lies on the red
		// logo; the red fill asserted on made.get(1) confirms it.
		pickColor(1, 25, 25); // the fill color off the logo
		click(0); // filled
		add("Circle", "Ring");
		click(1); // optional when printing
		add("Line", "Rule");
		add("Text", "Name");
		enter(0, "Name: ");
		// The field combo holds Strings, so the Integer 2 picks the item at index 2 rather than an
		// item equal to 2.
		choose(0, new Integer(2));
		choose(2, installedFont());
		choose(3, new Integer(14));
		click(0); // bold
		choose(4, "Center");
		// Text is set to 90 here; the barcode below is set to 180, and that is the rotation
		// asserted.
		choose(6, "90");
		add("Barcode", "Code");
		enter(0, "S");
		choose(0, new Integer(5));
		choose(1, "180");

		LinkedList made = objects();
		// The list keeps the order of the add calls: image, square, circle, line, text, barcode.
		assertEquals(6, made.size());
		assertFalse(((TemplateObject)made.get(0)).getConstrainProportions());
		assertEquals(Color.red, ((TemplateObject)made.get(1)).getFillColor());
		assertTrue(((TemplateObject)made.get(1)).getIsFilled());
		assertTrue(((TemplateObject)made.get(2)).getVisibilityOption());
		assertEquals(2, ((TemplateObject)made.get(4)).getDataField1());
		assertEquals(14, ((TemplateObject)made.get(4)).getFont().getSize());
		assertTrue(((TemplateObject)made.get(4)).getFont().isBold());
		assertEquals(TemplateObjectProperties.cHA_CENTER, ((TemplateObject)made.get(4)).getAlignHoriz());
		assertEquals(180, ((TemplateObject)made.get(5)).getRotation());
		// The painted description is taken before saving, so after reopening the whole list can be
		// compared as one string.
		String before = describe(made);

		command("Save");
		// Save asks in three dialogs: Save, the ID Cards category, then the name, which becomes
		// templates/idcards/card.tem.
		answer("Save", null);
		answer("ID Cards", null);
		answer("Ok", "card");
		waitFor(new Condition() { boolean met() {
			return new File("templates" + File.separator + "idcards", "card.tem").exists(); } });

		command("Open");
		// Open first asks whether to save the current template; No leaves it unsaved before the
		// category and file dialogs.
		answer("No", null);
		answer("ID Cards", null);
		answer("Ok", "card.tem");
		// A different list object shows the objects were read from the file and not kept from
		// before.
		assertFalse(made == objects());
		assertEquals(before, describe(objects()));
	}

	@Test
	void dataFieldsAreShownByNameAndSavedUnderTheFormatsNames() throws Exception
	{
		fresh();
		add("Text", "Name");
		JComboBox fields = (JComboBox)find(panel(), JComboBox.class, null, 0);
		// Item 0 is empty and item 1 is First Name, so the fields are listed by name after a blank
		// first choice.
		assertEquals("|First Name", fields.getItemAt(0) + "|" + fields.getItemAt(1));
		choose(0, "Last Name");
		enter(1, " ");
		// The field shown as Custom 0 is saved as Custom1, as the INI check below expects.
		choose(1, "Custom 0");
		add("Barcode", "Code");
		choose(0, "Student ID");
		add("Image", "Picture");
		choose(0, "Photo");
		// Painting is what sets the text object's string, so describe runs before getString.
		describe(objects()); // painted
		assertEquals("Last Name Custom 0", ((TemplateSimpleString)objects().getFirst()).getString());

		command("Save");
		answer("Save", null);
		answer("ID Cards", null);
		answer("Ok", "fields");
		final File file = new File("templates" + File.separator + "idcards", "fields.tem");
		waitFor(new Condition() { boolean met() { return file.exists(); } });
		INIFile saved = new INIFile();
		saved.open(file.getPath());
		// Elements are numbered in the order added: the text is Element 0, the barcode 1, the
		// image 2.
		assertEquals("Last Name, Custom1, Student ID, Image Name", saved.getKeyValue("Element 0", "Field1", null) + ", "
			+ saved.getKeyValue("Element 0", "Field2", null) + ", " + saved.getKeyValue("Element 1", "Field1", null) + ", "
			+ saved.getKeyValue("Element 2", "Field1", null));
	}

	@Test
	void newTemplateAsksToSaveAndStartsEmpty() throws Exception
	{
		// No fresh here: whatever the template holds, New answered No must leave it empty and
		// untitled.
		add("Line", "Rule");
		command("New");
		answer("No", null);
		assertEquals(0, objects().size());
		assertEquals("SIS Template Builder - untitled", mBuilder.getTitle());
	}

	@Test
	void sizesFollowTheOrientation() throws Exception
	{
		fresh();
		popup("Template Size", "Full Page");
		// Full Page starts landscape, so it is 11 wide; Portrait makes it 8.5. ID Card is then
		// 2.125 wide in portrait and 3.375 × 2.125 in landscape.
		assertEquals(11f, mBuilder.getWorkingTemplate().getInchesWidth());
		popup("Orienation", "Portrait");
		assertEquals(8.5f, mBuilder.getWorkingTemplate().getInchesWidth());
		popup("Template Size", "ID Card");
		assertEquals(2.125f, mBuilder.getWorkingTemplate().getInchesWidth());
		popup("Orienation", "Landscape");
		assertEquals(3.375f, mBuilder.getWorkingTemplate().getInchesWidth());
		assertEquals(2.125f, mBuilder.getWorkingTemplate().getInchesHeight());
	}

	@Test
	void selectedObjectMovesToBackAndFront() throws Exception
	{
		fresh();
		add("Line", "Rule");
		add("Circle", "Ring");
		// The last object added is the selected one, so Ring is the object moved.
		command("To Back");
		// command only queues the action, so sync waits for it before the list is read.
		sync();
		assertEquals("Ring", objects().getFirst().toString());
		command("To Front");
		sync();
		assertEquals("Ring", objects().getLast().toString());
	}

	@Test
	void duplicateAddsAShiftedCopy() throws Exception
	{
		fresh();
		add("Square", "Frame");
		command("Duplicate");
		// The copy is named in the dialog and placed 10,10 from the original's 0,0; its size stays
		// 50 × 50.
		answer("OK", "Frame 2");
		TemplateObject copy = (TemplateObject)objects().getLast();
		assertEquals("Frame 2", copy.getName());
		assertEquals(new Rectangle(10, 10, 50, 50), copy.getBounds());
		assertEquals(new Rectangle(0, 0, 50, 50), ((TemplateObject)objects().getFirst()).getBounds());
	}

	@Test
	void deleteRemovesTheSelectedObjectOnceConfirmed() throws Exception
	{
		fresh();
		add("Line", "Rule");
		add("Square", "Frame");
		command("Delete");
		// The selected object is the Frame added last, so only Rule remains.
		answer("Yes", null);
		assertEquals("[Rule]", objects().toString());
	}

	@Test
	void pastedImageIsWrittenToGraphicsAndAdded() throws Exception
	{
		fresh();
		// A 30 × 20 image on the clipboard is pasted, named pasted in the dialog, and written as
		// graphics/pasted.jpg.
		PLUtilities.copyImageToClipboard(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB));
		command("Paste");
		answer("OK", "pasted");
		waitFor(new Condition() { boolean met() {
			return objects().size() == 1 && "pasted.jpg".equals(((TemplateObject)objects().getFirst()).getStaticText()); } });
		assertTrue(new File("graphics", "pasted.jpg").exists());
	}

	@Test
	void textAndBarcodeDrawOnlyThemselvesAndANonNumberLeavesTheOtherProperties() throws Exception
	{
		fresh();
		add("Text", "Note");
		// The Java string holds a backslash followed by n, so the text has three lines: A, B and
		// C. That is why its image height is three times the font's line height.
		enter(0, "A\\nB\\nC");
		final TemplateText text = (TemplateText)objects().getLast();
		int size = text.getFont().getSize();
		// big and up are not numbers, so the size stays and the rotation stays 0 while the check
		// box still takes effect.
		choose(3, "big");
		choose(6, "up");
		click(3); // optional when printing
		assertTrue(text.getVisibilityOption());
		assertEquals(size + " 0", text.getFont().getSize() + " " + text.getRotation());
		add("Barcode", "Code");
		describe(objects()); // painted
		assertEquals(3 * mBuilder.getWorkAreaPanel().getFontMetrics(text.getFont()).getHeight(), text.getTextImageSize().height);
		// Counting displayable frames before and after a repaint shows that painting text and
		// barcodes opens no frames.
		int frames = displayableFrames();
		describe(objects());
		assertEquals(frames, displayableFrames());

		// printed on a page moved to its printable area, as the printer hands it over
		BufferedImage page = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 100);
		// The graphics is shifted by 40,40, like a printable area starting inside the page.
		g.translate(40, 40);
		mBuilder.getWorkingTemplate().print(g, new Dimension(0, 0), null, null);
		boolean blank = true;
		// i runs from 0 to 3999: i % 100 is the column and i / 100 the row, so rows 0 to 39 across
		// the full width must stay white.
		for (int i = 0; i < 100 * 40; i++)
			blank &= page.getRGB(i % 100, i / 100) == Color.white.getRGB();
		assertTrue(blank, "nothing is drawn outside the printable area");
	}

	@Test
	void openReadsAnOldStyleHeaderAndGivesUpOnAnEmptyFile() throws Exception
	{
		fresh();
		File folder = new File("templates", "idcards");
		folder.mkdirs();
		FileWriter old = new FileWriter(new File(folder, "old.tem"));
		// The header's six values include 255 and true, which become the transparent color and its
		// enabled flag; the next line is one Rule element.
		old.write("3.375,2.125,true,255,true,0\nRule,0,0.1,0.1,0,0,1,0.5,0,16777215,x,0,Arial,10,0,0,0,0\n0,0,x\n");
		old.close();
		new FileWriter(new File(folder, "empty.tem")).close();
		command("Open");
		answer("ID Cards", null);
		answer("Ok", "old.tem");
		assertEquals("Rule " + new Color(255) + " true", objects().getFirst() + " "
			+ mBuilder.getWorkingTemplate().getTransparentColor() + " " + mBuilder.getWorkingTemplate().getTransparencyEnabled());

		command("Open");
		answer("No", null);
		answer("ID Cards", null);
		answer("Ok", "empty.tem");
		// Opening an empty file must close its progress window and keep the Rule template that was
		// open.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			assertFalse(windows[i].isShowing() && SISTestSupport.findAll(windows[i], JProgressBar.class).length > 0, "a progress window is left");
		assertEquals("[Rule]", objects().toString());
	}

	private static int displayableFrames()
	{
		Frame[] frames = Frame.getFrames();
		int count = 0;
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isDisplayable())
				count++;
		return count;
	}

	/** Start a new template, without saving the one there is. */
	private static void fresh() throws Exception
	{
		// New asks whether to save, so it is run and answered No only when objects exist.
		if (objects().size() > 0)
		{
			command("New");
			answer("No", null);
		}
	}

	/** Choose an item of a toolbar popup. */
	private static void popup(final String pButton, final String pItem) throws Exception
	{
		// The toolbar button and its popup item are clicked in one event-thread task; the item is
		// searched in the layered pane, where the popup is added.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((AbstractButton)find(mBuilder.getContentPane(), AbstractButton.class, pButton, 0)).doClick();
			((AbstractButton)find(mBuilder.getRootPane().getLayeredPane(), AbstractButton.class, pItem, 0)).doClick();
		} });
	}

	private static void sync() throws Exception
	{
		// Queues an empty task and waits for it, so every event queued before it, such as a
		// command, has run.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** Choose the kind of object on the toolbar, Add it and name it. */
	private static void add(final String pKind, String pName) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Selecting the toggle picks the kind that Add creates.
			JToggleButton kind = (JToggleButton)find(mBuilder.getContentPane(), JToggleButton.class, pKind, 0);
			kind.setSelected(true);
		} });
		command("Add");
		answer("OK", pName);
	}

	/** Type into the shown property panel's text field and press Enter. */
	private static void enter(final int pIndex, final String pText) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JTextField field = (JTextField)find(panel(), JTextField.class, null, pIndex);
			field.setText(pText);
			// Only a KEY_PRESSED event for Enter is dispatched; setText alone does not commit the
			// value to the object.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		} });
	}

	/** Click the shown property panel's check box. */
	private static void click(final int pIndex) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JCheckBox)find(panel(), JCheckBox.class, null, pIndex)).doClick();
		} });
	}

	/** Choose an item of the shown property panel's combo box. */
	private static void choose(final int pIndex, final Object pItem) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JComboBox combo = (JComboBox)find(panel(), JComboBox.class, null, pIndex);
			// An Integer picks an index only when the items are Strings; otherwise it is matched
			// as an item, as the font size 14 is.
			if (pItem instanceof Integer && combo.getItemAt(0) instanceof String)
				combo.setSelectedIndex(((Integer)pItem).intValue());
			else
				combo.setSelectedItem(pItem);
		} });
	}

	/** Press a color picker button of the shown property panel, then the work area at a point. */
	private static void pickColor(final int pPicker, final int pX, final int pY) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((AbstractButton)find(panel(), AbstractButton.class, "", pPicker)).doClick();
			// The work area is painted first, so the click that picks the color samples the
			// current drawing.
			mBuilder.getWorkAreaPanel().repaintCompletely(false);
			mBuilder.getWorkAreaPanel().paintImmediately(0, 0, 200, 200);
			mBuilder.getWorkAreaPanel().dispatchEvent(new MouseEvent(mBuilder.getWorkAreaPanel(), MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), InputEvent.BUTTON1_MASK, pX, pY, 1, false, MouseEvent.BUTTON1));
		} });
	}

	/** Run a command of the builder's toolbar, as its button does. */
	private static void command(final String pCommand)
	{
		// invokeLater returns at once, so a modal dialog opened by the listener does not block the
		// caller, which follows with answer or sync.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			((ActionListener)mBuilder.getListenersMap().get(pCommand)).actionPerformed(
					new ActionEvent(mBuilder, ActionEvent.ACTION_PERFORMED, pCommand));
		} });
	}

	/** Wait for a dialog with the button, type the text into its first text field, press the button. */
	private static void answer(final String pButton, final String pText) throws Exception
	{
		// A one-slot array lets the polling condition hand the found button to the event-thread
		// task.
		final AbstractButton[] button = new AbstractButton[1];
		waitFor(new Condition() { boolean met() {
			Window[] windows = Window.getWindows();
			// The search stops at the first showing dialog that has the button.
			for (int i = 0; i < windows.length && button[0] == null; i++)
				if (windows[i] instanceof Dialog && windows[i].isShowing())
					button[0] = (AbstractButton)find(windows[i], AbstractButton.class, pButton, 0);
			return button[0] != null; } });
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			if (pText != null)
				((JTextField)find(SwingUtilities.getWindowAncestor(button[0]), JTextField.class, null, 0)).setText(pText);
			button[0].doClick();
		} });
		// sync lets work queued by the button's action run before the caller continues.
		sync();
	}

	/** The property panel shown for the selected object. */
	private static Container panel()
	{
		for (int i = 0; ; i++)
		{
			// The east panel holds one property panel per kind, and only the one for the selected
			// object is visible.
			Component panel = find(mBuilder.getEastPanel(), ObjectPropertiesPanel.class, null, i);
			if (panel.isVisible())
				return (Container)panel;
		}
	}

	/** The pIndex-th component of the type (with the text or action command, when given) in the container. */
	private static Component find(Container pContainer, Class pType, String pText, int pIndex)
	{
		Component[] found = new Component[1];
		collect(pContainer, pType, pText, pIndex, found);
		return found[0];
	}

	/**
	 * Walks the tree depth first and lowers pIndex at each match; with pIndex 1, the first match
	 * brings it to 0 and the second is taken. The remaining count is returned so the numbering
	 * carries across siblings.
	 */
	private static int collect(Container pContainer, Class pType, String pText, int pIndex, Component[] pFound)
	{
		for (int i = 0; i < pContainer.getComponentCount() && pFound[0] == null; i++)
		{
			Component c = pContainer.getComponent(i);
			// Text matches a button's label or action command; other components match only when
			// pText is null.
			boolean textMatches = (pText == null) || ((c instanceof AbstractButton) && (pText.equals(((AbstractButton)c).getText())
					|| pText.equals(((AbstractButton)c).getModel().getActionCommand())));
			if (pType.isInstance(c) && textMatches)
			{
				if (pIndex <= 0)
					pFound[0] = c;
				pIndex--;
			}
			if (c instanceof Container && pFound[0] == null)
				pIndex = collect((Container)c, pType, pText, pIndex, pFound);
		}
		return pIndex;
	}

	/** An installed font whose name has a space, as templates write it with an underscore. */
	private static String installedFont()
	{
		// The first font with a space after its first character is taken, and the first font when
		// none has one.
		String[] fonts = PLUtilities.getFontList();
		for (int i = 0; i < fonts.length; i++)
			if (fonts[i].indexOf(' ') > 0)
				return fonts[i];
		return fonts[0];
	}

	private static LinkedList objects()
	{
		return mBuilder.getWorkingTemplate().getObjects();
	}

	/** Each object's kind and properties, once painted. */
	private static String describe(LinkedList pObjects) throws Exception
	{
		// Painting runs on the event thread and completes before the fields are read.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			mBuilder.getWorkAreaPanel().repaintCompletely(false);
			mBuilder.getWorkAreaPanel().paintImmediately(0, 0, 200, 200);
		} });
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < pObjects.size(); i++)
		{
			TemplateObject o = (TemplateObject)pObjects.get(i);
			// One line per object lists its class, name, bounds and every property the tests set,
			// so two lists compare as text.
			text.append(o.getClass().getName() + " " + o.getName() + " " + o.getBounds() + " " + o.getPenColor()
					+ " " + o.getIsFilled() + " " + o.getFillColor() + " [" + o.getStaticText() + "|" + o.getDataField1()
					+ "|" + o.getFieldSeparator() + "|" + o.getDataField2() + "] " + o.getFont() + " " + o.getAlignHoriz()
					+ o.getAlignVert() + " " + o.getRotation() + " " + o.getIsColor() + o.getConstrainProportions()
					+ o.getDisplayOnly() + o.getVisibilityOption() + "\n");
		}
		return text.toString();
	}

	private static void delete(File pFile)
	{
		File[] files = pFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		pFile.delete();
	}

	private static void writeImage(String pName, Color pColor) throws Exception
	{
		// A solid 20 × 20 GIF in the graphics folder, where the image dialog lists it.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(pColor);
		g.fillRect(0, 0, 20, 20);
		ImageIO.write(image, "gif", new File("graphics", pName));
	}

	private abstract static class Condition
	{
		abstract boolean met();
	}

	/**
	 * Polls up to 200 × 100 ms, about 20 s, and fails the test if the condition never holds.
	 */
	private static void waitFor(Condition pCondition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			if (pCondition.met())
				return;
			Thread.sleep(100);
		}
		fail("waited in vain");
	}
}
