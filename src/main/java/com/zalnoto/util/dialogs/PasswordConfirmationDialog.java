package com.zalnoto.util.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This class extends <code>GBDialog</code>. It is a modal dialog that asks the
 * user to enter a password.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-java.awt.Component
 *       |
 *       +-java.awt.Container
 *           |
 *           +-java.awt.Window
 *               |
 *               +-java.awt.Dialog
 *                   |
 *                   +-javax.swing.JDialog
 *                       |
 *                       +-com.zalnoto.util.dialogs.StructuredDialog
 *                           |
 *                           +-com.zalnoto.util.dialogs.GBDialog
 *                               |
 *                               +-com.zalnoto.util.dialogs.PasswordConfirmationDialog
 * </pre>
 */
public class PasswordConfirmationDialog extends GBDialog {
	
	/** The <code>JPasswordField</code> containing the password */
	private JPasswordField mPasswordBox = null;
	
	
	/** The typed password */
	private String mPassword = null;
	/**
	 * Ok sets this to the typed text and Cancel sets it to null. Closing the window leaves it
	 * unchanged.
	 */
	public String getPassword(){ return mPassword; }
	
	
	/** The button used to confirm password select. */
	private JButton mOk = null;
	
	/** The button used to cancel password select. */
	private JButton mCancel = null;

	/**
	 * Constructs a <code>PasswordConfirmationDialog</code>.
	 * @param frame container frame
	 * @param title title of the dialog
	 */
	public PasswordConfirmationDialog(Frame frame, String title) {
		super(frame, title, true);
		// Called after the superclass constructor and after this class's field initializers. That
		// way the null initializers cannot wipe out the components doInit creates.
		structure();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalnoto.util.dialogs.StructuredDialog#doInit()
	 */
	public void doInit() {
		mPasswordBox = new JPasswordField(10);
		mOk = new JButton("Ok");
		// Enter presses Ok once the field's own Enter binding is removed in createListeners.
		getRootPane().setDefaultButton(mOk);
		mCancel = new JButton("Cancel");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalnoto.util.dialogs.StructuredDialog#makeLayout()
	 */
	public void makeLayout() {
		// Anchor, weight, fill and insets persist across adds, so each group of settings applies
		// to every add after it.
		setAnchor(GridBagConstraints.NORTH);
		
		setWeight(100, 0);
		setFill(GridBagConstraints.HORIZONTAL);
		setInsets(new Insets(3,3,3,3));
		addLast(new JLabel("Please enter your password:", SwingConstants.LEFT));
		// Row 1, two columns wide, so the field spans both button columns below it.
		addLast(mPasswordBox, 2, 1);
		
		setWeight(50, 0);
		setFill(GridBagConstraints.NONE);
		setAnchor(GridBagConstraints.EAST);
		// Row 2 holds Ok in column 0 and Cancel in column 1. Cancel's zero weight gives the extra
		// width to Ok's column.
		addNext(mOk);
		
		setWeight(0, 0);
		addNext(mCancel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalnoto.util.dialogs.StructuredDialog#createListeners()
	 */
	public void createListeners() {
		mOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mPassword = mPasswordBox.getText();
				dispose();
			}
		});

		mCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mPassword = null;
				dispose();
			}
		});

		// Remove the Enter binding from the password field's keymap so the
		// keystroke reaches the dialog's default button.
		KeyStroke return1 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		mPasswordBox.getKeymap().removeKeyStrokeBinding(return1);
	}

	/*
	 * (non-Javadoc) @see java.awt.Window#show()
	 */
	public void show() {
		pack();
		setLocationRelativeTo(getParent());
		
		mPasswordBox.requestFocus();
		// The dialog is modal, so this blocks until Ok or Cancel disposes it.
		super.show();
	}
}
