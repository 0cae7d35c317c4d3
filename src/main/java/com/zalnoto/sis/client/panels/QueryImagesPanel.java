/*
 * Shows one page of query results as a 6 by 6 grid of toggle buttons with student photos; a
 * button's selected state mirrors whether that student is tagged in the Query. refresh() blanks
 * every cell, stops any running PopulateCellsThread and starts a new one at mTopLeftIndex. That
 * thread loads each photo off the event thread, then queues an UpdateCellRunnable per cell on the
 * event thread. The per-cell runnables and the closing runnable compare their thread to
 * mPopulateCellsThread and drop their work once a newer thread has replaced it. The closing step
 * reports how many cells were filled and sets the south panel's Next and Previous buttons.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class QueryImagesPanel extends GBPanel {
	/**
	 * A 6 by 6 grid gives 36 cells per page; QuerySouthPanel steps Previous back by this product.
	 */
	public static final Dimension cGRID_SIZE = new Dimension(6, 6);
	public static final Dimension cCELL_SIZE = new Dimension(55, 75);
	public static final Dimension cCELL_IMAGE_SIZE = new Dimension(42, 57);

	/**
	 * Pairs a grid button with the student it shows; mStudent stays null while the cell is blank.
	 */
	class QICell {
		public JToggleButton mTB = null;
		public Student mStudent = null;
	}

	/**
	 * The array index is the cell's grid position, and UpdateCellRunnable stores it as the
	 * button's action command.
	 */
	private QICell mCells[] = new QICell[cGRID_SIZE.width * cGRID_SIZE.height];

	public QICell getCell(final int pIndex) {
		return mCells[pIndex];
	}
	
	public int getNumberCells() {
		return cGRID_SIZE.width * cGRID_SIZE.height;
	}

	// --------------------------------------------------------------------------------
	// Query mQuery
	// --------------------------------------------------------------------------------
	private Query mQuery = null;

	// --------------------------------------------------------------------------------
	// JPanel mButtonPanel
	// --------------------------------------------------------------------------------
	private JPanel mButtonPanel = null;

	// --------------------------------------------------------------------------------
	// boolean mPreviousEnabled
	// --------------------------------------------------------------------------------
	private boolean mPreviousEnabled = false;

	// --------------------------------------------------------------------------------
	// int mTopLeftIndex
	// --------------------------------------------------------------------------------
	private int mTopLeftIndex = 0;

	public int getTopLeftIndex() {
		return mTopLeftIndex;
	}

	public void setTopLeftIndex(final int pTopLeftIndex) {
		mTopLeftIndex = pTopLeftIndex;
	}

	// --------------------------------------------------------------------------------
	// PopulateCellsThread mPopulateCellsThread
	// --------------------------------------------------------------------------------
	private PopulateCellsThread mPopulateCellsThread = null;

	public QueryImagesPanel(final Query pQuery) {
		mQuery = pQuery;

		structure();
	}

	@Override protected void doInit() {
	}

	@Override protected void makeLayout() {
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTHWEST);
		setWeight(100, 100);

		mButtonPanel = new JPanel();
		mButtonPanel.setLayout(new GridLayout(cGRID_SIZE.width, cGRID_SIZE.height));

		for (int ndx = 0; ndx < mCells.length; ndx++) {
			mCells[ndx] = new QICell();
			mCells[ndx].mTB = new JToggleButton();
			mCells[ndx].mTB.setPreferredSize(new Dimension(cCELL_SIZE.width, cCELL_SIZE.height));
			// An empty action command marks a cell that holds no student yet, and the click
			// listener ignores clicks on such a cell.
			mCells[ndx].mTB.setActionCommand("");
			mCells[ndx].mStudent = null;

			mButtonPanel.add(mCells[ndx].mTB);
		}

		addLast(mButtonPanel);
	}

	@Override protected void createListeners() {
		for (int ndx = 0; ndx < mCells.length; ndx++) {
			mCells[ndx].mTB.addActionListener(new ActionListener() {
				@Override public void actionPerformed(final ActionEvent pEvent) {
					String lActionCmd = pEvent.getActionCommand();

					if (lActionCmd.length() == 0) {
						return;
					}

					// The action command is the cell index written by UpdateCellRunnable, so a
					// command of "7" selects mCells[7].
					Integer lActionCmdInt = new Integer(lActionCmd);
					QICell lCell = mCells[lActionCmdInt.intValue()];

					// The toggle has already flipped when the action fires, so a button that is
					// now selected means the user just tagged this student.
					if (lCell.mTB.isSelected()) {
						mQuery.addTagged(lCell.mStudent);
					}
					else {
						mQuery.removeTagged(lCell.mStudent);
					}

					mQuery.setLastStudentViewed(lCell.mStudent);
					mQuery.populateScreenStudent(lCell.mStudent);

					mQuery.getQuerySouthPanel().refreshTaggedCount();
				}
			});

		}
	}

	public void refresh() {
		// Previous is offered only when the page does not start at the first student; the populate
		// thread's closing step applies this value.
		mPreviousEnabled = (mTopLeftIndex > 0);

		for (int ndx = 0; ndx < mCells.length; ndx++) {
			mCells[ndx].mStudent = null;

			mCells[ndx].mTB.setSelected(false);
			mCells[ndx].mTB.setVisible(false);
			mCells[ndx].mTB.setIcon(null);
		}

		// Any earlier thread is interrupted before the field is replaced, and its queued runnables
		// then see the field pointing elsewhere and discard themselves.
		stopPopulating();

		mPopulateCellsThread = new PopulateCellsThread(mTopLeftIndex);
		mPopulateCellsThread.start();
	}

	public void stopPopulating() {
		if (mPopulateCellsThread != null) {
			if (mPopulateCellsThread.isAlive()) {
				// The interrupt takes effect at the thread's next join(), because a set interrupt
				// flag makes join throw InterruptedException.
				mPopulateCellsThread.interrupt();
			}
		}
	}

	public void tagAll() {
		for (int ndx = 0; ndx < mCells.length; ndx++) {
			// setSelected fires no action events, so the click listener and its Query updates do
			// not run here; only the buttons' look changes.
			mCells[ndx].mTB.setSelected(true);
		}
	}

	public void untagAll() {
		for (int ndx = 0; ndx < mCells.length; ndx++) {
			mCells[ndx].mTB.setSelected(false);
		}
	}

	class PopulateCellsThread extends Thread {
		/**
		 * Start index of this page, fixed for the thread's life; mStudentNdx walks forward from it
		 * and ends one past the last student placed.
		 */
		private int mBeginIndex = -1;
		private int mStudentNdx = -1;

		public PopulateCellsThread(final int pBeginIndex) {
			mBeginIndex = pBeginIndex;
		}

		public void run() {
			final Student[] lStudents = mQuery.getStudents();

			mStudentNdx = mBeginIndex;

			// Stops when either the cells or the students run out. With 40 students, a start of 0
			// fills all 36 cells and leaves mStudentNdx at 36, while a start of 36 fills cells 0
			// to 3 and leaves it at 40.
			for (int ndx = 0; ndx < mCells.length && mStudentNdx < lStudents.length; ndx++) {
				QICell lCell = getCell(ndx);

				try {
					URL lImgURL = mQuery.getClient().getSession().getGeneralManager().getPhotoURL(lStudents[mStudentNdx].getPhoto());

					LoadImageThread lLIT = new LoadImageThread(lImgURL, lCell.mTB, cCELL_IMAGE_SIZE, true) {
						protected void completed() {
						}
					};

					try {
						// Starting and then joining loads one photo completely before the next
						// cell is tried.
						lLIT.start();
						lLIT.join();
					}
					catch (InterruptedException e) {
						// Returns without queuing the closing runnable, so a stopped thread never
						// touches the south panel.
						return;
					}

					SwingUtilities.invokeLater(new UpdateCellRunnable(this, lCell, lStudents[mStudentNdx], ndx, lLIT.getImage()));
				}
				catch (RemoteException e) {
					// After a remote failure the student index still advances, so that student is
					// skipped, and the next student goes into the next cell.
					e.printStackTrace();
				}

				mStudentNdx++;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// A thread replaced by a later refresh() must not overwrite the paging state
					// of the newer page.
					if (mPopulateCellsThread != PopulateCellsThread.this) {
						return;
					}
					// The view quantity is the number of students placed, for example 40 - 36 = 4
					// on the last page; Next adds it to the top-left index.
					mQuery.setViewQuantity(mStudentNdx - mBeginIndex);
					// setEnabledState(true) also turns Next and Previous on, so the two calls
					// after it must follow it to set their real state.
					mQuery.getQuerySouthPanel().setEnabledState(true);
					// Next is offered only while students remain beyond this page: 36 < 40 on the
					// first page, but 40 < 40 is false on the second.
					mQuery.getQuerySouthPanel().setNextEnabled(mStudentNdx < lStudents.length);
					mQuery.getQuerySouthPanel().setPreviousEnabled(mPreviousEnabled);
				}
			});
		}
	}

	/** Fills a cell on the event thread, unless a newer populate thread took over the cells. */
	class UpdateCellRunnable implements Runnable {
		private PopulateCellsThread mThread = null;
		private QICell mCell = null;
		private Student mStudent = null;
		private int mIndex = -1;
		private Image mImage = null;

		public UpdateCellRunnable(final PopulateCellsThread pThread, final QICell pCell, final Student pStudent, final int pIndex, final Image pImage) {
			mThread = pThread;
			mCell = pCell;
			mStudent = pStudent;
			mIndex = pIndex;
			mImage = pImage;
		}

		public void run() {
			// Drops the update if a newer populate thread was started after this one was queued.
			if (mPopulateCellsThread != mThread) {
				return;
			}
			mCell.mStudent = mStudent;
			mCell.mTB.setVerticalAlignment(SwingConstants.TOP);
			// Storing the index makes clicks on this cell count and lets the listener find this
			// cell again.
			mCell.mTB.setActionCommand(Integer.toString(mIndex));
			mCell.mTB.setIcon(new ImageIcon(mImage));
			mCell.mTB.setVisible(true);
			// The selected state is read from the Query, so tags set on other pages or in the
			// table view show here.
			mCell.mTB.setSelected(mQuery.isTagged(mCell.mStudent));
		}
	}

}
