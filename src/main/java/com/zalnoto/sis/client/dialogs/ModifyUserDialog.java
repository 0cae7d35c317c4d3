/*
 * Edits a User's name, password and ten permission flags in a dialog. A caller passes the user to
 * edit through setUser, or null to create one, then calls show, which clears the password fields
 * and fills the username and checkboxes from that user or blanks them. Okay validates the input,
 * creates a User if none was set, writes the name, any new password and a freshly built
 * Permissions into it, and hides the dialog; Cancel clears mUser and hides it. After the dialog
 * closes, getUser returns the result, with null meaning cancelled; a user passed in is changed in
 * place through the same reference.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Allows the user to specify what permissions will be given to a new User or an existing 
 * User.
 *
 */
public class ModifyUserDialog extends GBDialog {
   /** Input field. */
   private JTextField mUsername;
   /**
    * Both password fields are cleared on every show, so a stored password is never displayed;
    * leaving them blank while editing an existing user keeps the old password.
    */
   private JPasswordField mPassword;
   private JPasswordField mConfirmPassword;

   /** Input fields for Permissions. */
   private JCheckBox mCanDoTemplates;
   private JCheckBox mCanEditStudents;
   private JCheckBox mCanUpdatePhotos;
   private JCheckBox mCanAddStudents;
   private JCheckBox mCanDeleteStudents;
   private JCheckBox mCanImportExport;
   private JCheckBox mCanEditUsers;
   private JCheckBox mCanSeeDiscEmer;
   private JCheckBox mCanUpdateAndSetup;
   /**
    * The same ten checkboxes are created in doInit, placed in makeLayout, read into Permissions by
    * Okay and set in both branches of show, so adding a permission means touching all of those
    * places.
    */
   private JCheckBox mCanDoListings;

   /**
    * The user to modify. A null user causes ModifyUserDialog to create a new user. A non-null
    * user will cause ModifyUserDialog to pre-fill some fields with the existing user's
    * information.
    */
   private User mUser = null;
   /**
    * Read after the dialog closes: it holds the edited or newly created User after Okay, and null
    * after Cancel.
    */
   public User getUser() { return mUser; }
   /**
    * Call before show, which reads mUser to decide whether to prefill the fields; the stored
    * reference is the object Okay later changes.
    */
   public void setUser(User user) { mUser = user; } 

   private JButton mOkay;
   private JButton mCancel;

   private SISClient mClient;
   
   /**
    * Creates a new ModifyUserDialog with the given parent.
    *
    * @param client the parent SISClient
    */
   public ModifyUserDialog(SISClient client) {
      super(client, "User Information", true);
      
      mClient = client;
      structure();
   }

   @Override
   protected void doInit() {
      // The column count of 10 only sets the preferred width; it does not limit how much can be
      // typed.
      mUsername = new JTextField (10);
      mPassword = new JPasswordField (10);
      mConfirmPassword = new JPasswordField(10);

      mCanDoTemplates = new JCheckBox ("Can edit/create/print templates");
      mCanEditStudents = new JCheckBox ("Can edit students");
      mCanUpdatePhotos = new JCheckBox ("Can update photos");
      mCanAddStudents = new JCheckBox ("Can add students");
      mCanDeleteStudents = new JCheckBox ("Can delete students");
      mCanImportExport = new JCheckBox ("Can import/export");
      mCanEditUsers = new JCheckBox ("Can edit users");
      mCanSeeDiscEmer = new JCheckBox ("Can see Discipline and Emergency information");
      mCanUpdateAndSetup = new JCheckBox ("Can run update and setup");
      mCanDoListings = new JCheckBox ("Can edit/create/print student listings");

      mOkay = new JButton ("Okay");
      mCancel = new JButton ("Cancel");

      // With Okay as the root pane's default button, pressing Enter triggers Okay and its
      // validation.
      getRootPane().setDefaultButton(mOkay);
   }

   @Override
   protected void makeLayout() {
      setFill(GridBagConstraints.BOTH);
      setAnchor(GridBagConstraints.NORTHEAST);
      setInsets(new Insets (3,3,3,3));
      setWeight(100,100);

      addNext(new JLabel ("Username: "));
      addLast(mUsername, 3, 1);
      addNext(new JLabel ("New Password: "));
      addLast(mPassword, 3 ,1);
      addNext(new JLabel ("Confirm Password: "));
      addLast(mConfirmPassword, 3, 1);

      // Row order here differs from the Permissions constructor order (photos comes before edit
      // students), so reordering rows changes only the layout, not which flag a box sets.
      addLast(mCanDoTemplates, 4, 1);
      addLast(mCanUpdatePhotos, 4, 1);
      addLast(mCanEditStudents, 4, 1);
      addLast(mCanAddStudents, 4, 1);
      addLast(mCanDeleteStudents, 4, 1);
      addLast(mCanImportExport, 4, 1);
      addLast(mCanEditUsers, 4, 1);
      addLast(mCanSeeDiscEmer, 4 ,1);
      addLast(mCanUpdateAndSetup, 4, 1);
      addLast(mCanDoListings, 4, 1);

      addNext(mOkay, 2, 1);
      addLast(mCancel, 2, 1);
   }   

