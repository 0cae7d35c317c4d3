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

/** The <code>UpgradeReminderDialog</code> is the dialog shown
  * to remind the user that he or she can be using a new ZalnoTo
  * version.
  */
public class UpgradeReminderDialog extends GBDialog {

	/** The <code>JRadioButton</code> that will tell SIS users to check 
	  * again in one month for updates.
	  */
	private JRadioButton mMonth;
	/** The <code>JRadioButton</code> that will tell SIS users to check 
	  * again in one week for updates.
	  */
	private JRadioButton mWeek;
	/** The <code>JRadioButton</code> that will tell SIS users to check 
	  * again in one day for updates.
	  */
	private JRadioButton mDay;
	/** The <code>JRadioButton</code> that will tell SIS not check for
	  * updates at all.
	  */
	private JRadioButton mNever;

	/** The button that dismisses this dialog and persists the data. */
	private JButton mOk;

	/** The checking interval. */
	private String mInterval;

	private SISClient mClient;

	/** The constructor for <code>UpgradeReminderDialog</code>. Instantiates
	  * the object using the specified <code>SISClient</code> as the parent.
	  */
	public UpgradeReminderDialog (SISClient client) {
		super(client, "Upgrades", true);
		mClient=client;
		structure();
		// The window's close button does nothing, so OK is the only way out and always stores the
		// interval and the reminder time.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	protected void doInit () {
		// Read before the buttons are built so the matching one can be preselected below.
		mInterval=mClient.getSession().getGeneralManager().getUpgradeInterval();
		mMonth   =new JRadioButton("in one month");
		mWeek    =new JRadioButton("in one week");
		mDay     =new JRadioButton("in one day");
		mNever   =new JRadioButton("never");
		mOk      =new JButton("OK");

		// An unrecognised stored interval leaves no button selected. mInterval keeps that value,
		// and OK writes it back unchanged.
		if ( mInterval.equals("month") )
			mMonth.setSelected(true);
		else if ( mInterval.equals("week") )
			mWeek.setSelected(true);
		else if ( mInterval.equals("day") )
			mDay.setSelected(true);
		else if ( mInterval.equals("never") )
			mNever.setSelected(true);

		getRootPane().setDefaultButton(mOk);
	}

	protected void makeLayout () {
		setWeight(100, 100);
		setFill(GridBagConstraints.BOTH);
		setInsets(new Insets(3, 3, 3, 3));

		ButtonGroup group=new ButtonGroup();
		GBPanel panel=new GBPanel();
		panel.setAnchor(GridBagConstraints.WEST);
		group.add(mMonth);
		panel.addLast(mMonth);
		group.add(mWeek);
		panel.addLast(mWeek);
		group.add(mDay);
		panel.addLast(mDay);
		group.add(mNever);
		panel.addLast(mNever);
		panel.setBorder(BorderFactory.createTitledBorder("Check again..."));
		addLast(panel);
		addLast(mOk);

		// The action commands equal the stored interval strings, so the shared listener copies
		// them straight into mInterval.
		mMonth.setActionCommand("month");
		mWeek.setActionCommand("week");
		mDay.setActionCommand("day");
		mNever.setActionCommand("never");
	}

	protected void createListeners () {
		ActionListener al=new ActionListener () {
			public void actionPerformed(ActionEvent event) {
				mInterval=event.getActionCommand();
			}
		};
		mMonth.addActionListener(al);
		mWeek.addActionListener(al);
		mDay.addActionListener(al);
		mNever.addActionListener(al);

		mOk.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent event) {
				mClient.getSession().getGeneralManager().setUpgradeInterval(mInterval);
				// Stored as milliseconds since the epoch, the moment OK was pressed.
				mClient.getSession().getGeneralManager().setLastUpgradeReminder(System.currentTimeMillis());
				dispose();
			}
		});
	}
}
