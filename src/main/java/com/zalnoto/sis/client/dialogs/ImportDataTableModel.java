/*
 * Supplies a read-only Swing table model over the rows of a delimited file that DelimitedFile
 * parses. The number of columns is fixed by the Field array, and the number of rows is the number
 * of parsed rows, or zero before any load. load replaces the rows and notifies listeners.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.io.DelimitedFile;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.client.SISClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ImportDataTableModel extends AbstractTableModel {
	private Vector mFileData = null;
	public Vector getFileData() {
		return mFileData;
	}
	
	private SISClient mClient = null;
	private Field[] mFields = null;
	public ImportDataTableModel(SISClient client, Field[] fields) {
		mClient = client;
		mFields = fields;
	}

	public int getRowCount() {
		if(mFileData == null)
			return 0;
		return mFileData.size();
	}

	public int getColumnCount() {
		return mFields.length;
	}
	
	/**
	 * Rows are allowed to be ragged: a cell beyond a row's length is null, and values beyond the
	 * field count are never shown.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(mFileData == null)
			return null;
		
		if(rowIndex < mFileData.size()) {
			Vector row = (Vector)(mFileData.get(rowIndex));
			if(columnIndex < row.size()) {
				return row.get(columnIndex);
			}
		}
		return null;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * If opening or reading the file fails, the stack trace is printed, the previous rows are kept
	 * and no change event fires.
	 */
	public void load(String filepath, char separator) {
		try {
			DelimitedFile df = new DelimitedFile();
			df.open(filepath, separator);
			
			mFileData = df.getRows();
			fireTableDataChanged();
		}
		catch(FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * No change event is fired here; getRowCount reports 0 from the next call on.
	 */
	public void clear() {
		mFileData = null;
	}
}
