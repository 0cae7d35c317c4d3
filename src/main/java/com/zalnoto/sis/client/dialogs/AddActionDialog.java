/*
 * Lets the user pick one discipline action from a list held by the session, then prepends it,
 * dated, to the current student's discipline record and adds one to the incident count. show()
 * reloads the list, and OK stays enabled only while a value is selected. If the student was not
 * checked out, OK checks them out, edits the screen copy, checks it back in and refreshes the
 * client. Otherwise it edits the screen copy and makes that the current student, leaving the
 * checkout in place. Failures are only printed, and the dialog closes either way.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddActionDialog extends GBDialog {

  private JButton mOkay, mCancel;
  private JList mActionList;
  SISClient mClient;

  public AddActionDialog(SISClient parent) {
    super(parent, "Add Action", true);
    mClient = parent;
    structure();
  }


  protected void doInit() {
    mOkay = new JButton("OK");
    mCancel = new JButton("Cancel");
    mActionList = new JList();
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  protected void makeLayout() {
    setFill(GridBagConstraints.BOTH);
    setInsets(new Insets(3, 3, 3, 3));
    setAnchor(GridBagConstraints.NORTHEAST);
    setWeight(100, 100);
    // The list spans three columns on the first row, and OK and Cancel share the row below.
    addLast(new JScrollPane(mActionList), 3, 1);
    addNext(mOkay);
    addNext(mCancel);
  }

  /**
   * Defines some behavior for several of the objects.
   */
  protected void createListeners() {
    // ok button listener
    mOkay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Records whether this handler did the checkout, so it knows to check the student back in
        // at the end.
        boolean autoCheckout = false;
        try {
          Session s = mClient.getSession();
          Student currentStudent = mClient.getCurrentStudent();
          Object studentID = currentStudent.getIdentity();
          Object sessionID = s.getIdentity();
          Student currentScreenStudent;

          // check to see if student checked out
          if (!currentStudent.isCheckedOut()) {
            autoCheckout = true;
            // checkout student
            mClient.getSession().getStudentManager().checkout(studentID, sessionID);
            currentScreenStudent = mClient.getScreenStudent();
            currentScreenStudent.setCheckedOut(true);
          }
          else {
            // get screen student
            currentScreenStudent = mClient.getScreenStudent();
            currentScreenStudent.setCheckedOut(true);
          }

          // current date
          String date =  DateFormat.getDateInstance(DateFormat.SHORT).
              format(Calendar.getInstance().getTime());

          // get current action
          String val = (String)mActionList.getSelectedValue();

          String old = currentScreenStudent.getDisciplineRecord();

          String extra = date + " - " + val;

          // New entries go on top. For example, the action "Detention" over an old record "x"
          // gives "<date> - Detention", a newline, then "x".
          currentScreenStudent.setDisciplineRecord(extra + '\n' + old);

          if (currentScreenStudent.getNumIncidents() == "")
            currentScreenStudent.setNumIncidents("0");

          // make sure data is numeric
          try {
            // A count of "2" becomes "3"; text that does not parse as an integer restarts the
            // count at "1".
            currentScreenStudent.setNumIncidents(Integer.toString(Integer.parseInt(currentScreenStudent.getNumIncidents()) + 1, 10));
          } catch (NumberFormatException nfe) {
            currentScreenStudent.setNumIncidents("1");
          }

          // Only an automatic checkout is checked back in here. A student who was already checked
          // out stays checked out and just gets the edited copy set as current.
          if (autoCheckout) {
            s.getStudentManager().checkin(currentScreenStudent, sessionID);
            mClient.refreshCurrentStudent();
          }
          else {
            mClient.setCurrentStudent(currentScreenStudent);
          }
        }
        catch(AlreadyCheckedOutException aex1) {
          System.out.println("Student is already checked out");
        }
        catch(DoesNotExistException dnex) {
          System.out.println("Student does not exist");
        }
        catch(NotCheckedOutException nex1) {
          System.out.println("Student not checked out");
        }
        catch(RemoteException re) {
          re.printStackTrace();
        }

        // Runs after success and after every caught exception alike.
        dispose();
      }
    });

    // cancel button listener
    mCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dispose();
      }
    });
    mActionList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent lse) {
        refreshButtons();
      }
    });

  }

  /**
   * Shows the dialog.
   */
  public void show() {
    // Reloads the actions and resets OK before every showing, then centres the dialog on the
    // client.
    refreshActionList();
    refreshButtons();
    setLocationRelativeTo(mClient);

    super.show();
  }

  private void refreshActionList() {
    try {
      // On a RemoteException the list keeps its previous contents, and pack() sizes the dialog to
      // it either way.
      mActionList.setListData(mClient.getSession().getGeneralManager().getDisciplineActions());
    }
    catch(RemoteException re) {
      re.printStackTrace();
    }
    pack();
  }

  private void refreshButtons() {
    if (mActionList.getSelectedValue() != null)
      mOkay.setEnabled(true);
    else
      mOkay.setEnabled(false);
  }



}
