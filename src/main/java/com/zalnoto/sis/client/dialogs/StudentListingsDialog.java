/*
 * Lets the user build an ordered list of student fields, save it to or load it from a binary .lst
 * file, and print one line per tagged student with those fields; in export mode the list is handed
 * back through getListing instead. Two Vectors back the two JLists: mRemaining holds the fields
 * not yet chosen and mListing holds the chosen ones in print order. Every button handler edits
 * these Vectors, gives them back to the JLists and then calls refreshButtons, so the buttons stay
 * consistent with the selection. resetListData rebuilds both Vectors from the session's field
 * names and must run before open, which moves saved fields from the remaining Vector into the
 * listing. Printing runs in PrintingThread, which reads the title, font size, page-number choice
 * and listing from the dialog while it draws.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.NumericTextField;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog allows the user to create, open, save, and print
 * Student Listings related to given queries.
 * @see Query
 * @see SISClient
 */

public class StudentListingsDialog extends GBDialog
{
  /**
   * Point sizes offered for the row text; the chosen Integer is written as the first int of a
   * saved listing file.
   */
  protected static final Integer [] cFONTSIZES =
  {
    new Integer(8), new Integer(9), new Integer(10), new Integer(11), new Integer(12), new Integer(14),
    new Integer(16), new Integer(18), new Integer(20), new Integer(22), new Integer(24), new Integer(26),
    new Integer(28), new Integer(36), new Integer(48), new Integer(72)
  };
  
  private JButton        mNew           = null;
  private JButton        mOpen          = null;
  private JButton        mSave          = null;
  private JButton        mInsert        = null;
  private JButton        mRemove        = null;
  private JButton        mReset         = null;
  private JButton        mMoveUp        = null;
  private JButton        mMoveDown      = null;
  private JButton        mClose         = null;
  private JButton        mCancel        = null;
  private JList          mRemainingList = null;
  private JList          mListingList   = null;
  /**
   * Fields not yet chosen, in field-index order with Classes last after a reset; mRemainingList
   * shows this Vector and is given it again after each change.
   */
  private Vector         mRemaining     = null;
  /**
   * Chosen fields in the order they are printed and saved; Cancel sets it to null.
   */
  private Vector         mListing       = null;
  
  /**
   * Returns the chosen fields once the dialog has closed, or null after Cancel.
   */
  public Vector getListing() { return mListing; }
  
  /**
   * Position of the last field name that starts with "Unknown:"; drawRow subtracts one from any
   * field index above it before asking the student for a value.
   */
  private int            mSecondIdentIndex = 0;
  private JButton        mPrint            = null;
  /**
   * Shown in the window title; it is "Unnamed.lst" until a file is opened or saved.
   */
  private String         mFileName         = "";
  /**
   * Null when built from the SISClient constructor; printing then uses the client's tagged student
   * records.
   */
  private Query          mQuery            = null;
  private SISClient      mClient           = null;
  private JTextField     mTitle            = null;
  private JCheckBox      mPageNumbers      = null;
  private JComboBox      mFontSizes        = null;
  /**
   * Top margin in inches, since printing multiplies it by the page resolution.
   */
  private NumericTextField mTopMargin      = null;
  /**
   * When true the dialog offers Export and Cancel instead of Print and Close, and it hides the
   * title, font and margin controls.
   */
  private boolean        mExportMode       = false;

  /**
   * Creates a new StudentListingsDialog for the given Query.  If exportMode is true,
   * this dialog will operate in export mode.
   */

  public StudentListingsDialog(Query query, boolean exportMode)
  {
    // The query is the parent window, and the client is taken from it, so both constructors have
    // mClient set before structure() builds the dialog.
    super(query, "Student Listings", true);

    mQuery = query;
    mClient = mQuery.getClient();
    mExportMode = exportMode;

    structure();
  }

  /**
   * Creates a new StudentListingsDialog for the given SISClient parent.  If
   * exportMode is true, this dialog will operate in export mode.
   */

  public StudentListingsDialog(SISClient sisClient, boolean exportMode)
  {
    super(sisClient, "Field Selection", true);

    // Without a query the printed students come from the client's tagged records.
    mQuery = null;
    mClient = sisClient;
    mExportMode = exportMode;

    structure();
  }

