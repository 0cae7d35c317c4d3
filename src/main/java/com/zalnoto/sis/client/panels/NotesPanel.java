/*
 * Shows a student's free-text notes in a scrolling text area that fills the panel. populateThis
 * copies them into the area and populateStudent copies them back.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NotesPanel extends GBPanel implements StudentPopulatable
{
	private JTextArea mNotes;

	public NotesPanel( )
	{
		super( );
		structure( );
	}

	protected void doInit( )
	{
		mNotes = new JTextArea( 1, 1 );
	}

	protected void makeLayout( )
	{
		setFill( GridBagConstraints.BOTH );
		setWeight( 100, 100 );
		setInsets( new Insets( 3, 3, 3, 3 ) );
		addLast( new JScrollPane( mNotes ) );
	}

	protected void createListeners( ) { }

	public void populateThis( Student a_student )
	{
		mNotes.setText( a_student.getNotes( ) );
	}

	public void populateStudent( Student a_student )
	throws NotCheckedOutException
	{
		a_student.setNotes( mNotes.getText( ) );
	}
	
	/**
	 * In read-only mode the text area takes the panel's background so the notes look inactive;
	 * editing restores a white background.
	 */
	public void setEditable( boolean a_editable )
	{
		mNotes.setEditable( a_editable );
		if( a_editable )
		{
			mNotes.setBackground( Color.white );
		}
		else
		{
			mNotes.setBackground( this.getBackground( ) );
		}
	}
}
