/*
 * Modal prompt for a single discipline action name, reused for both adding and editing. setAction
 * fills the field and sets a matching title, show opens the prompt, and getAction returns the text
 * afterwards. Okay is disabled while the field is empty and Cancel clears the field, so callers
 * treat an empty string as a cancelled entry.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditActionDialog extends GBDialog {
   
   JButton mOkay;
   JButton mCancel;
   JTextField mAction;
   SISClient mClient;
   
   /** Creates a new instance of EditActionDialog */
   public EditActionDialog(SISClient client) {
      super(client, "Add Action", true);
      mClient = client;
      structure();
   }
   
   protected void doInit() {
      mOkay = new JButton("Okay");
      mCancel = new JButton("Cancel");
      mAction = new JTextField(40);
   }
   
   protected void makeLayout() {
      setFill(GridBagConstraints.BOTH);
      setInsets(new Insets(3, 3, 3, 3));
            
      setAnchor(GridBagConstraints.NORTHEAST);
      setWeight(100, 100);
      addLast(mAction, 2, 1);
      
      
      addNext(mOkay);
      
      addLast(mCancel);

      // Pressing Enter activates Okay through the root pane's default button.
      getRootPane().setDefaultButton(mOkay);
   }
   
   protected void createListeners() {
      mOkay.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            setVisible(false);
         }
      });
      
      mCancel.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            // Clearing the field before hiding is how a cancel reaches the caller.
            mAction.setText("");
            setVisible(false);
         }
      });
      
      // Any change to the field re-evaluates whether Okay is enabled.
      mAction.getDocument().addDocumentListener(new DocumentListener(){
         public void insertUpdate(DocumentEvent e){
            refreshButtons();
         }
         public void removeUpdate(DocumentEvent e){
            refreshButtons();
         }
         public void changedUpdate(DocumentEvent e){
            refreshButtons();
         }
      });
   }   
      
   public String getAction(){
      return mAction.getText();
   }
   
   public void setAction(String str){
      // Empty input means a new action, so the title reads Add; any other text is an existing name
      // being edited.
      if (str.equals(""))
         setTitle("Add Action");
      else
         setTitle("Edit Action");
         
      mAction.setText(str);
   }
   
   public void show(){
      // Sets the Okay state before opening, to match whatever setAction placed in the field.
      refreshButtons();
      mAction.requestFocus();
      super.show();
   }
   
   private void refreshButtons(){
      if (!mAction.getText().equals("")){
         mOkay.setEnabled(true);
      } else {
         mOkay.setEnabled(false);
      }
   }
}
