/*
 * A modal settings dialog that reads the postal/ZIP flag from the session's general manager and
 * builds one button per setting, each on its own row. Its listeners open reusable sub-dialogs,
 * switch the address format, or pick photo directories, and they store each choice through the
 * general manager. The cached mUsePostal flag is shared by the two format buttons and
 * refreshButtons(), which together keep only the button for the other format visible. The
 * constructor assigns mClient before structure(), because widget creation and the listeners read
 * the session through it.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/*
 * Modal dialog which allows the user to configure the database connection, names of custom fields, and discipline actions
 * allows the user to choose between Postal and Zip Code formats. All the dialogs that can be launched
 * from this dialog should also be modal.
 */
public class SetupDialog extends GBDialog {

    /*
     * Constructor, set everything up and hook up the listeners.
     *
     * @param client reference to client.
     */
    public SetupDialog(SISClient client) {
        super(client, "Setup", true);
        mClient = client;
        structure();
    }

    /*
     * creates the widgets
     */
    protected void doInit() {
        try {
            // If this remote call fails, mUsePostal keeps its default of false, so the dialog
            // offers the Postal Code button.
            mUsePostal = mClient.getSession().getGeneralManager().usePostal();
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        mDbConnection = new JButton("Database Location");
        mEditCustomNames = new JButton("Edit Names of Custom Fields");
        mEditDisciplineActions = new JButton("Edit Discipline Actions");
        mGoPostal = new JButton("Use Postal Code (Canada)");
        mGoZip = new JButton("Use ZIP Code (USA)");

        // These two sub-dialogs are built once and reused on every click, while the database
        // dialog is built fresh on each click.
        mCustomNamesDialog = new CustomNamesDialog(mClient);
        mDiscActionsDialog = new DiscActionsDialog(mClient);

        mSetPreferredDirectory = new JButton("Preferred Photo Directory");
	mSetSecondaryDirectory = new JButton("Alternate Photo Directory");
        mClose = new JButton("Close");


        // This must come after both format buttons are created, since refreshButtons()
        // dereferences them.
        refreshButtons(); // depending on the Zip or Postal setting, either button could be
                          // there
    }

    /*
     * positions the widgets
     */
    protected void makeLayout() {
        setFill(GridBagConstraints.BOTH);
        setWeight(100, 100);
        setInsets(new Insets(3, 3, 3, 3));

        // Every button gets its own row in this order, including both format buttons, even though
        // refreshButtons() hides one of them.
        addLast(mDbConnection);
        addLast(mEditCustomNames);
	addLast(mEditDisciplineActions);
        addLast(mGoPostal);
        addLast(mGoZip);
        addLast(mSetPreferredDirectory);
        addLast(mSetSecondaryDirectory);
        addLast(mClose);

    }

    /*
     * hooks up the listeners
     */
    protected void createListeners() {

        mDbConnection.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // setModal(true) makes show() block until the new dialog is closed.
                DatabaseConnectionDialog dcd = new DatabaseConnectionDialog(mClient);
                dcd.setModal(true);
                dcd.pack();
                dcd.show();
            }
        });

        mEditCustomNames.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mCustomNamesDialog.pack();
                mCustomNamesDialog.show();
            }
        });

        mEditDisciplineActions.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mDiscActionsDialog.pack();
	        mDiscActionsDialog.show();
            }
        });

        mGoPostal.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // Only YES goes on; NO or closing the prompt leaves both the server setting and the
              // buttons unchanged.
              if(JOptionPane.showConfirmDialog(mClient, "This will replace Zip code with Postal Code. Do you wish to continue?", "Use Postal code?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                  try {
                      // The server setting is written first. If it throws, the lines below are
                      // skipped, so mUsePostal, the buttons and the student view keep the old
                      // format.
                      mClient.getSession().getGeneralManager().setUsePostal(true);
                      mUsePostal = true;
                      refreshButtons();
                      // The student info panel is told directly, so the address field changes
                      // format without a reload.
                      mClient.getStudentInfo().getWest().setUsePostal(mUsePostal);
                  } catch (RemoteException re) {
                      re.printStackTrace();
                  }
              }
            }
        });

        mGoZip.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if(JOptionPane.showConfirmDialog(mClient, "This will replace Postal code with Zip Code. Do you wish to continue?", "Use Zip code?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                  try {
                    // This mirrors the Postal handler with false: the server is written first,
                    // then the cached flag, the buttons and the student panel.
                    mClient.getSession().getGeneralManager().setUsePostal(false);
                    mUsePostal = false;
                    refreshButtons();
                    mClient.getStudentInfo().getWest().setUsePostal(mUsePostal);
                  } catch (RemoteException re) {
                      re.printStackTrace();
                  }
              }
          }
        });

        mSetPreferredDirectory.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
                try { 
                      // Wrapping the stored path in a File prints it through File.toString().
                      // Answering anything but YES returns before the file dialog opens.
                      if(JOptionPane.showConfirmDialog(mClient, "The current Preferred directory is \"" + (new File(mClient.getSession().getGeneralManager().getPreferredDirectory())) + "\". Would you like to change it?", "Change Preferred Directory?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                          return;
                        }

                      FileDialog fd = new FileDialog(mClient);
                      fd.setMode(FileDialog.LOAD);
                      fd.setDirectory(mClient.getSession().getGeneralManager().getPreferredDirectory());
                      // An AWT FileDialog in LOAD mode selects files, not folders. Except on Mac,
                      // a hint is placed in the file-name box, and only the directory of whatever
                      // file is picked is stored.
                      if (!System.getProperty("os.name").startsWith("Mac")) {
		          fd.setFile("Click any file to select the directory"); }
                      fd.show();

                      // getFile() is null when the user cancels, so cancelling keeps the old
                      // directory and skips the refresh.
                      if(fd.getFile() != null) {
                          mClient.getSession().getGeneralManager().setPreferredDirectory(fd.getDirectory());
                          // The current student is refreshed after the directory changes.
                          mClient.refreshCurrentStudent();
                      }
                   } catch (RemoteException re) {
                      re.printStackTrace();
                   }
         }
      });

       mSetSecondaryDirectory.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                          try {
                                    // This follows the same flow as the preferred directory, but
                                    // reads and writes the secondary directory.
                                    if(JOptionPane.showConfirmDialog(mClient, "The current Secondary directory is \"" + (new File(mClient.getSession().getGeneralManager().getSecondaryDirectory())) + "\". Would you like to change it?", "Change Secondary Directory?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                        return;
                                    }

                                    FileDialog fd = new FileDialog(mClient);
                                    fd.setMode(FileDialog.LOAD);
                                    fd.setDirectory(mClient.getSession().getGeneralManager().getSecondaryDirectory());
                                    if (!System.getProperty("os.name").startsWith("Mac")) {
        	        	       			fd.setFile("Click any file to select the directory"); }
                                    fd.show();

                                    // A null file means the dialog was cancelled, so the stored
                                    // secondary directory stays as it was.
                                    if(fd.getFile() != null) {
                                        mClient.getSession().getGeneralManager().setSecondaryDirectory(fd.getDirectory());
                                        mClient.refreshCurrentStudent();
                                    }
                            } catch (RemoteException re) {
                          re.printStackTrace();
                       }
         }
       });

	
        mClose.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is hidden rather than disposed, so the same instance and its
                // sub-dialogs can be shown again.
                setVisible(false);
            }
        });
    }

    /*
     * override show to run the refreshButtons() method
     */
    public void show() {
        // Refreshing before super.show() makes the format buttons match mUsePostal each time the
        // dialog reopens.
        refreshButtons();
        super.show();
    }

    public void refreshButtons() {
        // Exactly one format button is visible. For example, when mUsePostal is true, only "Use
        // ZIP Code" shows, offering the switch back.
        mGoPostal.setVisible(!mUsePostal);
        mGoZip.setVisible(mUsePostal);
    }

    // Members

    private JButton mEditCustomNames;
    private JButton mEditDisciplineActions;
    private JButton mGoPostal;
    private JButton mGoZip;
    /**
     * A client-side copy of the server flag: it is read once in doInit() and changed only after
     * setUsePostal succeeds.
     */
    private boolean  mUsePostal;
    private CustomNamesDialog mCustomNamesDialog;
    private DiscActionsDialog mDiscActionsDialog;
    private JButton mSetPreferredDirectory;
    private JButton mSetSecondaryDirectory;
    private JButton mClose;
    private JButton mDbConnection;
    /**
     * This has package access and is set once in the constructor; the anonymous listeners reach
     * the session through it.
     */
    SISClient mClient;
}
