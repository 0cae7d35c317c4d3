package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * QueryResultsImagesPanel provides a Panel for the Client.Query that shows the
 * results as images.
 * <p>
 * The Panel is just a mQueryImagesNorthPanel and a mQueryImagesPanel which
 * displays the images of the Students that meet the current search criteria.
 */
public class QueryResultsImagesPanel extends QueryResultsPanel {
	// --------------------------------------------------------------------------------
	// private QueryImagesNorthPanel mQueryImagesNorthPanel;
	// --------------------------------------------------------------------------------
	private QueryImagesNorthPanel mQueryImagesNorthPanel = null;

	public QueryImagesNorthPanel getQueryImagesNorthPanel() {
		return mQueryImagesNorthPanel;
	}
	
    // --------------------------------------------------------------------------------
	// private QueryImagesPanel mQueryImagesPanel;
	// --------------------------------------------------------------------------------
	private QueryImagesPanel mQueryImagesPanel = null;

	public QueryImagesPanel getQueryImagesPanel() {
		return mQueryImagesPanel;
	}

	// --------------------------------------------------------------------------------
	// private Query mQuery;
	// --------------------------------------------------------------------------------
	private Query mQuery = null;

	// --------------------------------------------------------------------------------
	// public QueryResultsImagesPanel(final Query pQuery)
	// --------------------------------------------------------------------------------
	public QueryResultsImagesPanel(final Query pQuery) {
		super(pQuery);
		// This class's own query field must be set before structure(), because doInit passes it to
		// the child panels and the base class field is private.
		mQuery = pQuery;

		structure();
	}

	/**
	 * The children are created here because makeLayout adds them, so this must run first.
	 */
	@Override protected void doInit() {
		mQueryImagesNorthPanel = new QueryImagesNorthPanel(mQuery);
		mQueryImagesPanel = new QueryImagesPanel(mQuery);
	}

	@Override protected void makeLayout() {
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTH);
		setInsets(new Insets(3, 3, 3, 3));

		// The north panel takes no spare height; the images grid takes all of it.
		setWeight(100, 0);
		addLast(mQueryImagesNorthPanel);

		setWeight(100, 100);
		addLast(mQueryImagesPanel);
	}

	@Override protected void createListeners() {
	}

	public void tagAll() {
		mQueryImagesPanel.tagAll();
	}

	public void untagAll() {
		mQueryImagesPanel.untagAll();
	}

	public void populateThis(final Student pStudent) {
		mQueryImagesNorthPanel.populateThis(pStudent);
	}

	@Override public void onQueryDataRefresh() {
		// Starts a new background load of the page at the images panel's current top-left index.
		mQueryImagesPanel.refresh();
		mQueryImagesNorthPanel.refresh();
	}

	@Override public void onHide() {
		// Stops the photo-loading thread so it does not keep filling a hidden panel.
		mQueryImagesPanel.stopPopulating();
	}

}
