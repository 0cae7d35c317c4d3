/*
 * Shows one student's ID, last and first name, teacher, grade and room as a row of read-only text
 * fields under matching labels. populateThis fills the fields from a Student, and nothing is
 * written back.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class QueryImagesNorthPanel extends GBPanel implements StudentPopulatable
{
	private JTextField mStudentID = null;
	private JTextField mStudentLastName = null;
	private JTextField mStudentFirstName = null;
	private JTextField mStudentTeacher = null;
	private JTextField mStudentGrade = null;
	private JTextField mStudentRoom = null;

	private Query mParentFrame = null;

	public QueryImagesNorthPanel(Query frame)
	{
		mParentFrame = frame;
		structure();
	}
	protected void doInit()
	{
		mStudentID = new JTextField();
		// All six fields are read-only, since populateStudent copies nothing back from them.
		mStudentID.setEditable(false);
		mStudentLastName = new JTextField();
		mStudentLastName.setEditable(false);
		mStudentFirstName = new JTextField();
		mStudentFirstName.setEditable(false);
		mStudentTeacher = new JTextField();
		mStudentTeacher.setEditable(false);
		mStudentGrade = new JTextField();
		mStudentGrade.setEditable(false);
		mStudentRoom =  new JTextField();
		mStudentRoom.setEditable(false);
	}
	protected void makeLayout()
	{
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(3,3,3,3));
		// The label row gets no vertical weight and the field row gets 100, so spare height goes
		// to the fields. Each column gets horizontal weight 25.
		setWeight(25,0);	addNext(new JLabel("ID"));
		addNext(new JLabel("Last"));
		addNext(new JLabel("First"));
		addNext(new JLabel("Teacher"));
		addNext(new JLabel("Grade"));
		addLast(new JLabel("Room"));
		setWeight(25,100);
		addNext(mStudentID);
		addNext(mStudentLastName);
		addNext(mStudentFirstName);
		addNext(mStudentTeacher);
		addNext(mStudentGrade);
		addLast(mStudentRoom);
	}
	protected void createListeners()
	{
	}
	public void refresh()
	{
	}
	public void populateThis(Student student)
	{
		// Every field is overwritten from the given Student's getters, so a null student throws a
		// NullPointerException here.
		mStudentID.setText(student.getId());
		mStudentLastName.setText(student.getLast());
		mStudentFirstName.setText(student.getFirst());
		mStudentTeacher.setText(student.getTeacher());
		mStudentGrade.setText(student.getGrade());
		mStudentRoom.setText(student.getRoom());
	}
	public void populateStudent(Student student) throws NotCheckedOutException
	{
	}
}
