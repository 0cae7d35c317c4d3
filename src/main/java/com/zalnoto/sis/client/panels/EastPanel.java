/*
 * Shows and edits a student's general details (gender, birth date, period, room, teacher, grade,
 * track and graduation) beside a logo image. populateThis and populateStudent copy the eight
 * values between a Student and the text fields in the same order. setEditable switches all eight
 * fields together. createListeners makes each field select its whole text when it gains focus
 * while editable.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * An East panel for the student information that contains
 * fields such as gender, date of birth, room, etc.
 */

  public class EastPanel extends GBPanel implements StudentPopulatable
{
  private JTextField mGender;
  private JTextField mDob;
  private JTextField mPeriod;
  private JTextField mRoom;
  private JTextField mTeacher;
  private JTextField mGrade;
  private JTextField mTrack;
  private JTextField mGradDate;
  private JLabel mSISLogo;

  /**
   * Create and layout the panel.
   */
  public EastPanel(SISClient client)
  {
    structure();
  }

  protected void doInit()
  {
    mGender = new JTextField(2);
    mDob = new JTextField(9);
    mPeriod = new JTextField(5);
    mRoom = new JTextField(5);
    mTeacher = new JTextField(11);
    mGrade = new JTextField(4);
    mTrack = new JTextField(6);
    mGradDate= new JTextField(4);
    // The logo image path is relative to the working directory.
    mSISLogo = new JLabel(new ImageIcon("support" + File.separator + "mslogo.jpg"));
  }

  protected void makeLayout()
  {
    setFill(GridBagConstraints.HORIZONTAL);
    setAnchor(GridBagConstraints.NORTH);
    setInsets(new Insets(3, 3, 3, 3));

    // The width and height arguments are read as columns and rows. Gender's label and field take
    // columns 0–1, and the logo spans columns 2–3 down four rows. DOB, Period and Room each get a
    // row of label plus field beside the logo. Teacher with grade, then track with graduate, fill
    // the rows below.
    setWeight(0, 0);
    addNext(new JLabel("Gender:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addNext(mGender);

    setFill(GridBagConstraints.BOTH);
    setWeight(100, 100);
    addLast(mSISLogo, 2, 4);

    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(0, 0);
    addNext(new JLabel("DOB:", SwingConstants.RIGHT));
    setWeight(100, 0);
	
    addLast(mDob);
    setWeight(0, 0);
    addNext(new JLabel("Period:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mPeriod);
    setWeight(0, 0);
    addNext(new JLabel("Room:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mRoom);
    setWeight(0, 0);
    addNext(new JLabel("Teacher:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addNext(mTeacher);
    setWeight(0, 0);
    addNext(new JLabel("Grade:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mGrade);
    setWeight(0, 0);
    addNext(new JLabel("Track:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addNext(mTrack);
    setWeight(0, 0);
    addNext(new JLabel("Graduate:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mGradDate);
  }


  protected void createListeners()
  {
    // All eight fields get the same focus behaviour; a field left out of this array would not
    // select its text on focus.
    JTextField[] fields = new JTextField[] {
      mGender,
      mDob,
      mPeriod,
      mRoom,
      mTeacher,
      mGrade,
      mTrack,
      mGradDate
    };

    for (int i = 0; i < fields.length; i++) {
      // The final local copy gives each anonymous listener its own field reference.
      final JTextField field = fields[i];
      field.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          // Text is selected only while the field is editable, so typing replaces the old value;
          // read-only fields keep normal caret behaviour.
          if (field.isEditable()) field.selectAll();
        }
      });
    }
  }

  public void populateThis(Student student)
  {
    // Fields are filled in the same order populateStudent reads them back, so a new field needs a
    // line in both methods.
    mGender.setText(student.getGender());
    mDob.setText(student.getDob());
    mPeriod.setText(student.getPeriod());
    mRoom.setText(student.getRoom());
    mTeacher.setText(student.getTeacher());
    mGrade.setText(student.getGrade());
    mTrack.setText(student.getTrack());
    mGradDate.setText(student.getGradDate());
  }

  public void populateStudent(Student student)
    throws NotCheckedOutException
  {
    // A NotCheckedOutException from any setter propagates to the caller; values set before it stay
    // set.
    student.setGender(mGender.getText());
    student.setDob(mDob.getText());
    student.setPeriod(mPeriod.getText());
    student.setRoom(mRoom.getText());
    student.setTeacher(mTeacher.getText());
    student.setGrade(mGrade.getText());
    student.setTrack(mTrack.getText());
    student.setGradDate(mGradDate.getText());
  }

  public void setEditable(boolean enable)
  {
    mRoom.setCaretPosition(0);
    mGender.setEditable(enable);
    mDob.setEditable(enable);
    mPeriod.setEditable(enable);
    mRoom.setEditable(enable);
    mTeacher.setEditable(enable);
    mGrade.setEditable(enable);
    mTrack.setEditable(enable);
    mGradDate.setEditable(enable);

    // Resetting the carets leaves each field showing the start of its text after the mode change.
    mGender.setCaretPosition(0);
    mDob.setCaretPosition(0);
    mPeriod.setCaretPosition(0);
    mRoom.setCaretPosition(0);
    mTeacher.setCaretPosition(0);
    mGrade.setCaretPosition(0);
    mTrack.setCaretPosition(0);
    mGradDate.setCaretPosition(0);
  }
}
