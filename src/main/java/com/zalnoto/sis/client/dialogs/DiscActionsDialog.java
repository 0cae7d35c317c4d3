/*
 * Maintains the server's list of discipline actions. The list shows names fetched from the
 * session's general manager, and Add, Edit and Remove send changes back through that manager
 * before the list is reloaded. Names are typed into one reused EditActionDialog, which returns an
 * empty string on cancel. Button states follow the list selection, so Edit and Remove act only on
 * a selected action.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DiscActionsDialog extends GBDialog {
   
   private JButton mAdd;
   private JButton mEdit;
   private JButton mRemove;
   private JButton mClose;
   private JList mActionList;
   private EditActionDialog mEditActionDialog;
   SISClient mClient;
   
   /** Creates a new instance of DiscActionsDialog */
   public DiscActionsDialog(SISClient client) {
      super(client, "Discipline Actions", true);
      mClient = client;
      structure();
   }
   
   protected void doInit() {
      mAdd = new JButton("Add Action");
      mEdit = new JButton("Edit Action");
      mRemove = new JButton("Remove Action");
      mClose = new JButton("Close");
      mActionList = new JList();
      // Created once and reused for every add and edit; setAction resets its text and title before
      // each use.
      mEditActionDialog = new EditActionDialog(mClient);
      
      mActionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }
   
   protected void makeLayout() {
      setFill(GridBagConstraints.BOTH);
      setInsets(new Insets(3, 3, 3, 3));
            
      setAnchor(GridBagConstraints.NORTHEAST);
      setWeight(100, 100);
      JScrollPane scrollPane = new JScrollPane(mActionList);
      scrollPane.setPreferredSize(new java.awt.Dimension(259, 262));
      addLast(scrollPane, 4, 1);
      
      setWeight(100, 0);
      addNext(mAdd);
      
      addNext(mEdit);
      
      addNext(mRemove);
      
      addNext(mClose);
   }
   
   protected void createListeners() {
      mAdd.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            mEditActionDialog.setAction("");
            mEditActionDialog.show();
            // The name is read as soon as show returns; an empty string means the entry was
            // cancelled, so nothing is sent.
            String name = mEditActionDialog.getAction();
            if (!name.equals("")){
               try {
                  mClient.getSession().getGeneralManager().addDisciplineAction(name);
               } catch(RemoteException er) {
                  er.printStackTrace();
               }
            } 
            refreshActionList();
            refreshButtons();
         }
      });
      
      mEdit.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            // Edit is enabled only while an item is selected, so oldName here comes from a live
            // selection.
            String oldName = (String)mActionList.getSelectedValue();
            mEditActionDialog.setAction(oldName);
            mEditActionDialog.show();
            String newName = mEditActionDialog.getAction();            
            if (!newName.equals("")){
               try {
                  // An edit is carried out as a removal of the old name followed by an add of the
                  // new one, so an unchanged name is removed and then added again.
                  mClient.getSession().getGeneralManager().removeDisciplineAction(oldName);
                  mClient.getSession().getGeneralManager().addDisciplineAction(newName);
               } catch(RemoteException er) {
                  er.printStackTrace();
               }
            }
            refreshActionList();
            refreshButtons();
         }
      });
      mRemove.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            try {
               mClient.getSession().getGeneralManager().removeDisciplineAction((String)mActionList.getSelectedValue());
               refreshActionList();
            } catch(RemoteException er){
               er.printStackTrace();
            }
         }
      });
      
      mActionList.addListSelectionListener(new ListSelectionListener(){
         public void valueChanged(ListSelectionEvent e){
            refreshButtons();
         }
      });
      
      mClose.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e){
            setVisible(false);
         }
      });
   }
   
   /**
    * Reloads the list and the button states each time the dialog opens, so changes made since it
    * was last shown appear.
    */
   public void show(){
      refreshActionList();
      refreshButtons();
      super.show();
   }
   
   private void refreshActionList(){
      try{
         // Replaces the list contents with the manager's current actions; on a remote failure the
         // old contents stay and the error is printed.
         mActionList.setListData(mClient.getSession().getGeneralManager().getDisciplineActions());
      }catch(java.rmi.RemoteException er){
         er.printStackTrace();
      }
      // Packs after each reload so the dialog resizes to fit the new contents.
      pack();
   }
   
   /**
    * Add is always available; Edit and Remove need a selected item.
    */
   private void refreshButtons(){
      if (mActionList.getSelectedValue() != null){
         mAdd.setEnabled(true);
         mEdit.setEnabled(true);
         mRemove.setEnabled(true);
      } else {
         mAdd.setEnabled(true);
         mEdit.setEnabled(false);
         mRemove.setEnabled(false);
      }      
   }
}
