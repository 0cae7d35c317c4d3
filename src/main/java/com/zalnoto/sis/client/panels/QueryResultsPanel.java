package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

/**
 * QueryResultsPanel provides an abstract Panel for showing the results of the
 * Client.Query.
 * <p>
 * The Panel also needs to define the interface for what to do for the
 * Client.Query in these special handling cases:
 * 
 * <ul>
 * <li>tagAll() - handle a "Tag All" request
 * <li>untagAll() - handle an "Untag All" request
 * <li>populateStudent() - a Student is being populated
 * <li>onQueryDataRefresh() - the Client.Query data has been refreshed
 * <li>onHide() - this panel is being hidden - give it a chance to stop all
 * threaded activity
 * </ul>
 */
public abstract class QueryResultsPanel extends GBPanel implements StudentPopulatable {
	// --------------------------------------------------------------------------------
	// Query mQuery
	// --------------------------------------------------------------------------------
	private Query mQuery = null;

	// --------------------------------------------------------------------------------
	// public QueryResultsPanel(final Query pQuery)
	// --------------------------------------------------------------------------------
	/**
	 * Constructor to build the Panel to interface to the Client.Query.
	 * 
	 * @param pQuery the Client.Query whose results this Panel shows.
	 */
	public QueryResultsPanel(final Query pQuery) {
		// This field is private, so subclasses keep their own reference to the same query.
		mQuery = pQuery;
	}

	/**
	 * Handle "Tag All" being called.
	 */
	public abstract void tagAll();

	/**
	 * Handle "Untag All" being called.
	 */
	public abstract void untagAll();

	/**
	 * Does nothing at this level of implementation.
	 */
	public void populateStudent(final Student pStudent) throws NotCheckedOutException {
	}

	/**
	 * Handle a data refresh of the Client.Query.
	 */
	public abstract void onQueryDataRefresh();

	/**
	 * Handle an onHide event to the QueryResultsPanel.
	 */
	public abstract void onHide();

}
