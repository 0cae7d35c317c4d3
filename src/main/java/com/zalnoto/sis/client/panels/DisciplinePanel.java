/*
 * Shows a student's discipline data (incident count, status, last action and a free-text record),
 * with buttons to add an action and print a report. populateThis copies a Student into the fields
 * and populateStudent copies them back, so the two must stay in step field by field. setEditable
 * switches all four fields between viewing and editing together. The client passed in is used by
 * the button listeners for dialogs and for the current student.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.sis.client.TemplatePrinter;
import com.zalnoto.sis.client.dialogs.AddActionDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel for viewing discipline information.
 * 
 */
public class DisciplinePanel extends GBPanel implements StudentPopulatable
{
  private JTextField mNumIncidents;
  private JTextField mStatus;
  private JTextField mLastAction;
  private JTextArea mDisciplineRecord;

  private JButton mAddAction;
  private JButton mPrintReport;

  private SISClient mClient;

    /**
   * Standard constructor just sets the application for
   * later use and initializes the panel.
   */
  public DisciplinePanel(SISClient client)
  {
    mClient = client;
    structure();
  }

    /**
   * Initializes internal components like TextFields.
   */
  protected void doInit()
  {
    mNumIncidents = new JTextField(5);
    mStatus = new JTextField(10);
    mLastAction= new JTextField(10);
    mDisciplineRecord = new JTextArea(10, 30);

    mAddAction = new JButton("Add Action");
    mPrintReport = new JButton("Print Reports");

    // Sets an explicit Tab chain from incidents to status to last action to the record. The chain
    // does not depend on grid placement order, in which the record is added right after the
    // incident count.
    mNumIncidents.setNextFocusableComponent(mStatus);
    mStatus.setNextFocusableComponent(mLastAction);
    mLastAction.setNextFocusableComponent(mDisciplineRecord);
  }

    /**
   * Arranges the components on the panel.
   */
  protected void makeLayout()
  {
    setAnchor(GridBagConstraints.NORTH);
    setFill(GridBagConstraints.HORIZONTAL);
    setInsets(new Insets(3, 3, 3, 3));

    // The width and height arguments are read as columns and rows. The incident label spans
    // columns 0–1 with its field in column 2, and the record takes column 3 down four rows. Status
    // and last action each have a label in column 0 and a field across columns 1–2. The button box
    // spans columns 0–2 beside the record's last row.
    setWeight(0, 0);
    addNext(new JLabel("Number of Incidents:", SwingConstants.RIGHT), 2, 1);
    setWeight(100, 0);
    addNext(mNumIncidents);

    setWeight(100, 100);
    setFill(GridBagConstraints.BOTH);
    addLast(new JScrollPane(mDisciplineRecord), 1, 4);

    setWeight(0, 0);
    setFill(GridBagConstraints.HORIZONTAL);
    addNext(new JLabel("Status:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mStatus, 2, 1);
    setWeight(0, 0);
    addNext(new JLabel("Last Action:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mLastAction, 2, 1);
	
    // Glue before, between and after the two buttons spreads them evenly across the box.
    Box buttonBox = Box.createHorizontalBox();
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(mAddAction);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(mPrintReport);
    buttonBox.add(Box.createHorizontalGlue());

    setAnchor(GridBagConstraints.CENTER);
    setFill(GridBagConstraints.HORIZONTAL);
    addLast(buttonBox, 3, 1);
  }

  protected void createListeners()
  {
    mAddAction.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        new AddActionDialog(mClient).show();
      }
    });
	
    mPrintReport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The template path is relative to the working directory, under templates/reports.
        File f = new File("templates" + File.separator + "reports", "Discipline Report.tem");
        // Printing is attempted only when the template file exists; otherwise the user sees an
        // error dialog and nothing else happens.
        if (!f.exists()) {
          JOptionPane.showMessageDialog(mClient, "The Discipline Report is missing, please contact your photgrapher or studio for a replacement template.", "Error", JOptionPane.ERROR_MESSAGE);
         } else {
           TemplatePrinter tempPrint  =  new TemplatePrinter(mClient, null);
           // Prints for the client's current student object, not from the contents of this panel's
           // fields.
           tempPrint.printDisciplineReport(f.toString(), mClient.getCurrentStudent());
         }
       }
     });
  }

    /**
   * Populates the fields in the panel with data from a <code>Student</code>.
   * 
   * @param student The student to populate the information with.
   */
  public void populateThis(Student student)
  {
    // Fields are filled in the same order populateStudent reads them back, so a new discipline
    // value needs a line in both methods.
    mNumIncidents.setText(student.getNumIncidents());
    mStatus.setText(student.getStatus());
    mLastAction.setText(student.getLastAction());
    mDisciplineRecord.setText(student.getDisciplineRecord());
  }

  /**
   * Populates the <code>Student</code> object with the data in
   * the fields.
   * 
   * @param student The student to populates.
   */
  public void populateStudent(Student student)
    throws NotCheckedOutException
  {
    // A NotCheckedOutException from any setter stops the copy and propagates to the caller;
    // setters already called keep their new values.
    student.setNumIncidents(mNumIncidents.getText());
    student.setStatus(mStatus.getText());
    student.setLastAction(mLastAction.getText());
    student.setDisciplineRecord(mDisciplineRecord.getText());
  }

  /**
   * Set if the discipline information can be changed.
   * 
   * @param enable true to allow for editing.
   */
  public void setEditable(boolean enable)
  {
    mNumIncidents.setEditable(enable);
    mStatus.setEditable(enable);
    mLastAction.setEditable(enable);
    mDisciplineRecord.setEditable(enable);

    // The caret is reset to 0 so each field shows the start of its text after the mode change.
    mNumIncidents.setCaretPosition(0);
    mStatus.setCaretPosition(0);
    mLastAction.setCaretPosition(0);
    mDisciplineRecord.setCaretPosition(0);

    // An editable record gets a white background; a read-only one takes the panel's background and
    // blends into it.
    if (enable) {
      mDisciplineRecord.setBackground(Color.white);
    } else {
      mDisciplineRecord.setBackground(getBackground());
    }
  }
}
