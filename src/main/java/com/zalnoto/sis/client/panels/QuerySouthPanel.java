/*
 * Builds the button row under the query results. Replace, Delete, Tag All and Untag All pass their
 * requests to the Query, while Previous and Next move the image grid's start index and ask the
 * Query to refresh. The buttons start disabled, and a results panel enables them once its page is
 * ready. Each paging click disables them again, so a second click cannot start another load.
 * Replace and Delete also require the user's edit or delete permission.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.dialogs.ReplaceDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class QuerySouthPanel extends GBPanel {
	JLabel mQuantityTagged = null;
	JButton mReplace = null;
	JButton mDelete = null;
	JButton mTagAll = null;
	JButton mUntagAll = null;
	JButton mPrevious = null;
	JButton mNext = null;

	// --------------------------------------------------------------------------------
	// private Query mQuery;
	// --------------------------------------------------------------------------------
	private Query mQuery = null;

	public QuerySouthPanel(final Query pQuery) {
		mQuery = pQuery;

		structure();
	}

	@Override protected void doInit() {
		mQuantityTagged = new JLabel("0 Tagged");
		mQuantityTagged.setHorizontalAlignment(SwingConstants.RIGHT);
		mQuantityTagged.setPreferredSize(new Dimension(60, 20));
		mReplace = new JButton("Replace");
		mDelete = new JButton("Delete");
		mTagAll = new JButton("Tag All");
		mUntagAll = new JButton("Untag All");
		mPrevious = new JButton("Previous");
		mNext = new JButton("Next");
	}

	@Override protected void makeLayout() {
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(3, 3, 3, 3));

		setWeight(0, 0);

		// The six buttons sit in one row at their natural size; the label, added last with full
		// horizontal weight, takes the remaining width and ends the row.
		addNext(mReplace);
		addNext(mDelete);
		addNext(mTagAll);
		addNext(mUntagAll);
		addNext(mPrevious);
		addNext(mNext);

		setWeight(100, 0);

		addLast(mQuantityTagged);

		// Everything stays disabled until a results panel calls setEnabledState(true).
		setEnabledState(false);
	}

	@Override protected void createListeners() {
		mReplace.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				ReplaceDialog lDialog = new ReplaceDialog(mQuery);
				lDialog.pack();
				lDialog.show();

				// Fields are replaced only when the dialog was not canceled.
				if (!lDialog.wasCanceled()) {
					mQuery.replaceTagged(lDialog.getField(), lDialog.getText());
				}
			}
		});

		mDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				mQuery.deleteTagged();
			}
		});

		mTagAll.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				mQuery.tagAll();
			}
		});

		mUntagAll.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				mQuery.untagAll();
			}
		});

		mPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				// Disabling the buttons first blocks repeated clicks until the images panel
				// finishes loading and enables them again.
				setEnabledState(false);

				// The cast requires the image view to be showing; the text view keeps Previous and
				// Next disabled.
				QueryResultsImagesPanel lQueryResultsImagesPanel = (QueryResultsImagesPanel) mQuery
						.getQueryResultsPanel();
				QueryImagesPanel lQueryImagesPanel = lQueryResultsImagesPanel.getQueryImagesPanel();
				// Steps back by a full page of 36, for example from 72 to 36.
				lQueryImagesPanel
						.setTopLeftIndex(lQueryImagesPanel.getTopLeftIndex() - QueryImagesPanel.cGRID_SIZE.width
								* QueryImagesPanel.cGRID_SIZE.height);

				mQuery.onQueryDataRefresh();
			}
		});

		mNext.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent pEvent) {
				setEnabledState(false);

				QueryResultsImagesPanel lQueryResultsImagesPanel = (QueryResultsImagesPanel) mQuery
						.getQueryResultsPanel();
				QueryImagesPanel lQueryImagesPanel = lQueryResultsImagesPanel.getQueryImagesPanel();
				// Steps forward by the number of students the current page showed, for example
				// from 0 to 36, so the next page starts right after the last student shown.
				lQueryImagesPanel.setTopLeftIndex(lQueryImagesPanel.getTopLeftIndex() + mQuery.getViewQuantity());

				mQuery.onQueryDataRefresh();
			}
		});
	}

	public void refresh() {
	}

	public void setPreviousEnabled(final boolean pEnabled) {
		mPrevious.setEnabled(pEnabled);
	}

	public void setNextEnabled(final boolean pEnabled) {
		mNext.setEnabled(pEnabled);
	}

	public void refreshTaggedCount() {
		// Five tagged students, for example, give the text "5 Tagged".
		mQuantityTagged.setText((new Integer(mQuery.getNumberTaggedStudents())).toString() + " Tagged");
	}

	public void setEnabledState(final boolean pEnabled) {
		Permissions lPermissions = mQuery.getClient().getSession().getUser().getPermissions();

		// Replace and Delete need both the enabled flag and the matching permission; the other
		// four buttons follow the flag alone.
		mReplace.setEnabled(pEnabled && lPermissions.canEditStudents());
		mDelete.setEnabled(pEnabled && lPermissions.canDeleteStudents());
		mTagAll.setEnabled(pEnabled);
		mUntagAll.setEnabled(pEnabled);
		mPrevious.setEnabled(pEnabled);
		mNext.setEnabled(pEnabled);
	}

}
