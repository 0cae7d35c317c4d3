/*
 * Lets the user choose between a single-user local database and a multi-user database reached
 * through a named server, and start or stop the server process. On construction the saved
 * DatabaseConnectionOptions fill the radio buttons and the server field, and a running check sets
 * the status label. Each button handler builds a fresh options object from the current selections
 * through getOptionsFromDialog, so Test, Start, Stop and OK act on what is on screen rather than
 * on what was saved. OK saves changed settings and then ends the process, since, as its message
 * says, a restart is needed.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.server.DatabaseConnectionOptions;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DatabaseConnectionDialog extends GBDialog {
   
   private JRadioButton mLocalDb = null;
   private JRadioButton mClientDb = null;
   private JTextField mServerName = null;
   private JButton mTestServer = null;
   private JButton mOK = null;
   private JButton mCancel = null;
   private JButton mStartServer = null;
   private JButton mStopServer = null;
   private JLabel mServerStatus = null;
   private JButton mServerStatusRefresh = null;
   /**
    * Components registered through addDbServerControl; the vector is filled once while makeLayout
    * runs.
    */
   private Vector mDbServerControls = new Vector();
   /**
    * Components used only in multi-user mode (server label, name field, Test button);
    * enableControlArray switches them as a group whenever a mode radio button is clicked.
    */
   private Vector mDbClientControls = new Vector();
   
   public DatabaseConnectionDialog() {
      super();
      this.init();
   }

   public DatabaseConnectionDialog(SISClient client) {
      this.init();
   }

   /**
    * Opens the dialog without the rest of the client; setModal(true) makes show block until the
    * dialog is disposed.
    */
   public static void main(String args[]) throws ClassNotFoundException {
      Class.forName("org.hsqldb.jdbcDriver"); // SIS loads it when it opens the database; on its own the dialog does
      DatabaseConnectionDialog mainFrame = new DatabaseConnectionDialog();
      mainFrame.setModal(true);
      mainFrame.pack();
      mainFrame.show();
   }
   
   /**
    * Copies stored options into the controls. A mode matching neither constant selects no radio
    * button, and the client controls stay disabled because mClientDb reports unselected. The
    * server name is filled in every mode, so switching to multi-user shows the last saved server.
    */
   protected void populateFromData(DatabaseConnectionOptions options){
      if (options.mDbMode.equals(DatabaseConnectionOptions.cDbLocalMode))
         mLocalDb.setSelected(true);
      else if (options.mDbMode.equals(DatabaseConnectionOptions.cDbClientMode))
         mClientDb.setSelected(true);
      
      mServerName.setText(options.mDbServerName);
            
      enableControlArray(mDbClientControls, mClientDb.isSelected());
   }
   
   /**
    * Each call returns a new object. The server name is copied only in multi-user mode, so in
    * single-user mode the object keeps whatever name its no-argument constructor gives, and with
    * no radio button selected the mode also keeps that default.
    */
   protected DatabaseConnectionOptions getOptionsFromDialog(){
      DatabaseConnectionOptions options = new DatabaseConnectionOptions();
      if (mLocalDb.isSelected()){
         options.mDbMode = DatabaseConnectionOptions.cDbLocalMode;
      }
      else if (mClientDb.isSelected())
      {
         options.mDbMode = DatabaseConnectionOptions.cDbClientMode;
         options.mDbServerName = mServerName.getText();
      }
      return options;
   }

   /**
    * structure() has to run first because populateFromData dereferences the radio buttons and the
    * text field. Populating has to come before refreshDbRunningStatus, which reads the radio
    * selection to decide which server to probe.
    */
   protected void init() {
      this.structure();
      populateFromData(new DatabaseConnectionOptions().loadOptions());
      refreshDbRunningStatus();
   }
   
   protected void doInit(){
      this.setTitle("SIS Database Configuration");
      
      mLocalDb = new JRadioButton("Single-User Mode");
      mClientDb = new JRadioButton("Multi-User Mode");
      mServerStatus = new JLabel("Not Running");
      mStopServer = new JButton("Stop");
      mStartServer = new JButton("Start");
      mServerName = new JTextField(15);
      mTestServer = new JButton("Test");
      mOK = new JButton("OK");
      mCancel = new JButton("Cancel");
      mServerStatusRefresh = new JButton("Refresh");
      
      // Grouping the buttons makes the two modes exclusive, so at most one is selected at a time.
      ButtonGroup bg = new ButtonGroup();
      bg.add(mLocalDb);
      bg.add(mClientDb);
   }
   
   /**
    * Each element is cast to JComponent, so both control vectors must hold only Swing components;
    * an empty vector changes nothing.
    */
   protected void enableControlArray(Vector controls, boolean enable){
      for (int x=0; x<controls.size(); x++){
         ((JComponent)controls.elementAt(x)).setEnabled(enable);
      }
   }
   
   protected void makeLayout(){
      GBPanel p1 = new GBPanel();
      p1.setInsets(new Insets(0, 3, 0, 3));
      p1.setWeight(100, 0);
      p1.setFill(GridBagConstraints.HORIZONTAL);
      
      p1.setBorder(
         BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder("SIS Database Connection"),
         BorderFactory.createEmptyBorder(1,1,1,1)));
                
      p1.addLast(mLocalDb, 3, 1); // add local db radio button
      p1.addLast(mClientDb, 3, 1); // add client db radio button
      
      // Weight drops to 0 for the label and the Test button and is 100 only for the server field,
      // so the field absorbs all extra width in that row.
      p1.setWeight(0,0);
      // addDbClientControl returns its argument, so a component is registered for enabling and
      // laid out in one expression.
      p1.addNext(addDbClientControl(new JLabel("        DB Server:", SwingConstants.RIGHT)));
      p1.setWeight(100,0);
      p1.addNext(addDbClientControl(mServerName));
      p1.setWeight(0,0);
      p1.addLast(addDbClientControl(mTestServer));
      
      GBPanel p2 = new GBPanel();
      p2.setInsets(new Insets(0, 3, 0, 3));
      p2.setFill(GridBagConstraints.HORIZONTAL);
      p2.setBorder(
         BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder("SIS Database Server"),
         BorderFactory.createEmptyBorder(1,1,1,1)));
      p2.setWeight(100, 0);
      // The status label takes all horizontal slack, so the three buttons stay at natural size on
      // the right.
      p2.addNext(addDbServerControl(mServerStatus));
      p2.setWeight(0, 0);
      p2.addNext(addDbServerControl(mServerStatusRefresh));
      p2.addNext(addDbServerControl(mStartServer));
      p2.addLast(addDbServerControl(mStopServer));
      
      setFill(GridBagConstraints.HORIZONTAL);
      setWeight(100, 0);
      setInsets(new Insets(3, 3, 3, 3));
      addLast(p1, 2, 1);
      addLast(p2, 2, 1);
      // Full weight with no fill and a south-east anchor pushes OK and Cancel into the
      // bottom-right corner at their natural size.
      setWeight(100, 100);
      setFill(GridBagConstraints.NONE);
      setAnchor(GridBagConstraints.SOUTHEAST);
      addNext(mOK);
      setWeight(0, 0);
      addLast(mCancel);
   }
   
   protected JComponent addDbServerControl(JComponent control){
      mDbServerControls.addElement(control);
      return control;
   }

   protected JComponent addDbClientControl(JComponent control){
      mDbClientControls.addElement(control);
      return control;
   }
   
   /**
    * Probes the server chosen on screen, not the saved one, so pressing Refresh after editing the
    * server name reports on the new name.
    */
   protected void refreshDbRunningStatus(){
      if (getOptionsFromDialog().isServerRunning()){
         mServerStatus.setText("Started");
      } else {
         mServerStatus.setText("Stopped");
      }
   }

   protected void createListeners(){
      mServerStatusRefresh.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            refreshDbRunningStatus();
         }
      });
      
      // Only reports whether the server described by the current selections answers; nothing is
      // saved.
      mTestServer.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            if (getOptionsFromDialog().isServerRunning()){
               JOptionPane.showMessageDialog(null, "Connection Succeeded", "Database Connection", JOptionPane.ERROR_MESSAGE);
            } else {
               JOptionPane.showMessageDialog(null, "Connection Failed", "Database Connection", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Checking first means a second start is refused with a message. A failure from startServer
      // is printed and shown, and the label keeps its previous text.
      mStartServer.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            if (getOptionsFromDialog().isServerRunning()) {
               JOptionPane.showMessageDialog(null, "Database already running!", "Database Start", JOptionPane.ERROR_MESSAGE);
            } else {
               try {
                  getOptionsFromDialog().startServer();
                  mServerStatus.setText("Started");
                  JOptionPane.showMessageDialog(null, "Database Started!", "Database Start", JOptionPane.ERROR_MESSAGE);
               } catch(Exception ex) {
                  ex.printStackTrace();
                  JOptionPane.showMessageDialog(null, "Error starting database: " + ex.toString(), "Database Start", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      mStopServer.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            // Stops without first checking whether a server is running, then sets the label to
            // Stopped.
            getOptionsFromDialog().stopServer();
            mServerStatus.setText("Stopped");
            JOptionPane.showMessageDialog(null, "Database Stopped", "Database", JOptionPane.ERROR_MESSAGE);
         }
      });
      
      mLocalDb.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            // Both radio listeners read mClientDb rather than the event source, so either click
            // leaves the client controls enabled exactly when multi-user mode is chosen.
            enableControlArray(mDbClientControls, mClientDb.isSelected());
         }
      });
      
      mClientDb.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            enableControlArray(mDbClientControls, mClientDb.isSelected());
         }
      });
            
      mOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            DatabaseConnectionOptions options = getOptionsFromDialog();
            // An unreachable server in multi-user mode keeps the dialog open so the name can be
            // corrected; single-user mode skips the check.
            if (options.mDbMode.equals(DatabaseConnectionOptions.cDbClientMode) && !options.isServerRunning()){
               JOptionPane.showMessageDialog(null, "Cannot connect to server: " + options.mDbServerName, "Error", JOptionPane.ERROR_MESSAGE);
            } else {           
               // if you made changes to your connection save them and prompt to restart
               if (!options.equals(new DatabaseConnectionOptions().loadOptions())) {
                  // Runs only when the on-screen options differ from a fresh load of the stored
                  // ones, so pressing OK with no changes just closes the dialog.
                  options.saveOptions();
                  JOptionPane.showMessageDialog(null, "Database connection settings have been changed\nSIS must be restarted to reflect the changes.  Press OK to shutdown SIS.", "Database Connection", JOptionPane.ERROR_MESSAGE);
                  // Before System.exit ends the process, any server running in server mode on
                  // localhost is stopped.
                  DatabaseConnectionOptions tmpOptions = new DatabaseConnectionOptions(DatabaseConnectionOptions.cDbServerMode, "localhost");
                  if (tmpOptions.isServerRunning())
                     tmpOptions.stopServer();
                  System.exit(0);
               }
               // Reached only when nothing changed, because the changed branch exits the process
               // first.
               dispose();
            }
         }
      });
      
      mCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e){
            dispose();
         }
      });      
   }
   
   public void dispose(){
      super.dispose();
   }

   public void finalize(){
   }
}
