/*
 * Asks when the Auto-Backup dialog should next appear: in a month, a week, a day, an hour, or
 * never. doInit reads the stored interval and preselects the matching radio button. Each button's
 * action command carries that same keyword, and one shared listener copies the clicked keyword
 * into mInterval. OK writes mInterval, plus the current time as the last reminder, back to the
 * general manager and closes; the close box does nothing, so OK is the only way out.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

/**
 * The BackupReminderDialog gives the user the option of automatic periodic
 * spawns of the Auto-Backup dialog.  They may turn off this feature in case
 * they don't want to deal with it.
 */
public class BackupReminderDialog extends GBDialog {

  private JRadioButton mMonth, mWeek, mDay, mHour, mNever;
  private JButton mOk;
  /**
   * The chosen keyword starts as the stored value, so pressing OK without clicking saves it
   * unchanged.
   */
  private String mInterval;
  private SISClient mClient;

  public BackupReminderDialog(SISClient parent) {
    super(parent, "Auto-Backup", true);
    mClient = parent;
    structure();
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }


  protected void doInit() {
    mInterval = mClient.getSession().getGeneralManager().getBackupInterval();

    mMonth = new JRadioButton("in one month");
    mWeek = new JRadioButton("in one week");
    mDay = new JRadioButton("in one day");
    mHour = new JRadioButton("in one hour");
    mNever = new JRadioButton("never");
    mOk = new JButton("OK");

    // An unrecognised stored keyword leaves no button selected, yet mInterval still holds it and
    // OK would save it back.
    if (mInterval.equals("month"))
      mMonth.setSelected(true);
    else if (mInterval.equals("week"))
      mWeek.setSelected(true);
    else if (mInterval.equals("day"))
      mDay.setSelected(true);
    else if (mInterval.equals("hour"))
      mHour.setSelected(true);
    else if (mInterval.equals("never"))
      mNever.setSelected(true);

    // The commands must match the keywords tested above, since the listener saves whatever command
    // arrives.
    mMonth.setActionCommand("month");
    mWeek.setActionCommand("week");
    mDay.setActionCommand("day");
    mHour.setActionCommand("hour");
    mNever.setActionCommand("never");

    getRootPane().setDefaultButton(mOk);
  }


  protected void makeLayout() {
    setWeight(100, 100);
    setFill(GridBagConstraints.BOTH);
    setInsets(new Insets(3, 3, 3, 3));

    // The group makes the five buttons mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    GBPanel panel = new GBPanel();
    panel.setAnchor(GridBagConstraints.WEST);

    group.add(mMonth);
    panel.addLast(mMonth);

    group.add(mWeek);
    panel.addLast(mWeek);

    group.add(mDay);
    panel.addLast(mDay);

    group.add(mHour);
    panel.addLast(mHour);

    group.add(mNever);
    panel.addLast(mNever);

    panel.setBorder(BorderFactory.createTitledBorder("Backup again..."));
    addLast(panel);

    addLast(mOk);
  }


  protected void createListeners() {
    ActionListener intervalListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        mInterval = ae.getActionCommand();
      }
    };
    mMonth.addActionListener(intervalListener);
    mWeek.addActionListener(intervalListener);
    mDay.addActionListener(intervalListener);
    mHour.addActionListener(intervalListener);
    mNever.addActionListener(intervalListener);

    mOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        mClient.getSession().getGeneralManager().setBackupInterval(mInterval);
        // Milliseconds since the epoch, recording when this reminder was answered.
        mClient.getSession().getGeneralManager().setLastBackupReminder(System.currentTimeMillis());
        dispose();
      }
    });

  }

}