   @Override
   protected void createListeners() {
      mOkay.addActionListener(new ActionListener () {
         public void actionPerformed(ActionEvent e) {
            /* Ensure the username was filled out. */
            if(mUsername.getText().equals("")) {
               // Compared to "" exactly, so a username of only spaces passes this check.
               JOptionPane.showMessageDialog(ModifyUserDialog.this, "You must enter a Username");
               return;
            }

            /* Check the password */
            if(!mPassword.getText().equals("")) {
               /* If there is a password, check that it matches the confirmation. */
               if(!mPassword.getText().equals(mConfirmPassword.getText())) {
                  // Checked only when the new password is non-empty; for example "abc" against
                  // "abd" stops here and leaves mUser untouched.
                  JOptionPane.showMessageDialog(ModifyUserDialog.this, "Passwords do not match");
                  return;
               }
            }
            else {
               /* 
                * There was no password given, so make sure the user exists with a password.
                */
               if(mUser == null || mUser.getPassword().equals("")) {
                  // A blank password is accepted only for an existing user whose stored password
                  // is non-empty, and that stored one is kept; a new user (mUser null) must be
                  // given one.
                  JOptionPane.showMessageDialog(ModifyUserDialog.this, "You must set a password for a new user");
                  return;
               }
            }

            // Reached only after every check above passed, so a User is never created for rejected
            // input.
            if(mUser == null) {
               /* Create a new user */
               mUser = new User();
            }
            
            // The username is written even when unchanged.
            mUser.setUsername(mUsername.getText());
            
            /* Check whether we are set a password. */
            if(!mPassword.getText().equals("")) {
               // Only a non-empty entry replaces the password; getPassword returns a char array,
               // which is turned into a String here.
               mUser.setPassword(new String (mPassword.getPassword()));
            }

            /* Set the permissions */
            Permissions p = new Permissions (
                  mCanDoTemplates.isSelected(),
                  mCanEditStudents.isSelected(),
                  mCanUpdatePhotos.isSelected(),
                  mCanAddStudents.isSelected(),
                  mCanDeleteStudents.isSelected(),
                  mCanImportExport.isSelected(),
                  mCanEditUsers.isSelected(),
                  mCanSeeDiscEmer.isSelected(),
                  mCanUpdateAndSetup.isSelected(),
                  mCanDoListings.isSelected()
                  );
            // Permissions is rebuilt from all ten checkboxes, so an unticked box clears that flag
            // on the user; the constructor arguments are positional and must follow its parameter
            // order.
            mUser.setPermissions(p);

            /* Close the dialog. */
            ModifyUserDialog.this.setVisible(false);
         }
      });

      mCancel.addActionListener(new ActionListener () {
         public void actionPerformed(ActionEvent e) {
            /* Cancel the dialog. */
            mUser = null;
            // Nulling mUser is how callers tell Cancel from Okay; the dialog forgets any user set
            // before show, but the caller's own object is not changed.
            ModifyUserDialog.this.setVisible(false);
         }
      });
   }

   /**
    * Overrides show so the fields are refreshed from mUser on every opening; setUser must be
    * called first.
    */
   public void show () {
      mUsername.requestFocus();
      // Cleared each time so text from an earlier opening is not reused.
      mPassword.setText("");
      mConfirmPassword.setText("");
      if(mUser != null) {
         /* Display the existing user's information */
         Permissions p = mUser.getPermissions();

         // The name and checkboxes come from the stored user and its Permissions; the password
         // fields stay empty.
         mUsername.setText(mUser.getUsername());
         mCanDoTemplates.setSelected(p.canDoTemplates());
         mCanEditStudents.setSelected(p.canEditStudents());
         mCanUpdatePhotos.setSelected(p.canUpdatePhotos());
         mCanAddStudents.setSelected(p.canAddStudents());
         mCanDeleteStudents.setSelected(p.canDeleteStudents());
         mCanImportExport.setSelected(p.canImportExport());
         mCanEditUsers.setSelected(p.canEditUsers());
         mCanSeeDiscEmer.setSelected(p.canSeeDiscEmer());
         mCanUpdateAndSetup.setSelected(p.canUpdateAndSetup());
         mCanDoListings.setSelected(p.canDoListings());
      }
      else {
         /* Display a new user's information: blank text field, nothing selected */
         mUsername.setText("");
         // Every box is reset because the same dialog instance may have shown another user before.
         mCanDoTemplates.setSelected(false);
         mCanEditStudents.setSelected(false);
         mCanUpdatePhotos.setSelected(false);
         mCanAddStudents.setSelected(false);
         mCanDeleteStudents.setSelected(false);
         mCanImportExport.setSelected(false);
         mCanEditUsers.setSelected(false);
         mCanSeeDiscEmer.setSelected(false);
         mCanUpdateAndSetup.setSelected(false);
         mCanDoListings.setSelected(false);
      }

      // Shown only after all fields are filled, so stale values are never displayed.
      super.show(); 
   }
}
