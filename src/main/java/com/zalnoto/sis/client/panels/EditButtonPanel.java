/*
 * Holds the Save and Cancel buttons shown while an existing student is edited, and switches the
 * window into and out of edit mode. setEditMode swaps this panel with the main bar, turns editing
 * of the student info on or off, and makes Save the Enter-key default button. Save checks the
 * on-screen student in through the session's student manager and then clears the client's student
 * cache. Cancel undoes the checkout and reloads the stored copy. A failed save returns the window
 * to edit mode, while a failed cancel is only printed.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.ClientThread;
import com.zalnoto.sis.client.Manager;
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
 * A small button panel which contains the Edit Mode buttons.  Typically
 * the panel should be hidden and only shown during a cooresponding Edit
 * mode.  setEditMode() will perform the hiding and showing.
 * 
 * @see #setEditMode(boolean)
 * @see AddButtonPanel
 */
public class EditButtonPanel extends GBPanel
{
  private JButton mSave;
  private JButton mUndo;

  private SISClient mClient;

    /**
   * Create a new list of Edit Mode buttons.
   */
  public EditButtonPanel(SISClient client)
  {
    mClient = client;
    structure();
  }

  /**
   * Does the creation of internal components.
   */
  protected void doInit()
  {
    mSave = new JButton("Save");
    mUndo = new JButton("Cancel");
  }

    /**
   * Does the internal layout of the panel.
   */
  protected void makeLayout()
  {
    setFill(GridBagConstraints.NONE);
    setInsets(new Insets(2, 3, 2, 3));
    setAnchor(GridBagConstraints.EAST);

    // Save takes all the spare width, and with fill NONE and an east anchor it sits beside Cancel
    // at the right edge.
    setWeight(100, 0);
    addNext(mSave);
    setWeight(0, 0);
    addLast(mUndo);
  }

  protected void createListeners()
  {
    mSave.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new SaveThread(mClient).start();
      }
    });

    mUndo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new UndoThread(mClient).start();
      }
    });
  }

    /**
   * Alter the current display to use Edit Mode.
   */
  public void setEditMode(boolean enable)
  {
    // While edit mode is on, Enter triggers Save; passing null removes the default button when the
    // mode ends.
    mClient.getRootPane().setDefaultButton((enable) ? mSave : null);
    mClient.getMainBar().setEnabled(!enable);
    setVisible(enable);
    mClient.getMainBar().setVisible(!enable);
    mClient.getStudentInfo().setEditable(enable);
    // Repacks the window because the visible bars have changed.
    mClient.pack();
  }

  public void cancelEdit()
  {
    // Edit mode is left before the server calls, so the window is read-only even if those calls
    // fail.
    mClient.getEditBar().setEditMode(false);

    Student currentStudent = mClient.getCurrentStudent();
    Session session = mClient.getSession();
    Object identity= session.getIdentity();
    Manager studentManager = session.getStudentManager();
    try {
      // Both calls pass the student's identity with the session identity. If undoCheckout throws,
      // get is skipped and the current student is not replaced.
      studentManager.undoCheckout(currentStudent.getIdentity(), identity);
      mClient.setCurrentStudent((Student)studentManager.get(currentStudent.getIdentity(), identity));
    } catch (NotCheckedOutException ne) {
      ne.printStackTrace();
    } catch (DoesNotExistException de) {
      de.printStackTrace();
    } catch (RemoteException re) {
      re.printStackTrace();
    }
  }

  private class UndoThread extends ClientThread
  {
    public UndoThread(SISClient client)
    {
      super(client);
    }

    public void runUI()
    {
      cancelEdit();
    }
  }

  private class SaveThread extends ClientThread
  {
    public SaveThread(SISClient client)
    {
      super(client);
    }

    public void runUI()
    {
      // Edit mode is left first; each failure branch below turns it back on so the save can be
      // tried again.
      getClient().getEditBar().setEditMode(false);
      Student screenStudent = getClient().getScreenStudent();
      Session session = getClient().getSession();
      Object identity = session.getIdentity();

      try {
        // Sends the student built from the screen fields, together with the session identity, to
        // be checked in.
        session.getStudentManager().checkin(screenStudent, identity);
      } catch (NotCheckedOutException ne) {
        ne.printStackTrace();
        JOptionPane.showMessageDialog(getClient(), "The student is not checked out for editing, so the changes were not saved.", "Save", JOptionPane.ERROR_MESSAGE);
        getClient().getEditBar().setEditMode(true);
        return;
      } catch (DoesNotExistException de) {
        de.printStackTrace();
        JOptionPane.showMessageDialog(getClient(), "The student no longer exists, so the changes were not saved.", "Save", JOptionPane.ERROR_MESSAGE);
        getClient().getEditBar().setEditMode(true);
        return;
      } catch (RemoteException re) {
        re.printStackTrace();
        JOptionPane.showMessageDialog(getClient(), "The changes could not be saved: " + re.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
        getClient().getEditBar().setEditMode(true);
        return;
      }

      // Reached only after a successful check-in. Clearing the cache and refreshing the main bar's
      // cache drops the copies loaded before the save.
      getClient().getStudentCache().clear();
      getClient().getMainBar().refreshCache();
    }
  }
}
