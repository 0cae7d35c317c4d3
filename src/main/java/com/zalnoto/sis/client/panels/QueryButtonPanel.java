/*
 * Drives query mode for the student window. setQueryMode swaps this button row in for the main
 * bar, makes the student fields editable and blanks them so the user can type search criteria.
 * Submit turns what is on screen into a Query with the chosen sort, and Cancel restores the
 * current student. Both then leave query mode, which restores the database title, reloads the
 * student list and clears the Enter default button.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.SortPopup;
import com.zalnoto.util.PopupButton;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;

/**
 * Buttons that appear along the bottom SubPanel of South for Query mode.
 */
public class QueryButtonPanel extends GBPanel
{
	private SISClient mClient = null;
	private JButton mSubmit = null;
	private JButton mCancel = null;
	private JButton mClear = null;
	private PopupButton mSort = null;
	/**
	 * Kept as a field so that setQueryMode can preset its selection and Submit can read the chosen
	 * sort column and direction.
	 */
	private SortPopup mSortPopup;

	/** Constructor
	* @param sc parent client
	*/
	public QueryButtonPanel(SISClient sc)
	{
		mClient = sc;
		structure();
	}
	protected void doInit()
	{
		mSortPopup = new SortPopup (mClient, null, null);
		mSubmit = new JButton("Submit");
		mCancel = new JButton("Cancel");
		mClear = new JButton("Clear");
		mSort = new PopupButton("Sort", mSortPopup);
	}
	protected void makeLayout()
	{
		setFill(GridBagConstraints.NONE);
		setInsets(new Insets(2,3,2,3));
		setAnchor(GridBagConstraints.WEST);

		// Only the Sort cell gets horizontal weight, so it takes the spare width while Clear,
		// Submit and Cancel stay at their preferred size.
		setWeight(100,0);
		addNext(mSort);
		setWeight(0,0);
		setAnchor(GridBagConstraints.WEST);
		addNext(mClear);
		addNext(mSubmit);
		addLast(mCancel);
	}
	protected void createListeners()
	{
				mSubmit.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The client window is hidden before the query runs and then switched back out of
				// query mode.
				mClient.setVisible(false);
				// With no sort column selected, getSelected returns -1 and the sort falls back to
				// index 3, the same default that setQueryMode preselects.
				int sortIndex = 3;
				if (mSortPopup.getSortPanel().getSelected() != -1)
					sortIndex = mSortPopup.getSortPanel().getSelected();
				// The screen student carries the criteria typed into the fields. Blank fields
				// select all students, as the hint set in setQueryMode tells the user.
				Query q = new Query(mClient, mClient.getScreenStudent(), sortIndex,
					mSortPopup.getSortPanel().isAscending());
				q.runQuery();
				setQueryMode(false);
			}
		});
		mCancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				setQueryMode(false);
				// Query mode blanked the fields, so the record that was current before is
				// reloaded.
				mClient.refreshCurrentStudent();
			}
		});
		mClear.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// A new empty Student clears every field, leaving no criteria.
				mClient.setCurrentStudent(new Student());
			}
		});

	}
	/** Toggle QueryButtonPanel */
	public void setQueryMode (boolean queryModeOn)
	{
		setVisible(queryModeOn);
		mClient.getMainBar().setVisible(!queryModeOn);

		mClient.getStudentInfo().getRecordNumber().setVisible(!queryModeOn);
		mClient.getStudentInfo().getPicButtons().setVisible(!queryModeOn);
		mClient.getStudentInfo().setEditable(queryModeOn);
		// pack re-lays out the window after the bar, record number and picture buttons change
		// visibility.
		mClient.pack();

		if( queryModeOn )
		{
			mClient.setTitle("Query");
			// A stored sort index of -1 means none has been chosen yet, so index 3 is preselected
			// to match Submit's fallback.
			if (mClient.getSortIndex().intValue() == -1)
			{
				mSortPopup.getSortPanel().setSelected(3);
			}
			else
			{
				mSortPopup.getSortPanel().setSelected(mClient.getSortIndex());
			}

			mClient.getStudentInfo().getTabs().getGeneral().setClassesEditable(false);
			mClient.setCurrentStudent(new Student());
			mClient.getStudentInfo().getPic().setText("Use the Student Query for searching for or grouping students to print, export or manipulate their information. Note: Leave fields blank to select all students.");

			// Enter now triggers Submit; the default button is unset again when query mode ends.
			mClient.getRootPane().setDefaultButton(mSubmit);
		}
		else
		{
			// The title becomes element 1 of the server's database info. On a RemoteException the
			// title stays "Query".
			try {mClient.setTitle(mClient.getSession().getGeneralManager().getDBInfo()[1]);}
			catch (RemoteException ex) {ex.printStackTrace();}
			mClient.refreshStudentList();
			mClient.getRootPane().setDefaultButton(null);
		}
		
	}
}
