/*
 * Asks for one field and a replacement text. doInit fills the list with the visible fields of
 * Field.cDefaultFieldObjsBasic, and makeLayout places it above a text box and the Ok and Cancel
 * buttons, with Ok as the default button. Ok does nothing until a field is selected, then stores
 * the field and text, clears the cancel flag and disposes the dialog; Cancel sets the flag and
 * disposes it. Callers check wasCanceled before using getField and getText.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.client.Query;
import com.zalnoto.util.PopupButton;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ReplaceDialog extends GBDialog {
   private JButton mOk = null;
   private JButton mCancel = null;
   private JTextField mReplaceText = null;
   private PopupButton mFieldPopupButton= null;
   private JList mFieldList = null; 
   private Query mQuery = null;
   
   /**
    * Starts true, so closing the window without pressing Ok also reads as canceled.
    */
   private boolean mCanceled = true;
   public boolean wasCanceled () { return mCanceled; }

   
   private Field mField = null;
   public Field getField () { return mField; }
   
   /**
    * Stays empty until Ok is pressed; an empty replacement text is accepted.
    */
   private String mText = "";
   public String getText () { return mText; }
   
   private int mSecondIdentIndex = 0;
   
   public ReplaceDialog(Query parent) {
      super (parent, "Replace", true);
      mQuery = parent;
      structure();
   }
   
   protected void doInit() {
      mFieldList = new JList();
      mOk = new JButton ("Ok");
      mCancel = new JButton ("Cancel");
      mReplaceText = new JTextField();
      
      Field[] replaceFields = Field.cDefaultFieldObjsBasic;

      ArrayList<Field> vFields = new ArrayList<Field>();
      for (int i = 0; i < replaceFields.length; i++) {
         // Hidden fields are left out of the list, so they cannot be chosen.
         if (replaceFields[i].isVisible())
            vFields.add(replaceFields[i]);
      }
      
      // The list holds the Field objects themselves, shown through their toString, which lets Ok
      // cast the selection straight back to Field.
      mFieldList.setListData(vFields.toArray());
      
      // Remove the enter key binding from the replace text field.
      KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      mReplaceText.getKeymap().removeKeyStrokeBinding(enterKey);
   }
   
   protected void makeLayout() {
      setFill(GridBagConstraints.HORIZONTAL);
      setAnchor(GridBagConstraints.NORTHEAST);
      setWeight(100, 100);
      setInsets(new Insets (3, 3, 3, 3));
      addLast(new JScrollPane(mFieldList), 2, 1);
      addLast(mReplaceText, 2, 1);
      
      setFill(GridBagConstraints.NONE);
      setWeight(50, 100);
      addNext(mOk);
      addLast(mCancel);
      // Pressing Enter triggers Ok as a default button does, and Ok still requires a selected
      // field.
      getRootPane().setDefaultButton(mOk);
   }

   protected void createListeners() {
      mOk.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (mFieldList.getSelectedValue() == null)
               return; // no field chosen yet: nothing to replace
            mCanceled = false;
            mText = mReplaceText.getText();
            mField = (Field)mFieldList.getSelectedValue();
            System.out.println(mField);
            System.out.println(mField.getIndex());
            ReplaceDialog.this.dispose();
         }
      });
      
      mCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            mCanceled = true;
            ReplaceDialog.this.dispose();
         }
      });
   }
}
