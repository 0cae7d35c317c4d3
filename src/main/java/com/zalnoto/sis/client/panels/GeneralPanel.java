/*
 * Swing panel that shows a student's custom fields and a fixed-size classes table, and copies data
 * between them and a Student. populateThis fills the widgets from a Student, populateStudent
 * writes the widget values back, and setEditable locks or unlocks both. makeLayout fills the
 * arrays that doInit allocates and adds the table that doInit builds, so doInit must run before
 * it. makeLayout then loads the label text from the server through mClient.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class GeneralPanel extends GBPanel implements StudentPopulatable
{
	//configurable user fields
	private JLabel[] 		mCustomNames;
	private JTextField[]	mCustomFields;
	
	/**
	 * Holds one row per class and four columns, in the order Room, Period, Teacher, Subject, which
	 * both populate methods rely on by index.
	 */
	private JTable			mClasses;
	/**
	 * Read on every isCellEditable call of the table, so changing it takes effect without
	 * rebuilding the table.
	 */
	private boolean 		mEditable;
	private SISClient		mClient;

	/**
	 * @return true if classes are editable
	 */
	public boolean getEditable() {
		return mEditable;
	}

	/**
	 * Sets the editability of the classes table (it's already done for you with
	 * setEditable, this is available as a convinience.)
	 */
	public void setClassesEditable(boolean editable)	{
		mEditable = editable;
		// A white background marks the table as editable, and the panel's own background marks it
		// as read-only.
		if (editable)
			mClasses.setBackground(Color.white);
		else
			mClasses.setBackground(getBackground());
	}

	/**
	 * @param client is used to retrive custom field names
	 */
	public GeneralPanel(SISClient client)	{
		mClient = client;
		structure();
	}

	protected void doInit()	{
		mCustomNames 	= new JLabel[Student.cNumCustomFields];
		mCustomFields	= new JTextField[Student.cNumCustomFields];
		// Each cell starts as an empty string, so populateStudent casts "" rather than null if it
		// runs before populateThis.
		String[][] data	= new String[Student.cNumClasses][4];
		
		for (int i = 0; i  < Student.cNumClasses; ++i)
			for (int j = 0; j < 4; ++j)
				data[i][j] = "";

		String[] columnNames 	= { "Room", "Period", "Teacher", "Subject" };
		mClasses = new JTable(data, columnNames)	{
			public boolean isCellEditable(int row, int column)	{
				return mEditable;
			}
		};
		mClasses.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		mClasses.getTableHeader().setReorderingAllowed(false);
		mClasses.setColumnSelectionAllowed(false);
		mClasses.setRowSelectionAllowed(false);
		// The height of 10 is small, but the BOTH fill and vertical weight in makeLayout let the
		// table grow into the available space.
		mClasses.setPreferredScrollableViewportSize(new Dimension (304, 10));
	}

	protected void makeLayout()	{
		setAnchor(GridBagConstraints.NORTH);
		setInsets(new Insets(3, 3, 3, 3));
		
		setFill(GridBagConstraints.BOTH);
		setWeight(0, 100);
		addNext(new JScrollPane(mClasses), 1, Student.cNumCustomFields);
		
		setFill(GridBagConstraints.HORIZONTAL);

		for (int i = 0; i < Student.cNumCustomFields; ++i)	{
			setWeight(0, 0);
			// This numbered text is temporary, because refreshCustomNames replaces it at the end
			// of this method.
			mCustomNames[i]		= new JLabel("Custom " + (i + 1) + ":");
			mCustomFields[i]	= new JTextField(10);
			
			addNext(mCustomNames[i]);
			setWeight(100, 0);
			addLast(mCustomFields[i]);
			right();
		}
		
		refreshCustomNames();
	}
	
	/*
	 * @see com.zalnoto.util.panels.GBPanel#createListeners()
	 */
	protected void createListeners() {
		// no listeners
	}


	/* (non-Javadoc)
	 * @see com.zalnoto.sis.client.StudentPopulatable#populateThis(com.zalnoto.sis.Student)
	 */
	public void populateThis(Student s) {
		for (int i = 0; i < Student.cNumCustomFields; ++i)
			mCustomFields[i].setText(s.getCustomField(i));
		
		Student.StudentClass[] sc = s.getClasses();
		TableModel tm = mClasses.getModel();
		// Needs getClasses to return at least cNumClasses entries, or indexing sc throws.
		for (int i = 0; i < Student.cNumClasses; ++i)	{
			tm.setValueAt(sc[i].getRoom(), i, 0);
			tm.setValueAt(sc[i].getPeriod(), i, 1);
			tm.setValueAt(sc[i].getTeacher(), i, 2);
			tm.setValueAt(sc[i].getSubject(), i, 3);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoto.sis.client.StudentPopulatable#populateStudent(com.zalnoto.sis.Student)
	 */
	public void populateStudent(Student s) throws NotCheckedOutException {
		//custom fields
		for (int i = 0; i < Student.cNumCustomFields; ++i)
			s.setCustomField(i, mCustomFields[i].getText());
		
		//class data
		Student.StudentClass[] scs = new Student.StudentClass[Student.cNumClasses];
		TableModel m = mClasses.getModel();
		// Each cell is cast to String, which holds for the initial strings and the text-editor
		// values but depends on the getters used in populateThis.
		for (int row = 0; row < Student.cNumClasses; ++row)
			scs[row] = new Student.StudentClass((String)m.getValueAt(row, 0),
												(String)m.getValueAt(row, 1), 
												(String)m.getValueAt(row, 2),
												(String)m.getValueAt(row, 3));
												
		s.setClasses(scs);
	}

	/* (non-Javadoc)
	 * @see com.zalnoto.sis.client.StudentPopulatable#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		//custom fields
		for (int i = 0; i < Student.cNumCustomFields; ++i)	{
			mCustomFields[i].setEditable(editable);
			// Moves the caret to the start so long values show their beginning once locked.
			mCustomFields[i].setCaretPosition(0);
		}
		
		//class table
		setClassesEditable(editable);
		
		// Stopping an active edit commits the typed value to the model, so a half-finished cell is
		// not stranded in the editor after locking.
		if (!editable)	{
			CellEditor ce = mClasses.getCellEditor();
			if (ce != null)
				ce.stopCellEditing();
		}
	}

	/**
	 * Reloads the custom field labels from the server.
	 */
	public void refreshCustomNames()	{
		try	{
			// Needs at least cNumCustomFields names. On a RemoteException, the labels keep their
			// previous text and only a stack trace is printed.
			String[] names = mClient.getSession().getGeneralManager().getCustomNames();
			
			for (int i = 0; i < Student.cNumCustomFields; ++i)
				mCustomNames[i].setText(names[i] + ":");
		}
		catch (RemoteException e)	{e.printStackTrace();}
	}
}
