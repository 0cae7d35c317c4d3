/*
 * Shows every query result as a table row whose columns come from fixed student field numbers, and
 * row selection stands for tagging. The table model reads the Query's student array on every call.
 * After a data change, onQueryDataRefresh rebuilds the selection from the Query's tagged set. The
 * selection listener turns selection changes back into tag adds and removes and shows the first
 * selected student, which keeps selection and tags in step in both directions. Nothing is paged,
 * so Next and Previous are turned off.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * QueryResultsTextPanel provides a Panel for the Client.Query that shows the
 * results as text.
 * <p>
 * The Panel is just a mTable, which is created with a StudentTableModel which
 * directly extends the javax.swing.table.AbstractTableModel.
 * QueryResultsTextPanel.onQueryDataRefresh() calls
 * mTable.getModel().fireTableDataChanged(). This will get the updated order of
 * the rows.
 */
public class QueryResultsTextPanel extends QueryResultsPanel {
	// --------------------------------------------------------------------------------
	// private static final String[] cCOLUMN_NAMES
	// --------------------------------------------------------------------------------
	/**
	 * String[] array of column names that are static.
	 */
	private static final String[] cCOLUMN_NAMES = { "Last Name", "First Name", "Teacher", "Grade", "Student ID" };

	// --------------------------------------------------------------------------------
	// private static final int[] cCOLUMN_FIELDS
	// --------------------------------------------------------------------------------
	/**
	 * int[] array of field numbers. This maps the 1st column of the mTable to
	 * field number 3, etc.
	 */
	private static final int[] cCOLUMN_FIELDS = { 3, 1, 14, 15, 4 };

	/*
	 * ========================================================================
	 * ========================================================================
	 * ========================================================================
	 * 
	 * Inner Classes
	 */

	class StudentTableModel extends AbstractTableModel {
		public int getRowCount() {
			// A null student array counts as zero rows instead of causing an error.
			if (mQuery.getStudents() == null) {
				return 0;
			}
			else {
				return mQuery.getStudents().length;
			}
		}

		public int getColumnCount() {
			return cCOLUMN_NAMES.length;
		}

		public String getColumnName(final int column) {
			return cCOLUMN_NAMES[column];
		}

		public Object getValueAt(final int row, final int column) {
			Student[] lStudentArray = mQuery.getStudents();

			if (lStudentArray == null) {
				return "";
			}
			else {
				// The row indexes the Query's current array, and the column goes through
				// cCOLUMN_FIELDS to pick the student field, so column 0 shows field 3.
				return lStudentArray[row].getFieldValue(cCOLUMN_FIELDS[column]);
			}
		}
	}

	/*
	 * ========================================================================
	 * ========================================================================
	 * ========================================================================
	 * 
	 * Members
	 */

	// --------------------------------------------------------------------------------
	// private JTable mTable;
	// --------------------------------------------------------------------------------
	private JTable mTable = null;

	// --------------------------------------------------------------------------------
	// private Query mQuery;
	// --------------------------------------------------------------------------------
	private Query mQuery = null;

	public QueryResultsTextPanel(final Query pQuery) {
		super(pQuery);
		mQuery = pQuery;

		structure();
	}

	@Override protected void doInit() {
		mTable = new JTable(new StudentTableModel());
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	@Override protected void makeLayout() {
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTH);
		setInsets(new Insets(3, 3, 3, 3));
		setWeight(100, 100);

		addLast(new JScrollPane(mTable));

		// Moves the column for the current sort field to the far left. A sort index of 14, for
		// example, moves view column 2 to position 0 and shifts the first two columns right; only
		// the first match is moved.
		int lSortIndex = mQuery.getSortIndex();

		for (int ndx = 0; ndx < cCOLUMN_FIELDS.length; ndx++) {
			if (cCOLUMN_FIELDS[ndx] == lSortIndex) {
				mTable.moveColumn(ndx, 0);
				break;
			}
		}
	}

	protected void createListeners() {
		mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent pEvent) {
				// Skips intermediate events; onQueryDataRefresh relies on this to rebuild the
				// selection with a single final event.
				if (pEvent.getValueIsAdjusting()) {
					return;
				}

				boolean lSelectedFound = false;

				final Student[] lStudentArray = mQuery.getStudents();
				// Walks only the changed range, and the length check covers a range that runs past
				// the current array.
				for (int ndx = pEvent.getFirstIndex(); ndx <= pEvent.getLastIndex(); ndx++) {
					if (ndx < lStudentArray.length) {
						if (mTable.getSelectionModel().isSelectedIndex(ndx)) {
							if (!mQuery.isTagged(lStudentArray[ndx])) {
								mQuery.addTagged(lStudentArray[ndx]);
							}

							// Only the first selected row in the range becomes the viewed student,
							// so one event populates the screen at most once.
							if (!lSelectedFound) {
								lSelectedFound = true;
								mQuery.setLastStudentViewed(lStudentArray[ndx]);
								mQuery.populateScreenStudent(lStudentArray[ndx]);
							}
						}
						else {
							if (mQuery.isTagged(lStudentArray[ndx])) {
								mQuery.removeTagged(lStudentArray[ndx]);
							}
						}
					}
				}

				mQuery.getQuerySouthPanel().refreshTaggedCount();
			}
		});
	}

	public void populateThis(final Student pStudent) {
	}

	public void tagAll() {
		// Because selection drives tagging through the listener, selecting every row tags every
		// student.
		mTable.selectAll();
	}

	public void untagAll() {
		mTable.clearSelection();
	}

	public void onQueryDataRefresh() {
		// the table clears its selection on the data change, and the selection listener untags the rows: keep the tags
		Object[] lTagged = mQuery.getTaggedStudents().toArray();
		((AbstractTableModel) mTable.getModel()).fireTableDataChanged();
		// Re-adding the saved students restores the tags that the listener removed when the data
		// change cleared the selection.
		for (int ndx = 0; ndx < lTagged.length; ndx++) {
			mQuery.addTagged((Student) lTagged[ndx]);
		}

		Student[] lStudentArray = mQuery.getStudents();
		// Each refresh makes the first row the last viewed student.
		mQuery.setLastStudentViewed(lStudentArray[0]);

		// While adjusting is set, the listener ignores each change below; setting it back to false
		// sends one event over the whole changed range.
		mTable.getSelectionModel().setValueIsAdjusting(true);
		mTable.clearSelection();

		// Selects exactly the rows whose students are tagged.
		for (int ndx = 0; ndx < lStudentArray.length; ndx++) {
			if (mQuery.isTagged(lStudentArray[ndx])) {
				mTable.getSelectionModel().addSelectionInterval(ndx, ndx);
			}
		}

		mTable.getSelectionModel().setValueIsAdjusting(false);

		// All results are in one table, so Next and Previous are turned off again after the other
		// buttons are enabled.
		mQuery.getQuerySouthPanel().setEnabledState(true);
		mQuery.getQuerySouthPanel().setNextEnabled(false);
		mQuery.getQuerySouthPanel().setPreviousEnabled(false);
	}

	/**
	 * No background work runs in this view, so hiding it needs no cleanup.
	 */
	public void onHide() {
	}

}
