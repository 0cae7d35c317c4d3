/*
 * Edits the display names of the student custom fields, one text field for each of the
 * Student.cNumCustomFields fields. doInit loads the current names from the general manager. OK
 * sends every field back as an array of that length, then refreshes the custom names on the
 * general student tab. Cancel only hides the dialog, and a failed save keeps it open with the
 * user's edits.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CustomNamesDialog extends GBDialog {

  private JTextField[] mCustomNames;
  private JButton mOkay;
  private JButton mCancel;
  SISClient mClient;

  public CustomNamesDialog(SISClient parent) {
    super(parent, "Custom Fields", true);
    mClient = parent;
    structure();
  }


  protected void doInit() {
    // Preallocated at the field count, so if the remote read fails every entry is null and each
    // JTextField starts empty.
    String[] customNames = new String[Student.cNumCustomFields];
    try {
      customNames = mClient.getSession().getGeneralManager().getCustomNames();
    }
    catch(RemoteException re) {
      re.printStackTrace();
      JOptionPane.showMessageDialog(mClient, "Unable to read the names of the custom fields.", "Custom Fields", JOptionPane.ERROR_MESSAGE);
    }
    mCustomNames = new JTextField[Student.cNumCustomFields];
    for (int i = 0; i < Student.cNumCustomFields; i++)
      mCustomNames[i] = new JTextField(customNames[i], 10);
    mOkay = new JButton("OK");
    mCancel = new JButton("Cancel");
  }

  protected void makeLayout() {
    setAnchor(GridBagConstraints.NORTH);
    setInsets(new Insets(3, 3, 3, 3));
    setFill(GridBagConstraints.BOTH);
    setWeight(0,100);
    for (int i = 0; i < Student.cNumCustomFields; i++) {
      // Each name takes a full row spanning two columns, so OK and Cancel sit side by side beneath
      // them.
      addLast(mCustomNames[i], 2, 1);
    }
    addNext(mOkay);
    addLast(mCancel);
    getRootPane().setDefaultButton(mOkay);
  }

  protected void createListeners() {
    mOkay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        String[] names = new String[Student.cNumCustomFields];
        for (int i = 0; i < Student.cNumCustomFields; i++) {
          names[i] = mCustomNames[i].getText();
        }
        try {
          mClient.getSession().getGeneralManager().setCustomNames(names);
          // This refresh runs only after setCustomNames returns without an exception.
          mClient.getStudentInfo().getTabs().getGeneral().refreshCustomNames();
        }
        catch(RemoteException re) {
          re.printStackTrace();
          JOptionPane.showMessageDialog(CustomNamesDialog.this, "Unable to save the names of the custom fields.", "Custom Fields", JOptionPane.ERROR_MESSAGE);
          // Returning here leaves the dialog visible, with the user's edits still in the fields.
          return;
        }
        // Hides the dialog rather than disposing of it.
        setVisible(false);
      }
    });
    mCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        setVisible(false);
      }
    });
  }
}
