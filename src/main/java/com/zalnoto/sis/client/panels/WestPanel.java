/*
 * Swing panel holding a student's name, ID and address fields, copied to and from a Student
 * through the StudentPopulatable methods. doInit builds the fields and reads the server's postal
 * setting, makeLayout places them in label/field rows, and createListeners attaches focus
 * handlers. makeLayout and createListeners both read the fields doInit creates, so doInit has to
 * run before them. setEditable switches every field between view and edit mode, and setUsePostal
 * relabels the zip row while the panel is live.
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
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WestPanel
  extends GBPanel
  implements StudentPopulatable
{
  private JTextField mFirst;
  private JTextField mMiddle;
  private JTextField mLast;
  private JTextField mId;
  private JTextField mAddress1;
  private JTextField mAddress2;
  private JTextField mCity;
  private JTextField mState;
  private JTextField mZip;
  private JLabel mZipLabel;
  private SISClient mClient;
  /**
   * Chooses the zip row's label: true shows "Postal:", false shows "Zip:". It stays false if the
   * server call in doInit fails.
   */
  private boolean mUsePostal;

  public boolean usePostal() { return mUsePostal; }
  public void setUsePostal(boolean use)
  {
    mUsePostal = use;
    refreshZip();
  }

  public WestPanel(SISClient client)
  {
    mClient = client;

    structure();
  }

  protected void doInit()
  {
    try {
      // Asks the remote session for the postal preference; a RemoteException is only printed,
      // leaving the label as "Zip:".
      mUsePostal = mClient.getSession().getGeneralManager().usePostal();
    }
    catch (RemoteException e) { e.printStackTrace(); }

    mFirst = new JTextField(10);
    mMiddle = new JTextField(2);
    mLast = new JTextField(12);
    mId = new JTextField(12);
    mAddress1 = new JTextField(12);
    mAddress2 = new JTextField(12);
    mCity = new JTextField(10);
    mState = new JTextField(2);
    mZip = new JTextField(12);
    mZipLabel = new JLabel("Zip:", SwingConstants.RIGHT);
    // Comes last because refreshZip writes to mZipLabel, which is created on the line above.
    refreshZip();
  }
  protected void makeLayout()
  {
    setFill(GridBagConstraints.HORIZONTAL);
    setAnchor(GridBagConstraints.NORTH);
    setInsets(new Insets(3,3,3,3));

    setWeight(100, 0);
    setWeight(0, 0);

    // Each row is a right-aligned label at weight 0 followed by weight-100 fields that take the
    // spare width. Rows with one field pass 2, 1 so that field covers the same cells as the two
    // fields in the First/MI and City/State rows.
    addNext(new JLabel("First/MI:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addNext(mFirst);
    setWeight(0, 0);
    addLast(mMiddle);

    setWeight(0, 0);
    addNext(new JLabel("Last:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mLast, 2, 1);

    setWeight(0, 0);
    addNext(new JLabel("ID:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mId, 2, 1);

    setWeight(0, 0);
    addNext(new JLabel("Address:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mAddress1, 2, 1);

    setWeight(0, 0);
    addNext(new JLabel("Address 2:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addLast(mAddress2, 2, 1);

    setWeight(0, 0);
    addNext(new JLabel("City/State:", SwingConstants.RIGHT));
    setWeight(100, 0);
    addNext(mCity);
    setWeight(0, 0);
    addLast(mState);

    setWeight(0, 0);
    addNext(mZipLabel);
    setWeight(100, 0);
    addLast(mZip, 2, 1);
  }

  protected void createListeners()
  {
    JTextField[] fields = {mFirst, mMiddle, mLast, mId, mAddress1, mAddress2, mCity, mState, mZip};
    for (int i = 0; i < fields.length; i++)
    {
      // Copied to a final local so the anonymous listener captures the field of this iteration.
      final JTextField field = fields[i];
      field.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          // Read-only fields keep their text unselected, so select-all on focus happens only in
          // edit mode.
          if (field.isEditable())
            field.selectAll();
        }
      });
    }
  }

  public void populateThis(Student s)
  {
    mFirst.setText(s.getFirst());
    mMiddle.setText(s.getMiddle());
    mLast.setText(s.getLast());
    mId.setText(s.getId());
    mAddress1.setText(s.getAddress1());
    mAddress2.setText(s.getAddress2());
    mCity.setText(s.getCity());
    mState.setText(s.getState());
    mZip.setText(s.getZip());
  }
  /**
   * Copies every field into s in declaration order; if a setter throws NotCheckedOutException, the
   * fields already set stay changed.
   */
  public void populateStudent(Student s)
    throws NotCheckedOutException
  {
    s.setFirst(mFirst.getText());
    s.setMiddle(mMiddle.getText());
    s.setLast(mLast.getText());
    s.setId(mId.getText());
    s.setAddress1(mAddress1.getText());
    s.setAddress2(mAddress2.getText());
    s.setCity(mCity.getText());
    s.setState(mState.getText());
    s.setZip(mZip.getText());
  }

  public void setEditable(boolean editable)
  {
    mFirst.setEditable(editable);
    mMiddle.setEditable(editable);
    mLast.setEditable(editable);
    mId.setEditable(editable);
    mAddress1.setEditable(editable);
    mAddress2.setEditable(editable);
    mCity.setEditable(editable);
    mState.setEditable(editable);
    mZip.setEditable(editable);

    // Moves each caret to the start so long values display from their first character after the
    // mode change.
    mFirst.setCaretPosition(0);
    mMiddle.setCaretPosition(0);
    mLast.setCaretPosition(0);
    mId.setCaretPosition(0);
    mAddress1.setCaretPosition(0);
    mAddress2.setCaretPosition(0);
    mCity.setCaretPosition(0);
    mState.setCaretPosition(0);
    mZip.setCaretPosition(0);

    // Only edit mode pulls focus, and it goes to the first-name field.
    if (editable) mFirst.requestFocus();
  }

  public void refreshZip()
  {
    if (mUsePostal)
    {
      mZipLabel.setText("Postal:");
    }
    else
    {
      mZipLabel.setText("Zip:");
    }
  }
}
