/*
 * Drives query by example against a server on the three-student folder. Text typed into the
 * student panels is the query. Submit shows the matches in a Query window whose selected rows are
 * the tagged ones, and Close returns to browsing at the selected row. A query with no match or
 * with one match never opens that window. Each test starts from the main bar and ends back on it,
 * so each one can open a fresh query.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.client.panels.QueryResultsImagesPanel;
import com.zalnoto.sis.server.SISServer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query by example from the main window: values typed into the student screen, the results
 * as text and as images with their tags, Clear, and Close back to browsing at the chosen student.
 */
class QueryTest
{
	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		SISTestSupport.noReminders();
		sServer = SISTestSupport.startServer();
		sClient = SISTestSupport.login(sServer, "sis", "sis");
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void theFoundStudentsShowAsTextAndImagesAreTaggedAndCloseBrowsesToTheChosenOne() throws Exception
	{
		openQuery();
		// Teacher, in any case: the query matches the start of the value
		type(sClient.getStudentInfo().getEast(), 4, "jo");
		SISTestSupport.press(sClient.getQueryBar(), "Submit");
		final Query query = (Query) SISTestSupport.waitForWindow(Query.class, null);
		final JTable table = (JTable) SISTestSupport.find(query, JTable.class, null);
		// Only Amy and Ben have a teacher starting with jo. Both come back tagged, shown by the *
		// that rows adds for a selected row.
		assertEquals("Adams Amy Jones 4 S1 *|Brown Ben Jones 4 S2 *|2 Tagged", rows(query, table, "2 Tagged"));

		SISTestSupport.press(query, "Untag All");
		assertEquals("Adams Amy Jones 4 S1|Brown Ben Jones 4 S2|0 Tagged", rows(query, table, "0 Tagged"));
		SISTestSupport.press(query, "Tag All");
		assertEquals("Adams Amy Jones 4 S1 *|Brown Ben Jones 4 S2 *|2 Tagged", rows(query, table, "2 Tagged"));

		SISTestSupport.press(query, "Image Display");
		// The toggle cells are looked up once. Cells 0 and 1 belong to Amy and Ben, and with only
		// two results cell 2 must stay hidden.
		final Component[] cells = SISTestSupport.findAll((Container) SISTestSupport.find(query, QueryResultsImagesPanel.class, null), JToggleButton.class);
		// Waits up to 10 s for the image panel to take over with Ben's cell shown and ticked.
		for (int tries = 0; tries < 200 && !(query.getQueryResultsPanel() instanceof QueryResultsImagesPanel && cells[1].isVisible() && !cells[2].isVisible()
			&& ((JToggleButton) cells[1]).isSelected()); tries++)
			Thread.sleep(50);
		assertTrue(((JToggleButton) cells[0]).isSelected() && ((JToggleButton) cells[1]).isSelected());
		assertFalse(cells[2].isVisible());
		// Clicking Amy's cell untags her, which the text view must then show as 1 Tagged.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JToggleButton) cells[0]).doClick();
			}
		});
		SISTestSupport.press(query, "Text Display");
		assertEquals("Adams Amy Jones 4 S1|Brown Ben Jones 4 S2 *|1 Tagged", rows(query, table, "1 Tagged"));

		// choosing Ben in the table and closing browses to him
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Clearing first leaves Ben's row as the only selection, the one Close browses to.
				table.clearSelection();
				table.setRowSelectionInterval(1, 1);
			}
		});
		SISTestSupport.press(query, "Close");
		// Two waits: first for the main bar to come back, then for the first-name field to read
		// Ben.
		for (int tries = 0; tries < 100 && !sClient.getMainBar().isShowing(); tries++)
			Thread.sleep(50);
		for (int tries = 0; tries < 100 && !"Ben".equals(text(sClient.getStudentInfo().getWest(), 0)); tries++)
			Thread.sleep(50);
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JTextComponent first = (JTextComponent) SISTestSupport.findAll(sClient.getStudentInfo().getWest(), JTextComponent.class)[0];
				// The expected text has no "editable", so this also checks that the fields are
				// read-only again after the query.
				shown.append(first.getText()).append(first.isEditable() ? " editable " : " ");
				shown.append(((JLabel) SISTestSupport.findAll(sClient.getStudentInfo().getRecordNumber(), JLabel.class)[1]).getText());
				// The title goes back from Query to the school's name.
				shown.append(' ').append(sClient.getTitle());
			}
		});
		assertEquals("Ben Record: 2 of 3 Elm School", shown.toString());
	}

	@Test
	void clearEmptiesTheQueryAndAQueryThatFindsNobodySaysSo() throws Exception
	{
		openQuery();
		type(sClient.getStudentInfo().getWest(), 0, "Amy");
		type(sClient.getStudentInfo().getEast(), 4, "Jones");
		SISTestSupport.press(sClient.getQueryBar(), "Clear");
		// Clear acts after the press, so this waits up to 5 s for the teacher field to empty.
		for (int tries = 0; tries < 100 && text(sClient.getStudentInfo().getEast(), 4).length() > 0; tries++)
			Thread.sleep(50);
		assertEquals("", text(sClient.getStudentInfo().getWest(), 0));
		assertEquals("", text(sClient.getStudentInfo().getEast(), 4));

		// No student has this last name, so a message comes instead of a Query window, and then
		// the main bar returns.
		type(sClient.getStudentInfo().getWest(), 2, "Nobody");
		SISTestSupport.press(sClient.getQueryBar(), "Submit");
		assertEquals("Query returned no records", SISTestSupport.answerMessage("OK"));
		for (int tries = 0; tries < 100 && !sClient.getMainBar().isShowing(); tries++)
			Thread.sleep(50);
		assertTrue(sClient.getMainBar().isShowing());
		assertFalse(sClient.getQueryBar().isShowing());
	}

	@Test
	void aQueryThatFindsOneStudentBrowsesStraightToHer() throws Exception
	{
		openQuery();
		// Only Cara's first name starts with c, so Submit goes straight back to browsing at her,
		// record 3.
		type(sClient.getStudentInfo().getWest(), 0, "c");
		SISTestSupport.press(sClient.getQueryBar(), "Submit");
		for (int tries = 0; tries < 100 && !(sClient.getMainBar().isShowing() && "Cara".equals(text(sClient.getStudentInfo().getWest(), 0))); tries++)
			Thread.sleep(50);
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				shown.append(text(sClient.getStudentInfo().getWest(), 0)).append(' ');
				shown.append(((JLabel) SISTestSupport.findAll(sClient.getStudentInfo().getRecordNumber(), JLabel.class)[1]).getText());
			}
		});
		assertEquals("Cara Record: 3 of 3", shown.toString());
	}

	/** Presses Query and waits for the query screen. */
	private static void openQuery() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar(), "Query");
		// The title changes to Query once the query screen is up, and the editable first field
		// shows that the panels take input.
		for (int tries = 0; tries < 100 && !"Query".equals(sClient.getTitle()); tries++)
			Thread.sleep(50);
		assertTrue(sClient.getQueryBar().isShowing());
		assertTrue(((JTextComponent) SISTestSupport.findAll(sClient.getStudentInfo().getWest(), JTextComponent.class)[0]).isEditable());
	}

	/** The table's rows (* when selected, that is tagged) and the number tagged, once it reads as expected. */
	private static String rows(Query pQuery, final JTable pTable, String pTagged) throws Exception
	{
		// The south panel's first label holds the tag count, such as "2 Tagged".
		final JLabel tagged = (JLabel) SISTestSupport.findAll(pQuery.getQuerySouthPanel(), JLabel.class)[0];
		// Waits up to 5 s for the rows to arrive and the count to match, then reads the table and
		// the label on the event thread.
		for (int tries = 0; tries < 100 && !(pTable.getRowCount() > 0 && pTagged.equals(tagged.getText())); tries++)
			Thread.sleep(50);
		final StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int row = 0; row < pTable.getRowCount(); row++)
				{
					for (int column = 0; column < pTable.getColumnCount(); column++)
						shown.append(column > 0 ? " " : "").append(pTable.getValueAt(row, column));
					shown.append(pTable.isRowSelected(row) ? " *|" : "|");
				}
				shown.append(tagged.getText());
			}
		});
		return shown.toString();
	}

	/**
	 * Sets the text of the panel's pIndex-th text component on the event thread, counting in the
	 * order findAll returns them.
	 */
	private static void type(final Container pPanel, final int pIndex, final String pText) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextComponent) SISTestSupport.findAll(pPanel, JTextComponent.class)[pIndex]).setText(pText);
			}
		});
	}

	/**
	 * Reads the same component that type writes for this index.
	 */
	private static String text(Container pPanel, int pIndex)
	{
		return ((JTextComponent) SISTestSupport.findAll(pPanel, JTextComponent.class)[pIndex]).getText();
	}
}
