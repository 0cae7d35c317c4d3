package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel for viewing and editing the students emergency information
 * such as mother, father, etc.  As well as medical information.
 * 
 */
public class EmergencyPanel extends GBPanel implements StudentPopulatable
{
  private JTextField mMother;
  private JTextField mMotherWorkPhone;
  private JTextField mFather;
  private JTextField mFatherWorkPhone;
  private JTextField mContact;
  private JTextField mHomePhone;
  private JTextField mEmergencyContact;
  private JTextField mEmergencyPhone;

  private JTextArea mMedical;

    /**
   * Initialize and layout a panel for Emergency data.
   * 
   * @see #doInit()
   */
  public EmergencyPanel()
  {
    structure();
  }

  /**
   * Initializes all internal data including creation of internal components.
   */
  protected void doInit()
  {
    mMother = new JTextField(10);
    mMotherWorkPhone = new JTextField(10);
    mFather = new JTextField(10);
    mFatherWorkPhone = new JTextField(10);
    mContact = new JTextField(10);
    mHomePhone = new JTextField(10);
    mEmergencyContact = new JTextField(10);
    mEmergencyPhone = new JTextField(10);

    mMedical= new JTextArea(5, 20);

    // The medical area is added between the mother's work phone and the father field. This link
    // makes Tab skip over it in that row.
    mMotherWorkPhone.setNextFocusableComponent(mFather);
    // Tab goes from the emergency phone into the medical area, so the medical area comes last.
    mEmergencyPhone.setNextFocusableComponent(mMedical);
  }

    /**
   * Makes the internal layout of the components on the panel.
   */
  protected void makeLayout()
  {
    setFill(GridBagConstraints.BOTH);
    setAnchor(GridBagConstraints.NORTH);
    setInsets(new Insets(3, 3, 3, 3));

    setWeight(0, 0);
    // This is the header row. The contact heading spans the label and field columns, and the
    // medication heading sits above the medical area.
    addNext(new JLabel("Contact Information"), 4, 1);
    addLast(new JLabel("Medication/Allergies"));
    addNext(new JLabel("Mother:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addNext(mMother);
	
    setWeight(0, 0);
    addNext(new JLabel("Work:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addNext(mMotherWorkPhone);
	
    setWeight(100, 100);
    // The medical area closes the Mother row and spans the rows below it, so the Father, Contact
    // and Emer rows fill in beside it. Moving this call reshapes the grid.
    addLast(new JScrollPane(mMedical), 1, 5);

    setWeight(0, 0);
    addNext(new JLabel("Father:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addNext(mFather);
	
    setWeight(0, 0);
    addNext(new JLabel("Work:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addLast(mFatherWorkPhone);

    setWeight(0, 0);
    addNext(new JLabel("Contact:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addNext(mContact);
	
    setWeight(0, 0);
    addNext(new JLabel("Home:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addLast(mHomePhone);

    setWeight(0, 0);
    addNext(new JLabel("Emer Contact:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addNext(mEmergencyContact);
	
    setWeight(0, 0);
    addNext(new JLabel("Emer Phone:", SwingConstants.RIGHT));
	
    setWeight(100, 0);
    addLast(mEmergencyPhone);
  }

  /**
   * No listeners are needed here, since this panel has no buttons or focus behaviour of its own.
   */
  protected void createListeners()
  {
  }

    /**
   * Populates the panel with student data.
   * 
   * @param student The student the populate the information with.
   */
  public void populateThis(Student student)
  {
    // Each field here mirrors a setter in populateStudent. The two methods must stay paired so
    // that a load and save keeps every value.
    mMother.setText(student.getMother());
    mMotherWorkPhone.setText(student.getMotherWorkPhone());
    mFather.setText(student.getFather());
    mFatherWorkPhone.setText(student.getFatherWorkPhone());
    mContact.setText(student.getContact());
    mHomePhone.setText(student.getHomePhone());
    mEmergencyContact.setText(student.getEmergencyContact());
    mEmergencyPhone.setText(student.getEmergencyPhone());
    mMedical.setText(student.getMedical());
  }

  /**
   * Populates the student with information from this panel.
   * 
   * @param student the student to populate.
   */
  public void populateStudent(Student student)
    throws NotCheckedOutException
  {
    student.setMother(mMother.getText());
    student.setMotherWorkPhone(mMotherWorkPhone.getText());
    student.setFather(mFather.getText());
    student.setFatherWorkPhone(mFatherWorkPhone.getText());
    student.setContact(mContact.getText());
    student.setHomePhone(mHomePhone.getText());
    student.setEmergencyContact(mEmergencyContact.getText());
    student.setEmergencyPhone(mEmergencyPhone.getText());
    student.setMedical(mMedical.getText());
  }

    /**
   * Set whether the text fields and text area can be altered by
   * the user or not.
   * 
   * @param enable true to be editable, false to not.
   */
  public void setEditable(boolean enable)
  {
    mMother.setEditable(enable);
    mMotherWorkPhone.setEditable(enable);
    mFather.setEditable(enable);
    mFatherWorkPhone.setEditable(enable);
    mContact.setEditable(enable);
    mHomePhone.setEditable(enable);
    mEmergencyContact.setEditable(enable);
    mEmergencyPhone.setEditable(enable);
    mMedical.setEditable(enable);

    // Carets go back to the start so that each field shows the beginning of its text after a mode
    // change.
    mMother.setCaretPosition(0);
    mMotherWorkPhone.setCaretPosition(0);
    mFather.setCaretPosition(0);
    mFatherWorkPhone.setCaretPosition(0);
    mContact.setCaretPosition(0);
    mHomePhone.setCaretPosition(0);
    mEmergencyContact.setCaretPosition(0);
    mEmergencyPhone.setCaretPosition(0);
    mMedical.setCaretPosition(0);

    // Only the medical area is recoloured: white while editable, and the panel's own background
    // while read-only.
    if (enable) {
      mMedical.setBackground(Color.white);
    } else {
      mMedical.setBackground(getBackground());
    }
  }
}
