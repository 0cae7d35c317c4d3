/*
 * Lets the user pick a .tem template file from a directory, with an image preview. doInit lists
 * the directory's non-folder .tem files into mFileList, creating the directory first if it is
 * missing; makeLayout puts the filename field on top, then a logo, the file list and a fixed-size
 * preview box, then the buttons. Selecting an entry copies its name into the filename field, loads
 * that file into a new Template and, in the load callback, shows the graphic named by the first
 * display-only object. Ok records mDirectory plus the filename field as the chosen file and Cancel
 * records a cancel; both dispose the dialog, after which callers read wasCancelled, getFile and
 * getTemplate.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PhotoMarketingPreviewDialog extends GBDialog {
   private SISClient mClient = null;
   private JLabel mPreview = null;
   /**
    * Preview size in pixels, used for both the preview label's preferred size and the box around
    * it, so the layout keeps its size as images load.
    */
   private final static int cPreviewWidth = 152;
   private final static int cPreviewHeight = 205;
   
   private JList mFileList = null;
   private JButton mOk = null;
   private JButton mCancel = null;
   private JTextField mFilename = null;   
   
   // Whether or not the cancel button was clicked.
   private boolean mWasCancelled = false;
   
   /**
    * Set by Ok to mDirectory plus the typed name and cleared by Cancel; it stays null if the
    * window is closed any other way.
    */
   private File mSelectedFile = null;
   public File getFile () {
      return mSelectedFile;
   }
   
   // The directory of files to choose from.
   private String mDirectory = "./";
   
   /**
    * Holds the most recently started image loader; each new selection replaces the reference with
    * a new thread.
    */
   private LoadImageThread mPreviewThread = null;
   
   /** The template that was created if a new file was chosen for editing. */
   private Template mTemplate = null;
   /**
    * Comes from the last list selection, not from the filename field, and stays null if nothing
    * was selected.
    */
   public Template getTemplate () { return mTemplate; }
   
   /**
    * Creates a file chooser dialog with the title "Open - Awards and Certificates" for
    * the given parent Frame.
    */
   public PhotoMarketingPreviewDialog (SISClient client, String initialDirectory) {
      super (client, "Open - Awards and Certificates", true);
      mClient = client;
      // doInit lists this directory, and the preview and Ok resolve file names against it.
      mDirectory = initialDirectory;
      structure();
      pack();
   }

   @Override
   protected void doInit() {
      mOk = new JButton("Ok");
      mCancel = new JButton("Cancel");
      
      // Create the filename field
      mFilename = new JTextField();
      
      // Create the preview label
      
      mPreview = new JLabel();

      // Get all the templates in the directory, creating it if it is missing.
      File folder = new File (mDirectory);
      // mkdir creates only the last path element; if it fails, the listing falls back to the
      // working directory and an error message is shown over the main frame.
      if (folder.exists() == false) {
         if (folder.mkdir() == false) {
            folder = new File ("./");
            JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Failed to create directory " + mDirectory, "Error",
                  JOptionPane.ERROR_MESSAGE);
         }
      }
      // Keeps names ending in ".tem", matched case-sensitively, so "award.TEM" is left out.
      String[] templates = folder.list( new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.endsWith(".tem");
         }
      });
      
      PLUtilities.sortArray(templates);
      
      mFileList = new JList();
      // Create the model
      DefaultListModel model = new DefaultListModel();
      mFileList.setModel(model);

      for (int i = 0; i < templates.length; i++) {
         // Ignore anything that is a folder
         if (new File (mDirectory, templates[i]).isDirectory() == false) {
            // Appending at the current size keeps the order sortArray left the array in.
            model.add(model.getSize(), templates[i]);
         }
      }
   }

   @Override
   protected void makeLayout() {
      setInsets(new Insets (3, 3, 3, 3));
      setAnchor(GridBagConstraints.NORTHEAST);
      setFill(GridBagConstraints.HORIZONTAL);
      setWeight(100, 0);
      addLast(mFilename, 3, 1);
      
      // The logo path is relative, so it is resolved against the working directory.
      JLabel spmLogo = new JLabel (new ImageIcon ("support/spm_logo.jpg"));
      GBPanel logoBox = new GBPanel();
      logoBox.setBorder(BorderFactory.createEtchedBorder());
      logoBox.setWeight(100, 100);
      logoBox.setFill(GridBagConstraints.BOTH);
      logoBox.setAnchor(GridBagConstraints.NORTH);
      logoBox.addLast(spmLogo);
      logoBox.setPreferredSize (new Dimension (96, 155));
      
      // No fill and zero weight keep the logo column fixed, so resizing goes to the file list.
      setFill(GridBagConstraints.NONE);
      setWeight(0, 0);
      addNext(logoBox);

      JScrollPane fileBox = new JScrollPane(mFileList);
      setFill(GridBagConstraints.BOTH);
      setWeight(100, 100);
      addNext(fileBox, 1, 2);
      
      // Overriding getPreferredSize fixes the preview at 152 by 205 whatever icon it holds.
      mPreview = new JLabel() {
         public Dimension getPreferredSize () {
            return new Dimension (cPreviewWidth, cPreviewHeight);
         }
      };
      
      JPanel previewBox = new JPanel();
      previewBox.setBorder(BorderFactory.createEtchedBorder());
      previewBox.add(mPreview);
      previewBox.setPreferredSize(new Dimension(cPreviewWidth, cPreviewHeight));
      setFill(GridBagConstraints.NONE);
      setWeight(0, 0);
      addLast(previewBox, 1, 2);
      
      GBPanel buttonPanel = new GBPanel();
      buttonPanel.setFill(GridBagConstraints.HORIZONTAL);
      buttonPanel.setWeight(100, 0);
      buttonPanel.addLast(mOk);
      buttonPanel.addLast(mCancel);
      
      // Add the buttons to the bottom 
      setFill(GridBagConstraints.HORIZONTAL);
      // The buttons sit in their own panel anchored at the bottom right.
      setAnchor(GridBagConstraints.SOUTHEAST);
      setWeight (0, 0);
      addLast(buttonPanel);
   }
   
   /** @return whether the cancel button was pressed to close the dialog. */
   public boolean wasCancelled () {
      return mWasCancelled;
   }

   @Override
   protected void createListeners() {
      mFileList.addListSelectionListener(new ListSelectionListener () {

         /* 
          * When a file is selected, preview and load.
          * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
          */
         public void valueChanged(ListSelectionEvent e) {
            try {
               // Any exception here, including the one from a null selected value when the
               // selection is cleared, is caught and ignored below.
               String filename = mFileList.getSelectedValue().toString();
               // Selecting the name already in the field does nothing, so a file is not loaded
               // again when selection events repeat for the same entry.
               if (filename.equals(mFilename.getText()) == false) {
                  // The old preview is cleared at once so it is not shown next to a different
                  // filename.
                  mPreview.setIcon(null);
                  
                  // Set the filename text field
                  mFilename.setText(filename);
                  
                  // Load the template
                  mTemplate = new Template();
                  // The Runnable handed to load reads mTemplate's objects, so it works on the
                  // Template created just above.
                  mTemplate.load(new File (mDirectory, filename).toString(), new Runnable() {
                     public void run () {
                        LinkedList<TemplateObject> objects = mTemplate.getObjects();
                        for (int i = 0; i < objects.size(); i++) {
                           TemplateObject obj = objects.get(i);
                           // Only display-only objects are considered; their static text is used
                           // as a file name inside the graphics folder.
                           if (obj.getDisplayOnly() == false) continue;
                           
                           // Load the graphic...
                           File graphic = new File ("graphics", obj.getStaticText());
                           mPreviewThread = new LoadImageThread
                              (graphic.toString(), mPreview, mPreview.getSize(), true) {
                                 // When the loader finishes, its image becomes the preview icon.
                                 public void completed() {
                                    ImageIcon icon = new ImageIcon (this.getImage());
                                    mPreview.setIcon(icon);
                                 }
                              };
                           mPreviewThread.start();
                           // Stops after the first display-only object, so at most one image is
                           // started per selection.
                           break;
                        }
                     }
                  });
               }
               
            } catch (Exception ex) {}
         }
         
      });
      
      mOk.addActionListener(new ActionListener () {

         public void actionPerformed(ActionEvent e) {
            String filename = mFilename.getText();
            // An empty filename field keeps the dialog open and records nothing.
            if (filename.length() == 0) {
               return;
            } else {       
               // Resolved against mDirectory, so a typed name that is not in the list is accepted
               // as it is.
               mSelectedFile = new File (mDirectory, filename);
               mWasCancelled = false;
               PhotoMarketingPreviewDialog.this.dispose();
            }
         }
         
      });
      
      mCancel.addActionListener(new ActionListener () {
         public void actionPerformed(ActionEvent e) {
            // Clearing the file as well means getFile is null after Cancel.
            mWasCancelled = true;
            mSelectedFile = null;
            PhotoMarketingPreviewDialog.this.dispose();
         }
      });
      
      if (mSelectedFile != null)
         mFileList.setSelectedValue(mSelectedFile.getName(), true);
   }

   public void show () {
      // The dialog is centred over the client window on every show.
      setLocationRelativeTo(mClient);
      super.show();
   }
}