  /**
   * Internal method defined as part of GBDialog's structure().
   */
  
  protected void doInit()
  {
    // Must come first, because the two JLists below are built over mRemaining and mListing.
    resetListData();

    mNew           = new JButton("New");
    mOpen          = new JButton("Open");
    mSave          = new JButton("Save");
    mInsert        = new JButton("Insert >");
    mRemove        = new JButton("< Remove");
    mReset         = new JButton("Reset");
    mMoveUp        = new JButton("Move Up");
    mMoveDown      = new JButton("Move Down");
    mPrint         = new JButton("Print");
    // Both labels only dispose the dialog, which leaves mListing in place for getListing.
    if (mExportMode)
    {
      mClose       = new JButton("Export");
    }
    else
    {
      mClose       = new JButton("Close");
    }
    mCancel        = new JButton("Cancel");
    mRemainingList = new JList<>(mRemaining);
    mListingList   = new JList<>(mListing);
    mFileName      = "Unnamed.lst";
    mTitle         = new JTextField();
    mPageNumbers   = new JCheckBox("Page Numbers");
    mFontSizes     = new JComboBox<>(cFONTSIZES);
    // Defaults to half an inch and is limited to 0 through 100.
    mTopMargin     = new NumericTextField("0.50");
    mTopMargin.setRange(0.0, 100.0);

    refreshTitle();

    mRemainingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mListingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  }

  /**
   * Internal method defined as part of GBDialog's structure().
   */
  
  protected void makeLayout()
  {
    JScrollPane rPane = new JScrollPane(mRemainingList);
    JScrollPane lPane = new JScrollPane(mListingList);

    // Gives the chosen list the same preferred size as the remaining list, so the two columns
    // start out equal.
    lPane.setPreferredSize(rPane.getPreferredSize());

    setFill(GridBagConstraints.BOTH);
    setInsets(new Insets(3, 3, 3, 3));
    setAnchor(GridBagConstraints.NORTH);
    setWeight(0, 0);

    GBPanel buttonPanel = new GBPanel();
    buttonPanel.setInsets(new Insets(3, 3, 3, 3));
    buttonPanel.setWeight(100, 0);
    buttonPanel.setFill(GridBagConstraints.HORIZONTAL);
    buttonPanel.addNext(mNew);
    buttonPanel.addNext(mOpen);
    buttonPanel.addNext(mSave);
    // Export mode puts Cancel in Print's place, giving a way to close with a null listing.
    if (mExportMode == true)
    {
      buttonPanel.addNext(mCancel);
    }
    else
    {
      buttonPanel.addNext(mPrint);
    }
    buttonPanel.addLast(mClose);
    addLast(buttonPanel, 4, 1);

    if (mExportMode == false)
    {
      GBPanel titlePanel = new GBPanel();
      titlePanel.setInsets(new Insets(3, 3, 3, 3));
      titlePanel.addNext(mPageNumbers);
      titlePanel.addNext(new JLabel("Font Size:"));
      titlePanel.addNext(mFontSizes);
      titlePanel.setAnchor(GridBagConstraints.EAST);
      titlePanel.setWeight(25, 0);
      titlePanel.addNext(new JLabel("Top Margin:"));
      titlePanel.setWeight(25, 0);
      titlePanel.setFill(GridBagConstraints.HORIZONTAL);
      titlePanel.addLast(mTopMargin);
      setWeight(100, 0);
      addLast(titlePanel, 4, 1);

      GBPanel titlePanel2 = new GBPanel();
      titlePanel2.setInsets(new Insets(3, 3, 3, 3));
      titlePanel2.addNext(new JLabel("Title:"));
      titlePanel2.setWeight(100, 0);
      titlePanel2.setFill(GridBagConstraints.HORIZONTAL);
      titlePanel2.addLast(mTitle);
      setWeight(100, 0);
      addLast(titlePanel2, 4, 1);
    }

    setWeight(100, 100);
    addNext(rPane, 1, 3);

    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(0, 0);
    addNext(mInsert);

    setFill(GridBagConstraints.BOTH);
    setWeight(100, 100);
    addNext(lPane, 1, 3);
    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(0, 0);
    addLast(mMoveUp);
    right();
    addLast(mRemove);
    setAnchor(GridBagConstraints.SOUTH);
    right();
    addNext(mReset);
    right();
    addLast(mMoveDown);

    mPrint.setEnabled(!mExportMode);
  }

