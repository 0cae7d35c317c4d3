/*
 * Presents a LinkedList as a Swing ListModel. Size and elements are read from the list passed in,
 * without copying it. The listener methods do nothing, so changes to the list send no events.
 */
package com.zalnoto.sis.client.panels;

import java.util.LinkedList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class SCListModel implements ListModel {
	private LinkedList mLinkedList = null;
	
	public SCListModel(final LinkedList pStudents) {
		mLinkedList = pStudents;
	}

	public void addListDataListener(final ListDataListener l) {
	}

	public int getSize() {
		return mLinkedList.size();
	}

	public Object getElementAt(int index) {
		return mLinkedList.get(index);
	}

	public void removeListDataListener(final ListDataListener l) {
	}

}
