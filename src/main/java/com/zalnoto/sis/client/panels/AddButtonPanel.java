/*
 * Holds the Add and Cancel buttons shown while a new student is being entered, and switches the
 * client window into and out of that mode. setAddMode swaps this panel with the main bar, turns
 * editing of the student info on or off, and makes Add the Enter-key default button. Add sends the
 * on-screen student to the session's student manager; on success it selects the new record and
 * leaves add mode. Cancel leaves add mode and reloads the current student. A failed add keeps the
 * window in add mode.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.ClientThread;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * A small button panel which contains the Add Mode buttons.  Typically
 * the panel should be hidden and only shown during a cooresponding Add
 * mode.  setAddMode() will perform the hiding and showing.
 * 
 * @see #setAddMode(boolean)
 * @see EditButtonPanel
 */
public class AddButtonPanel extends GBPanel
{
  private JButton mAdd;
  private JButton mCancel;
  /**
   * Client window whose bars, student info and session the mode switch and both button actions
   * drive.
   */
  private SISClient mClient;

    /**
   * Create a new list of Add Mode buttons.
   */
  public AddButtonPanel(SISClient client)
  {
    mClient = client;
    structure();
  }



    /**
   * Does the creation of internal components.
   */
  protected void doInit()
  {
    mAdd = new JButton("Add");
    mCancel = new JButton("Cancel");
  }



    /**
   * Does the internal layout of the panel.
   */
  protected void makeLayout()
  {
    setFill(GridBagConstraints.NONE);
    setInsets(new Insets(2, 3, 2, 3));
    setAnchor(GridBagConstraints.EAST);

    // Add gets all the spare width, and with fill NONE and an east anchor it is pushed right, so
    // both buttons sit together at the right edge.
    setWeight(100, 0);
    addNext(mAdd);
    setWeight(0, 0);
    addLast(mCancel);
  }



  protected void createListeners()
  {
    mAdd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Add calls runUI directly, while Cancel goes through start().
        new AddThread(mClient).runUI();
      }
    });

    mCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new CancelThread(mClient).start();
      }
    });
  }

    /**
   * Alter the current display to use Add Mode.
   */
  public void setAddMode(boolean enable)
  {
    // While add mode is on, Enter triggers Add; passing null removes the default button when the
    // mode ends.
    mClient.getRootPane().setDefaultButton((enable) ? mAdd : null);
    mClient.getMainBar().setEnabled(!enable);
    setVisible(enable);
    mClient.getMainBar().setVisible(!enable);
    mClient.getStudentInfo().setEditable(enable);
    if (enable) {
      // The usage hint is written into the picture area only on entry; this method does not
      // restore that area on exit.
      mClient.getStudentInfo().getPic().setText("Use the Add feature to add non-existent students to the current student database.");
    }
    // Resizes the window to fit, because the visible bars have changed.
    mClient.pack();
  }

  private class CancelThread extends ClientThread
  {
    public CancelThread(SISClient client)
    {
      super(client);
    }

    public void runUI()
    {
      // Leaving add mode first makes the fields read-only again before the current student is
      // reloaded into them.
      getClient().getAddBar().setAddMode(false);
      getClient().refreshCurrentStudent();
    }
  }

  private class AddThread extends ClientThread
  {
    public AddThread(SISClient client)
    {
      super(client);
    }

    public void runUI()
    {
      Student screenStudent = getClient().getScreenStudent();
      Session session = getClient().getSession();
      System.out.println("ADD DONE, finishing...");
      // Scroll handling on the main bar is suppressed for the whole add; the success path and both
      // caught failures turn it back on.
      getClient().getMainBar().setIgnoreScroll(true);
      try {
        // The manager returns the new record's identity. After the list is refreshed, that
        // identity moves the iterator onto the added student.
        Object ident = session.getStudentManager().add(screenStudent, session.getIdentity());
        getClient().refreshStudentList();
        getClient().getStudentIterator().seek(ident);
        getClient().refreshCurrentStudent();
      } catch (RemoteException re) {
        re.printStackTrace();
        JOptionPane.showMessageDialog(getClient(), "The student could not be added: " + re.getMessage(), "Add", JOptionPane.ERROR_MESSAGE);
        getClient().getMainBar().setIgnoreScroll(false);
        return;
      } catch (AlreadyExistsException aee) {
        aee.printStackTrace();
        JOptionPane.showMessageDialog(getClient(), "This student already exists, so it was not added.", "Add", JOptionPane.ERROR_MESSAGE);
        getClient().getMainBar().setIgnoreScroll(false);
        return;
      }

      // On success, add mode ends only after the list and the current student have been refreshed.
      getClient().getAddBar().setAddMode(false);
      getClient().getMainBar().setIgnoreScroll(false);
    }
  }
}
