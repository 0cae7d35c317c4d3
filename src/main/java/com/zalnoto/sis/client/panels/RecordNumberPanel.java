package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * One line showing the current student's tagged state, the tagged count and the record position.
 */
public class RecordNumberPanel extends GBPanel {
	/**
	 * JLabel used to display which record we're on.
	 */
	private JLabel mRecord;

	/**
	 * Indicates if we're in the tagged list.
	 */
	private JCheckBox mTagged;
	
	/**
	 * Indicates the number of tagged records.
	 */
	private JLabel mNumberTagged;

	/**
	 * Keep a reference to the SISClient because it knows about the student list
	 * and where the cursor is, etc.
	 */
	SISClient mClient;

	public RecordNumberPanel(final SISClient pClient) {
		mClient = pClient;
		structure();
	}

	@Override protected void doInit() {
		mRecord = new JLabel();
		mTagged = new JCheckBox("Tagged");
		mNumberTagged = new JLabel();
		mNumberTagged.setHorizontalTextPosition(AbstractButton.LEADING);
	}

	@Override protected void makeLayout() {

		Insets lInsetsNone = new Insets(0,0,0,0);
		Insets lInsetsIndent = new Insets(0,30,0,0);
		
		setFill(GridBagConstraints.HORIZONTAL);
		setAnchor(GridBagConstraints.WEST);
		setInsets(lInsetsIndent);
		setWeight(0, 100);
		addNext(mTagged);
		
		// The count label takes the spare width, pushing the record label to the far end.
		setWeight(100, 100);
		setInsets(lInsetsNone);
		addNext(mNumberTagged);

		setInsets(lInsetsNone);

		setAnchor(GridBagConstraints.EAST);
		setFill(GridBagConstraints.HORIZONTAL);
		setWeight(0, 100);
		setInsets(lInsetsIndent);
		
		setFill(GridBagConstraints.BOTH);

		addLast(mRecord);
	}

	@Override protected void createListeners() {
		// Create a listener for when the "Tagged" check box is changed so that if
		// the current student is not tagged and becomes tagged and if the
		// current student *is* tagged and becomes un-tagged, we reflect this
		// change in the SISClient's student lists.
		mTagged.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				// The client's tag state is compared with the box so a change is made only when
				// they differ; refresh then re-reads the state.
				boolean lTaggedInSystem = mClient.isCurrentStudentTagged();

				if (mTagged.isSelected() && !lTaggedInSystem) {
					mClient.addCurrentStudentTagged();
				}
				else if (!mTagged.isSelected() && lTaggedInSystem) {
					mClient.removeCurrentStudentTagged();
				}

				refresh();
			}
		});
	}

	/**
	 * Updates the record position, the tagged state of the current student and
	 * the number of tagged students.
	 */
	public void refresh() {
		mClient.getStudentList();

		int lListSize = mClient.getStudentList().size();
		// The iterator index is zero-based, so index 0 is shown as "Record: 1 of N".
		int lCurrentRec = mClient.getStudentIterator().getIndex() + 1;
		int lTaggedCount = mClient.getTaggedStudents().size();

		// Update the information being displayed
		mRecord.setText("Record: " + lCurrentRec + " of " + lListSize);

		mTagged.setSelected(mClient.isCurrentStudentTagged());
		mNumberTagged.setText(Integer.toString(lTaggedCount));
		// Undoes the disabling done by blank.
		mTagged.setEnabled(true);
	}

	/**
	 * Turn off the display.
	 */
	public void blank() {
		mRecord.setText("");
		mTagged.setEnabled(false);
	}

}
