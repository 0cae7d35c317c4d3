package com.zalnoto.sis.client.dialogs;

import com.zalnoto.util.dialogs.GBDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * This dialog is displayed to select what type of template to open (awards, idcards, services, 
 * ect...)
 */
public class OpenTemplateDialog extends GBDialog {
   /** Reference to parent component */
   private JFrame mParent;

   /** The text options */
   private String[] mOptions = {"Reports", "Services", "ID Cards", "Awards and Certificates"};   
   
   /** The action command for each option */
   private String[] mPaths = {"reports", "services", "idcards", "awards and certificates"};
   
   /** Button models */
   private JButton[] mButtons = null;
   
   /** Stores the selection made by the user. */
   private String mSelection = null;
   
   /**
    * @return a string with the selected template type
    */
   public String getSelection() {
      return mSelection;
   }
   

   public boolean isSingularMode() {
      if (mSelection == null) return false;
      // True only for "awards and certificates" or "reports". Before any button is pressed, or if
      // the dialog is closed without one, the selection is null and this returns false.
      return mSelection.equals("awards and certificates") || mSelection.equals("reports");
   }
   
   /**
    * Creates a new OpenTemplateDialog
    * @param title the title of the dialog
    * @param parent the parent frame.
    */
   public OpenTemplateDialog (String title, JFrame parent) {
      super(parent, title, true);
      mParent = parent;
      structure();
      this.setSize(new Dimension(200, 80));
      this.setLocationRelativeTo(mParent);
      this.pack();
   }

   public void show() {
      super.show();
   }

   @Override
   protected void doInit () {
      // Create the buttons.
      mButtons = new JButton[mOptions.length];
      for (int i = 0; i < mOptions.length; i++) {
         // mOptions and mPaths are parallel arrays, so the button labelled mOptions[i] reports
         // mPaths[i].
         mButtons[i] = new JButton(mOptions[i]);
         
         // Set the action command for this button.
         mButtons[i].setActionCommand(mPaths[i]);
      }
   }

   @Override
   protected void makeLayout() {
      setFill(GridBagConstraints.HORIZONTAL);
      setInsets(new Insets (3,3,3,3));
      setAnchor(GridBagConstraints.NORTH);
      setWeight(100, 0);
      
      for (int i = 0; i < mOptions.length; i++)
         this.addLast(mButtons[i]);
   }

   @Override
   protected void createListeners() {
      for (int i = 0; i < mOptions.length; i++) {
         mButtons[i].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // The stored selection is the lower-case path from mPaths, not the button label.
               mSelection = e.getActionCommand();
               OpenTemplateDialog.this.dispose();
               
            }
            
         } );
      }
   }
}