  /**
   * Internal method defined as part of GBDialog's structure().
   */
  
  protected void createListeners()
  {
    /**
     * "New" button action performed.
     */
    
    mNew.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Replaces both Vectors, so the JLists must be handed the new ones before refreshButtons
        // reads them.
        resetListData();

        mFileName = "Unnamed.lst";

        mRemainingList.setListData(mRemaining);
        mListingList.setListData(mListing);
        refreshTitle();

        refreshButtons();

        mTitle.setText("");
      }
    });
    
    /**
     * "Open" button action performed.
     */
    
    mOpen.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        try
          {
          // Lists only names ending in .lst from the listings directory.
          SingleDirectoryFileChooser fcd = new SingleDirectoryFileChooser(mClient, "Open", "listings", true, null, false, new FilenameFilter()
            {
            public boolean accept(File dir, String name)
              {
              return name.endsWith(".lst");
              }
          });

          fcd.show();

          if (fcd.wasCancelled() == true)
          {
            return;
          }

          // open needs a fresh state, with every field in mRemaining and an empty mListing,
          // because it moves fields from the first Vector to the second.
          resetListData();
          open(fcd.getFile());
          mFileName = fcd.getFile().getName();

          mRemainingList.setListData(mRemaining);
          mListingList.setListData(mListing);
          refreshTitle();

          refreshButtons();
        }
        catch (FileNotFoundException fnfe) { fnfe.printStackTrace(); }
      }
    });
    
    /**
     * "Save" button action performed.
     */
    
    mSave.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        try
          {
          // Offers the current file name as the default, with the lst extension.
          SingleDirectoryFileChooser fcd = new SingleDirectoryFileChooser(mClient, "Save", "listings", true, mFileName, "lst", false);

          fcd.show();

          if (fcd.wasCancelled() == true)
          {
            return;
          }

          // The chosen path goes through PLUtilities.ensureExtension with ".lst", and the name of
          // the resulting file, not the typed one, becomes the title.
          File file = new File(PLUtilities.ensureExtension(fcd.getFile().getPath(), ".lst"));
          // save has already shown an error on failure; returning here keeps the old file name in
          // the title.
          if (save(file) == false)
          {
            return;
          }
          mFileName = file.getName();

          refreshTitle();
        }
        catch (FileNotFoundException fnfe) { fnfe.printStackTrace(); }
      }
    });
    
    /**
     * "Insert" button action performed.
     */
    
    mInsert.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        int selectedindex = 0;
        int listingindex = 0;
        // Insert is enabled only while the remaining list has a selection (see refreshButtons), so
        // this is the field to move.
        Object selectedField = mRemainingList.getSelectedValue();

        selectedindex = mRemainingList.getSelectedIndex();

          mRemaining.removeElement(selectedField);
          mRemainingList.setListData(mRemaining);
          // Keeps the selection on the same row, so repeated clicks insert consecutive fields; if
          // the last row was taken, e.g. row 4 of 5, the selection falls back to the new last row
          // 3.
          if (mRemaining.size() > 0)
          {
            if (selectedindex < mRemaining.size())
            {
              mRemainingList.setSelectedIndex(selectedindex);
            }
            else
            {
              mRemainingList.setSelectedIndex(mRemaining.size() - 1);
            }
          }

          listingindex = mListingList.getSelectedIndex();
          // With a listing row selected the field goes right after it and becomes selected;
          // otherwise it is appended at the end and the first row is selected.
          if (listingindex >= 0)
          {
            mListing.insertElementAt(selectedField, listingindex + 1);
            mListingList.setListData(mListing);
            mListingList.setSelectedIndex(listingindex + 1);
          }
          else
          {
            mListing.addElement(selectedField);
            mListingList.setListData(mListing);
            mListingList.setSelectedIndex(0);
          }

        refreshButtons();
      }
    });
    
    /**
     * "Remove" button action performed.
     */
    
    mRemove.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        int selectedindex = 0;
        int remainingindex = 0;
        // Remove is enabled only while a listing row is selected.
        Field selectedField = (Field)mListingList.getSelectedValue();

        selectedindex = mListingList.getSelectedIndex();

          mListing.removeElement(selectedField);
          mListingList.setListData(mListing);
          if (mListing.size() > 0)
          {
            if (selectedindex < mListing.size())
            {
              mListingList.setSelectedIndex(selectedindex);
            }
            else
            {
              mListingList.setSelectedIndex(mListing.size() - 1);
            }
          }

          // Puts the field back before the first remaining field with a larger index, e.g.
          // removing 5 from [2, 3, 7, -1] gives [2, 3, 5, 7, -1]; the loop runs up to size
          // inclusive, so a field with no larger index after it goes at the end.
          if (mRemaining.size() > 0)
          {
            for (remainingindex = 0; remainingindex <= mRemaining.size(); remainingindex++)
            {
              if (remainingindex == mRemaining.size() || selectedField.getIndex() < ((Field)mRemaining.elementAt(remainingindex)).getIndex())
              {
                mRemaining.insertElementAt(selectedField, remainingindex);
                mRemainingList.setListData(mRemaining);
                mRemainingList.setSelectedIndex(remainingindex);
                break;
              }
            }
          }
          else
          {
            mRemaining.addElement(selectedField);
            mRemainingList.setListData(mRemaining);
            mRemainingList.setSelectedIndex(0);
          }

        refreshButtons();
      }
    });
    
    /**
     * "Reset" button action performed.
     */
    
    mReset.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Moves every field back to the remaining list; the title, font, margin and file name are
        // left as they are.
        resetListData();
        mRemainingList.setListData(mRemaining);
        mListingList.setListData(mListing);

        refreshButtons();
      }
    });
    
    /**
     * "Close" button action performed.
     */
    
    mClose.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        dispose();
      }
    });
    
    /**
     * "Cancel" button action performed.
     */
    
    mCancel.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // A null listing is how getListing reports Cancel; Close and Export leave the listing in
        // place.
        mListing = null;
        dispose();
      }
    });
    
    /**
     * "Move Up" button action performed.
     */
    
    mMoveUp.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Move Up is enabled only below the first row, so selectedindex - 1 is at least 0; e.g.
        // row 3 is taken out and put back at 2, and the selection follows it.
        Object selectedField = mListingList.getSelectedValue();
        int selectedindex = mListingList.getSelectedIndex();

          mListing.removeElement(selectedField);
          mListing.insertElementAt(selectedField, selectedindex - 1);
          mListingList.setListData(mListing);
          mListingList.setSelectedIndex(selectedindex - 1);

        refreshButtons();
      }
    });
    
    /**
     * "Move Down" button action performed.
     */
    
    mMoveDown.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Enabled only above the last row; the removal shrinks the Vector by one, so inserting at
        // selectedindex + 1 moves the field one place down, e.g. row 1 of 3 ends at row 2.
        Object selectedField = mListingList.getSelectedValue();
        int selectedindex = mListingList.getSelectedIndex();

          mListing.removeElement(selectedField);
          mListing.insertElementAt(selectedField, selectedindex + 1);
          mListingList.setListData(mListing);
          mListingList.setSelectedIndex(selectedindex + 1);

        refreshButtons();
      }
    });
    
    /**
     * "Fields" list selection changed.
     */
    
    mRemainingList.addListSelectionListener(new ListSelectionListener()
      {
      // A selection change in either list recomputes which buttons apply.
      public void valueChanged(ListSelectionEvent e)
        {
        refreshButtons();
      }
    });
    
    /**
     * "Listing" list selection changed.
     */
    
    mListingList.addListSelectionListener(new ListSelectionListener()
      {
      public void valueChanged(ListSelectionEvent e)
        {
        refreshButtons();
      }
    });
    
    /**
     * "Print" button action performed.
     */
    
    mPrint.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Stays at half an inch when the margin text cannot be parsed.
        float topMargin = 0.5f;

        try
        {
          topMargin = mTopMargin.getDoubleValue().floatValue();
        }
        catch (java.text.ParseException pe)
        {
        }

        // Printing runs on its own thread, so the print dialog and page drawing do not hold the
        // Swing event thread.
        new PrintingThread(topMargin).start();
      }
    });
  };

  /**
   * Internal method to show the dialog.  This overrides GBDialog's
   * show() method so that the buttons can be correctly refreshed.
   */
  
  public void show()
  {
    // Sets the button states for the current lists before the dialog appears.
    refreshButtons();

    super.show();
  }

  /**
   * Internal method to refresh the enabled state of the buttons.
   */
  
  private void refreshButtons()
  {
    int selectedindex = 0;
    int fieldcount = 0;

    // Insert needs a field picked in the remaining list.
    if (mRemainingList.getSelectedValue() != null)
    {
      mInsert.setEnabled(true);
    }
    else
    {
      mInsert.setEnabled(false);
    }

    // Reset has something to undo only once fields have been chosen.
    if (mListing.size() > 0)
    {
      mReset.setEnabled(true);
    }
    else
    {
      mReset.setEnabled(false);
    }

    selectedindex = mListingList.getSelectedIndex();
    if (selectedindex >= 0)
    {
      mRemove.setEnabled(true);

      fieldcount = mListingList.getModel().getSize();
      // Move Up needs a row above and Move Down a row below; e.g. with 3 rows and row 2 selected
      // only Move Up is enabled, and a single row enables neither.
      if (selectedindex > 0 && fieldcount > 1)
      {
        mMoveUp.setEnabled(true);
      }
      else
      {
        mMoveUp.setEnabled(false);
      }
      if (selectedindex < fieldcount - 1)
      {
        mMoveDown.setEnabled(true);
      }
      else
      {
        mMoveDown.setEnabled(false);
      }
    }
    else
    {
      mRemove.setEnabled(false);
      mMoveUp.setEnabled(false);
      mMoveDown.setEnabled(false);
    }
  }

  /**
   * Internal method to load the list widgets with data.
   */
  
  private void resetListData()
  {
    String[] defaultitems;

    try
    {
      // Load the field names from the session's general manager; "Unknown:" entries are skipped
      defaultitems = mClient.getSession().getGeneralManager().getFieldNames();
      // Entry 0 is never turned into a field, so i starts at 1, and each kept name's position
      // becomes its field index, which is what saved files and drawRow use.
      mRemaining = new Vector(defaultitems.length-2);
      int identIndex = 1;
      for (int i=1; i<defaultitems.length; i++)
      {
        // indexOf returning 0 means the name starts with "Unknown:"; such names are left out and
        // the last position is kept for drawRow's index shift.
        if(defaultitems[i].indexOf("Unknown:")!=0)
        {
          System.out.println(defaultitems[i]+", "+i);
          mRemaining.addElement(new Field(defaultitems[i], i, i, true, null));
        }
        else
        {
          mSecondIdentIndex = i;
          identIndex++;
        }
      }
      
      // Add "Classes" field
      mRemaining.addElement(new Field("Classes", -1, -1, true, null));
    }
    catch (RemoteException re) { re.printStackTrace(); }

    // Runs even when the field names could not be fetched; in that case mRemaining keeps its
    // previous Vector.
    mListing = new Vector();
  }

  /**
   * Internal method to save the listing file.
   */
  
  private boolean save(File file)
  {
    try
    {
      // File layout in order: int font size, UTF title, boolean page numbers, float top margin,
      // then one int field index per chosen field, with Classes written as -1; open reads it back
      // in the same order.
      FileOutputStream fos = new FileOutputStream(file);
      DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));

      dos.writeInt(((Integer)mFontSizes.getSelectedItem()).intValue());
      dos.writeUTF(mTitle.getText());

      
      dos.writeBoolean(mPageNumbers.isSelected());  // page numbers: true == on; else false==off

      float topMargin = 0.5f;
      try
      {
        topMargin = mTopMargin.getDoubleValue().floatValue();
      }
      catch (java.text.ParseException pe)
      {
      }
      dos.writeFloat(topMargin);

      for (int i=0; i<mListing.size(); i++)
      {
        dos.writeInt(((Field)mListing.elementAt(i)).getIndex());
      }

      // Flushes the buffered bytes before the file stream underneath is closed, or they would not
      // reach the file.
      dos.flush();
      fos.close();
      return true;
    } catch (IOException e)
    { 
      e.printStackTrace();
      // Reports the failure and returns false, so the Save handler keeps the old file name.
      JOptionPane.showMessageDialog(this, "Unable to save " + file.getName() + ".", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  } // save

  /**
   * Internal method to open the listing file.
   */
  
  private void open(File file)
  {
    try
    {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      DataInputStream dis = new DataInputStream(bis);

      try
      {
        // Reads the header in the order save wrote it; a file shorter than the header ends in the
        // EOFException caught below and keeps the values read so far.
        mFontSizes.setSelectedItem(new Integer(dis.readInt()));
        mTitle.setText(dis.readUTF());
        mPageNumbers.setSelected(dis.readBoolean());
        mTopMargin.setValue(dis.readFloat());
        
        // Each remaining 4 bytes are one field index; a trailing partial int is not read.
        while (bis.available() >= 4)
        {
          Field field;
          int index;

          index = dis.readInt();

          // Moves the matching field from remaining to the end of the listing, so the saved order
          // comes back; an index with no match left in remaining, such as a repeat, is skipped.
          for (int x = 0; x < mRemaining.size(); x++)
          {
            field = (Field)mRemaining.elementAt(x);
            if (index == field.getIndex())
            {
              mRemaining.removeElement(field);
              mListing.insertElementAt(field, mListing.size());
              break;
            }
          }
        }
      }
      catch (java.io.EOFException eofe) { eofe.printStackTrace(); }

      fis.close();
    } catch (IOException e)
    { 
      e.printStackTrace();
    }
    
  } // open

  /**
   * Internal method to refresh the title based on the file name.
   */
  
  private void refreshTitle()
  {
    if (mExportMode == true)
    {
      setTitle("Export: " + mFileName);
    }
    else
    {
      setTitle("Student Listings: " + mFileName);
    }
  }

  /** 
   * Inner class to handle the printing.
   */
  
  class PrintingThread extends Thread
  {
    private PrintJob mPrintJob = null;
    /**
     * Shadows the dialog's margin field and holds the inch value read when Print was pressed.
     */
    private float mTopMargin = 0f;

    /** 
     * Creates a new PrintingThread.
     */

    public PrintingThread(float topMargin)
    {
      super();

      mTopMargin = topMargin;
    }

    /**
     * Internal method to execute the thread.
     */
    
    public void run()
    {
      // A null job means the print dialog was cancelled, and nothing is printed.
      mPrintJob = Toolkit.getDefaultToolkit().getPrintJob(mClient, "sis - student listings", new Properties());
      if (mPrintJob == null)
      {
        return;
      }
      Graphics g = mPrintJob.getGraphics();
      Dimension size = mPrintJob.getPageDimension();
      // without a query the main window's tagged students print
      LinkedList taggedStudents = mQuery != null ? mQuery.getTaggedStudents() : mClient.getTaggedStudentRecords();
      mClient.getSession().getIdentity();
      mClient.getSession().getStudentManager();
      int pageNumber = 1;
      int startY = 0;
      Student student;
      int lineHeight = 0;


      // drawErata draws the title and switches to the row font, so the line height measured next
      // uses the selected font size.
      startY = 0 + drawErata(g, size, pageNumber);

      // e.g. an ascent of 9 plus a descent of 3 gives rows 12 pixels apart.
      lineHeight = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
      // On the first page this leaves one blank line between the title and the first row; each row
      // then adds a further line before it is drawn.
      startY = startY + lineHeight;

      for (int x = 0; x < taggedStudents.size(); x++)
      {
        student = (Student)taggedStudents.get(x);

        startY += lineHeight;

        drawRow(g, student, startY);

        // When the next row would pass the page height the page is finished: disposing the
        // Graphics ends that page and a new one is fetched with its own heading, and rows there
        // start one line below the title baseline.
        if (startY + lineHeight > size.height)
        {
          pageNumber++;
          g.dispose();
          g = mPrintJob.getGraphics();

          startY = 0 + drawErata(g, size, pageNumber);
        }
      }
      
      g.dispose();
      // Ends the job, which sends the drawn pages to the printer.
      mPrintJob.end();
    }


    /**
     * Internal method to center a string.
     */
    
    public void drawCenteredString(Graphics g, String s, int x, int width, int y)
    {
      // e.g. a 200-pixel string on a 600-pixel-wide page starts at x 200.
      int stringWidth = g.getFontMetrics().stringWidth(s);

      g.drawString(s, x + (width / 2 - stringWidth / 2), y);
    }

    /**
     * Internal method to draw a row.
     */
    
    public void drawRow(Graphics g, Student student, int startY)
    {
      String row = "";
      
      // Fetches the full record through the session's student manager; if that throws, the row is
      // built from the record passed in.
      try
      {
        // the query's students carry no custom fields and no classes: the row reads the whole student
        student = (Student)mClient.getSession().getStudentManager().get(student.getIdentity(), mClient.getSession().getIdentity());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      for (int x = 0; x < mListing.size(); x++)
      {
        // Example of the index shift below: with mSecondIdentIndex 5, field 7 reads student value
        // 6, while field 4 reads value 4.
        Field listingField = (Field)mListing.elementAt(x);
        if (x != 0)
        {
          row += ", ";
        }

        if (listingField.getIndex() == -1) // index -1 stands for the classes
        {
          // Each class prints as room, period, teacher, subject; a class whose four parts are all
          // empty gives ", , , " and is left out.
          Student.StudentClass[] classes = student.getClasses();
          String classRow = "";
          for (int c = 0; c < classes.length; c++)
          {
            String oneClass = classes[c].getRoom() + ", " + classes[c].getPeriod() + ", " + classes[c].getTeacher() + ", " + classes[c].getSubject();
            if (!oneClass.equals(", , , "))
            {
              classRow += (classRow.length() == 0 ? "" : ", ") + oneClass;
            }
          }
          row += classRow;
        }
        else
        {
          // the field list counts the CUSTOMS table's IDENT (mSecondIdentIndex) before the customs, the student does not
          row += student.getFieldValue(listingField.getIndex() > mSecondIdentIndex ? listingField.getIndex() - 1 : listingField.getIndex());
        }
      }
      
      // Rows start half an inch from the left edge, e.g. 36 pixels at 72 pixels per inch.
      g.drawString(row, (int)(mPrintJob.getPageResolution() * 0.5f), startY);
    }

    /**
     * Internal method to draw the heading information.
     */
    
    public int drawErata(Graphics g, Dimension size, int pageNumber)
    {
      // The title baseline is the top margin in inches times pixels per inch, plus the title
      // font's ascent, e.g. 0.5 x 72 = 36 plus an ascent of 13 gives 49.
      float y = mPrintJob.getPageResolution() * mTopMargin;

      g.setFont(new Font("Arial", Font.BOLD, 14));

      y = y + g.getFontMetrics().getAscent();

      drawCenteredString(g, mTitle.getText(), 0, size.width, (int)y);

      // Leaves the selected plain font on g, which the line-height measure and drawRow then use
      // for the rows.
      g.setFont(new Font("Arial", Font.PLAIN, Integer.parseInt(mFontSizes.getSelectedItem().toString())));

      if (mPageNumbers.isSelected())
      {
      
        // The page number sits 0.3 inch in from the right and bottom edges, e.g. about 21 pixels
        // at 72 pixels per inch.
        float pageNumberInset = 0.3f * mPrintJob.getPageResolution();
        String pageNumberLabel = Integer.toString(pageNumber);
          
        g.drawString(pageNumberLabel, size.width - g.getFontMetrics().stringWidth(pageNumberLabel) - (int)pageNumberInset, size.height - (int)pageNumberInset);
      }

      // Returns the title baseline, from which the caller counts row positions.
      return (int)y;
    }

  }
  // class PrintingThread

}
