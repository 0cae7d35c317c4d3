/*
 * Loads a comma- or tab-delimited file into a table, lets the user map each column to a student
 * field through an editable combo-box header, and then either adds every row as a new student or
 * merges rows into existing students through the client's session. The table model holds the
 * parsed rows, and each column's header value is the Field that column feeds. createStudent turns
 * one row into a Student by column position using those headers. Column mappings can be saved to
 * and restored from a ".map" file holding one int per column. Import and merge each run on
 * background threads that report through a progress monitor and dispose the dialog when they
 * finish.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.AlreadyCheckedOutException;
import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.EditableHeader;
import com.zalnoto.util.EditableHeaderTableColumn;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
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
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 *  Displays an ImportDialog
 */
public class ImportDialog extends GBDialog
{
    /**
     * Owning client: parent for the file dialogs and choosers, and source of the Session the
     * worker threads use.
     */
    private SISClient mClient = null;
    public SISClient getClient() { return mClient; }
    
    private JTable mDataTable = null;
    private JButton mOpen = null;
    private JButton mMerge = null;
    private JButton mClose = null;
    private JButton mImport = null;
    private JButton mSaveMappings = null;
    private JButton mLoadMappings = null;
    private JLabel mNumberRecords = null;
    private JComboBox mComboFields = null; 
    private JScrollPane mScrollPane = null;               
      
    /**
     * Header Fields in column order. Built on the first createStudent call and reused for every
     * later row, so header changes made after that call are not picked up while this dialog lives.
     */
    private Vector mFieldColumns = null;
    
    /**
     * Sentinel meaning "skip this column". createStudent compares against it by identity, so only
     * this instance counts as do-not-import. Every header starts out set to it.
     */
    private Field mDNIField = new Field("Do Not Import", -1, -1, true, null);
    /**
     * Full default field list. The merge copies values by position j in this array.
     */
    private Field [] mFields = Field.cDefaultFieldObjs;
    /**
     * Slot 0 holds the Do Not Import sentinel and the visible fields follow. Trailing slots stay
     * null when some fields are hidden.
     */
    private Field [] mDisplayFields = null;
    
    /**
     * Default name offered by the Save Mappings chooser. It is replaced by the name of the last
     * file saved.
     */
    private String mFileName = null;
  
    /**
     * mClient is stored before structure() because makeLayout hands it to the table model and the
     * listeners use it as a dialog parent.
     */
    public ImportDialog(SISClient client) 
    { 
        super(client, "Import", true ); 
        mClient = client;
        structure();
    }
                 
    /**
     * Creates the buttons and the record label. They must exist before createListeners attaches
     * listeners to them and before makeLayout places them.
     */
    protected void doInit()
    {  
        mOpen = new JButton("Open");
        mMerge = new JButton("Merge");
        mClose = new JButton("Close");
        mImport = new JButton("Import");
        mSaveMappings = new JButton("Save Mappings");
        mLoadMappings = new JButton("Load Mappings");
        mNumberRecords = new JLabel("Total of 0 records to be imported.");
        
        mFileName = "Unnamed.map";
        
        setButtonsEnabled(true, true);
    }
    
    /**
     * Builds the field combo, the display field list, the table with one editable header per
     * display slot, and the grid layout of table, label and buttons.
     */
    protected void makeLayout()
    {
        int i = 0;    

        setInsets(new Insets(3,3,3,3));
        setFill(GridBagConstraints.HORIZONTAL);
        setAnchor(GridBagConstraints.CENTER);
        setWeight(100,100);
        
        mComboFields = new JComboBox();
        // Example: 10 fields with 8 visible gives 11 slots. Slots 0–8 are filled, slots 9–10 stay
        // null, and the combo gets 9 items.
        mDisplayFields = new Field[mFields.length + 1];
        
        i = 0;
        mDisplayFields[i++] = mDNIField;
        mComboFields.addItem(mDNIField);
        for (int j = 0; j < mFields.length; j++)
        {
            if (mFields[j].isVisible())
            {
                mDisplayFields[i++] = mFields[j];
                mComboFields.addItem(mFields[j]);                
            }
        }
            
        // The model receives mDisplayFields including any null slots. The header loop below
        // assumes the model yields at least mDisplayFields.length columns.
        mDataTable = new JTable(new ImportDataTableModel(mClient, mDisplayFields));
        
        TableColumnModel cModel = mDataTable.getColumnModel();
        // The casts to EditableHeaderTableColumn below require the column model to hold that
        // column type.
        EditableHeader eh = new EditableHeader(cModel);
        mDataTable.setTableHeader( eh );
        
        ComboRenderer lRenderer = new ComboRenderer(mDisplayFields);
        mComboFields.setMaximumRowCount(14);
        
        mComboFields.setSelectedIndex( 0 );
        // All columns share the one combo editor and the one renderer. Each starts mapped to Do
        // Not Import, so a fresh table imports nothing until headers are chosen.
        for (i = 0; i < mDisplayFields.length; i++)
        {
            EditableHeaderTableColumn etc = 
                (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);
            etc.setPreferredWidth(120);
            etc.setMinWidth(120);
            etc.setHeaderValue(mDNIField);
            etc.setHeaderRenderer(lRenderer);
            etc.setHeaderEditor(new DefaultCellEditor( mComboFields ));
        } 
        
        // With auto-resize off and 120-pixel minimum widths, many columns scroll horizontally
        // instead of being squeezed.
        mDataTable.setAutoResizeMode( mDataTable.AUTO_RESIZE_OFF );
        
        mScrollPane = new JScrollPane(mDataTable);
        mScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        mScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                   
        setFill(GridBagConstraints.BOTH);
        setAnchor(GridBagConstraints.NORTH);
          
        // The scroll pane gets vertical weight and the label gets none, so extra height goes to
        // the table.
        setWeight(100,100);
        addLast(mScrollPane, 6, 1);            
        setWeight(100,0);
        addLast(mNumberRecords, 6, 1);            
            
        addNext(mOpen);        
        addNext(mLoadMappings);
        addNext(mSaveMappings);
        addNext(mMerge);
        addNext(mImport);
        addNext(mClose);
   }
   
   
    /**
     * Writes one int per column in column order: the getIndex() of that column's header Field.
     * DataOutputStream stores each int as 4 big-endian bytes, so three columns make a 12-byte
     * file. Errors are only printed; the user sees no message.
     */
    protected void saveMappings(File file)
    {
        try
        {
            FileOutputStream ofs = new FileOutputStream(file);
            DataOutputStream  dos = new DataOutputStream(new BufferedOutputStream(ofs));

            for (int i = 0; i < mDataTable.getColumnCount(); i++)
            {
                EditableHeaderTableColumn etc = 
                    (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);

                Field tmp = (Field)etc.getHeaderValue();
                dos.writeInt(tmp.getIndex());
            }
                
            // flush is needed because closing ofs directly bypasses the BufferedOutputStream, and
            // any bytes still in its buffer would otherwise be lost.
            dos.flush();
            ofs.close();
 
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }   
    }
    
    /**
     * Reads ints in column order and sets each column's header to the display field whose
     * getIndex() equals the int. Null slots are skipped. An int with no match leaves that column's
     * header unchanged, and if several fields match, the last one wins. Example: a 5-int file
     * loaded into a 3-column table sets only the first 3 headers. A 2-int file leaves the third
     * column's header as it was.
     */
    protected void loadMappings(File file)
    {
        try
        {
            FileInputStream	ifs = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(ifs);
            DataInputStream dis = new DataInputStream(bis);
            
            try
            {
                int i = 0;
                // Requiring 4 available bytes keeps readInt from running past the end of the file,
                // so the EOFException catch only acts as a backstop. Any bytes left over at the
                // end are ignored.
                while (			dis.available() >= 4
                    &&		i < mDataTable.getColumnCount())
                {
                    EditableHeaderTableColumn etc = 
                        (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);
        
                    int lfieldIndex = dis.readInt();
                    for (int j = 0; j < mDisplayFields.length; j++)
                    {
                        if (		mDisplayFields[j] != null 
                                &&	lfieldIndex == mDisplayFields[j].getIndex())
                        {
                            etc.setHeaderValue(mDisplayFields[j]);   
                        }
                    }
                    i++;
                }    
                
            }
            catch(EOFException eofe)
            {
                eofe.printStackTrace();
            }
            // The repaint lets the headers show the newly loaded fields.
            mScrollPane.revalidate();
            mScrollPane.repaint();
                
 
            ifs.close();
            
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    
   }

   
   // ==================================================================
    protected void createListeners()
    {
        // Asks for a file and its delimiter, loads it into the table model, updates the record
        // count, and turns the table on.
        mOpen.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {   
                    FileDialog fd = new FileDialog(mClient);
                    fd.setMode( FileDialog.LOAD );
                    fd.show();
                    String name = fd.getFile();
                    // FileDialog.getFile returns null when the user cancels, and nothing changes
                    // in that case.
                    if (name == null)
                        return;
                    
                    String directory = fd.getDirectory();
                    File file = new File(directory, name);
                    
                    if (file.exists())
                    {
                        // showOptionDialog returns 0 for "Comma Delimited". Any other result,
                        // including -1 when the dialog is closed without a choice, selects tab.
                        Object [] options = {"Comma Delimited", "Tab Delimited"};
                        int choice = 
                            JOptionPane.showOptionDialog
                            (
                                ImportDialog.this,
                                "What type of file is this?",
                                "Import",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0]
                            );
        
                        ( (ImportDataTableModel)mDataTable.getModel() ).load
                            (
                                file.toString(),
                                choice == 0 ? ',' : '\t'
                            );
                            
                        // The count comes from the table after loading. setEnabled(true) then
                        // unlocks the table and headers that show() disabled.
                        mNumberRecords.setText("Total of " + mDataTable.getRowCount() + " records to be imported.");
                        ImportDialog.this.setEnabled(true);
                    }
                }
            }
        );   
  
   
        // Disposes the dialog without importing anything.
        mClose.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ImportDialog.this.dispose();
                }
            }
        );
        
        // Runs the import off the event thread. A launcher thread shows the monitor on the event
        // thread, then starts ImportThread on the current model's rows.
        mImport.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {                   
                    try
                    {
                        final DeluxeProgressMonitor pm = 
                            new DeluxeProgressMonitor(ImportDialog.this, "Importing", "Progress", 0, 100);
                        pm.setMillisToDecideToPopup( 0 );
                        pm.setMillisToPopup( 0 );
                                
                        final Runnable doShow = new Runnable()
                        {
                            public void run() { pm.show(); }
                        };        
                        
                        new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    // invokeAndWait blocks until pm.show() has run on the event
                                    // thread, so the monitor is visible before ImportThread
                                    // starts. Calling it from the event thread itself throws an
                                    // Error, which is why a separate thread runs this code.
                                    SwingUtilities.invokeAndWait( doShow );                                    
                                    (
                                        new ImportThread
                                        ( 
                                            ( (ImportDataTableModel)mDataTable.getModel() ).getFileData(),
                                            pm
                                        )
                                    ).start();
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }                                
                            }
                        }.start();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        );

        // Picks a target among ".map" names, writes the current mappings to it, and remembers its
        // name.
        mSaveMappings.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        SingleDirectoryFileChooser fc = 
                            new SingleDirectoryFileChooser
                            (
                                mClient,
                                "Save",
                                "listings",
                                true,
                                mFileName,
                                "map",
                                false,
                                new FilenameFilter()
                                {
                                    public boolean accept(File f, String name) 
                                    { return name.endsWith(".map"); }
                                }           
                            );
                          
                        fc.setValidateFilter
                        (
                            new FilenameFilter()
                            {
                                public boolean accept(File f, String name) 
                                { 
                                    return name.endsWith(".map"); 
                                }
                            }
                        );
        
                        fc.show();
                        if (fc.wasCancelled())
                            return;
                            
                        // saveMappings handles its own I/O errors, so the FileNotFoundException
                        // catch below covers the chooser calls.
                        saveMappings(fc.getFile());
                        
                        // The saved name becomes the default for the next save.
                        mFileName = fc.getFile().getName();
                    }
                    catch(FileNotFoundException fnfe)
                    {
                        fnfe.printStackTrace();
                    }
                }
            }
        );
        
        // Picks an existing ".map" file and applies it to the column headers.
        mLoadMappings.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        SingleDirectoryFileChooser fc = 
                            new SingleDirectoryFileChooser
                            (
                                mClient,
                                "Open",
                                "listings",
                                true,
                                null,
                                false,
                                new FilenameFilter()
                                {
                                    public boolean accept(File f, String name) 
                                    { return name.endsWith(".map"); }
                                }           
                            );
                            
                        fc.setValidateFilter
                        (
                            new FilenameFilter()
                            {
                                public boolean accept(File f, String name) 
                                { 
                                    // The path is built from the chooser's directory and the name,
                                    // so only names of files that already exist pass validation.
                                    File c = new File(f, name);
                                    return name.endsWith(".map") && c.exists();
                                }
                            }
                        );
    
                        fc.show();
                        if (fc.wasCancelled())
                            return;
       
                        loadMappings(fc.getFile());
                   }
                    catch(FileNotFoundException fnfe)
                    {
                        fnfe.printStackTrace();
                    }
                }
            }
        ); 
        
        // Checks that the chosen comparison's key fields are mapped, asks whether to append
        // unmatched rows, then runs MergeThread on a background thread with a progress monitor.
        mMerge.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    Object [] options = {"ID", "First and Last Name"};
                    int choice = 
                        JOptionPane.showOptionDialog
                        (
                            ImportDialog.this,
                            "Choose comparison function:",
                            "Merge",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[0]
                        );
    
                    boolean ok = false;
                    
                    // 0 means compare by ID. Any other result, including a closed dialog, means
                    // compare by first and last name.
                    if (choice == 0)
                    {
                        for (int i = 0; i < mDataTable.getColumnCount(); i++)
                        {
                            EditableHeaderTableColumn etc = 
                                (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);
                            
                            // Headers are compared by identity (==), so a column counts only if
                            // its header is exactly the Field.cSTUDENT_ID object.
                            if (etc.getHeaderValue() == Field.cSTUDENT_ID)
                                ok = true;
                        }
                    }
                    else
                    {
                        boolean first = false;
                        boolean last = false;
                        
                        for (int i = 0; i < mDataTable.getColumnCount(); i++)
                        {
                            EditableHeaderTableColumn etc = 
                                (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);

                            if (etc.getHeaderValue() == Field.cFIRST_NAME)
                                first = true;
            
                            if (etc.getHeaderValue() == Field.cLAST_NAME)
                                last = true;
                         }

                         // Name comparison needs both first and last name mapped. Either one alone
                         // aborts.
                         if (first && last)
                            ok = true;
                    }
    
                    if (!ok)
                    {
                        JOptionPane.showMessageDialog
                        (
                            ImportDialog.this,
                            "Fields required by the comparison were not mapped. Aborting.",
                            "Import",            
                            JOptionPane.ERROR_MESSAGE
                        );
                        
                        return;
                    }
                
                    
                    // Only an explicit Yes appends. No, or closing the prompt, gives false.
                    final boolean appending
                    = JOptionPane.showConfirmDialog
                    (
                        mClient,
                        "Append any new students that are found?",
                        "Question",
                        JOptionPane.YES_NO_OPTION
                    ) == JOptionPane.YES_OPTION;

                    try
                    {
                        final DeluxeProgressMonitor pm = 
                            new DeluxeProgressMonitor(ImportDialog.this, "Merging", "Progress", 0, 100);
                        pm.setMillisToDecideToPopup( 0 );
                        pm.setMillisToPopup( 0 );
        
                        final Runnable doShow = new Runnable()
                        {
                            public void run() { pm.show(); }
                        };        
                        
                        
                        (
                            new Thread()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // Same show-then-start pattern as the import: the monitor
                                        // is visible before MergeThread is created.
                                        SwingUtilities.invokeAndWait(doShow);
                                        (
                                            new MergeThread
                                            (
                                                ( (ImportDataTableModel)mDataTable.getModel() ).getFileData(),
                                                choice == 0,
                                                appending,
                                                pm
                                            )
                                        ).start();
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        ).start();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        );
    }
    
    /**
     * Disables the table before the dialog appears, so nothing can be mapped until a file is
     * opened. The model is cleared after super.show() returns.
     */
    public void show()
    {
        setLocationRelativeTo(mClient);
        setEnabled(false);
        super.show();
        ((ImportDataTableModel)mDataTable.getModel()).clear();
    }
    
    /**
     * Column 0's renderer is the one shared by every column, so enabling it covers all headers.
     * This needs makeLayout to have run and at least one column. Close is always left enabled
     * here.
     */
    public void setEnabled(boolean state)
    {
        mDataTable.setEnabled(state);
        mScrollPane.setEnabled(state);
        ((ComboRenderer)
        ((EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(0)).getHeaderRenderer()).setEnabled(state);
        mComboFields.setEnabled(state);                
        mScrollPane.revalidate();
        mScrollPane.repaint();
        setButtonsEnabled(state, true);
    }

    /**
     * Progress mode disables every button, Close included, and hides the table.
     */
    public void setProgressMode(boolean state)
    {
        setEnabled(!state);
        setButtonsEnabled(!state, !state);
        mScrollPane.setVisible(false);
    }
    
    /**
     * Merge, Import and the record label follow state. Close is controlled separately so progress
     * mode can lock it.
     */
    public void setButtonsEnabled(boolean state, boolean close)
    {
        mMerge.setEnabled(state);
        mImport.setEnabled(state);
        mNumberRecords.setEnabled(state);
        mClose.setEnabled(close);
    }

    /**
     * Maps row values to fields by position. Example: headers [Do Not Import, field index 2, field
     * index 3] and row ["x","Ana","Ruiz"] give setFieldValue(2,"Ana") and setFieldValue(3,"Ruiz"),
     * and column 0 is skipped. The row must not be longer than the column count. Each value is
     * converted with toString, so every element must be non-null.
     */
    private Student createStudent(Vector aStudentRecord)
        throws 
           RemoteException,
           NotCheckedOutException
    {
        Field field = null;
        Student next = new Student();
        
        if (mFieldColumns == null)
        {
            mFieldColumns = new Vector();
            
            for (int i = 0; i < mDataTable.getColumnCount(); i++)
            {
                EditableHeaderTableColumn etc = 
                    (EditableHeaderTableColumn)mDataTable.getColumnModel().getColumn(i);
                    
                Field tmp = 
                    (Field)etc.getHeaderValue();
                
                mFieldColumns.add(tmp);
				System.out.println("ImportDialog.createStudent adding field name: " + tmp.getName() + " ndx: " + tmp.getIndex());
            }
        }
       
       for (int i = 0; i < aStudentRecord.size(); i++)
        {
            field = (Field)mFieldColumns.get(i);
            
            if (field != mDNIField)
                next.setFieldValue(field.getIndex(), aStudentRecord.get(i).toString());
        }
            
        return next;
    }
    
    /**
     * Adds every row as a new student. A row that fails is printed and skipped, and the loop
     * carries on, so the final message counts rows processed rather than rows added.
     */
    class ImportThread extends Thread
    {
        private Vector mFileData = null;
        private DeluxeProgressMonitor mPM = null;
        
        public ImportThread(Vector aFileData, DeluxeProgressMonitor aPM)
        {
            mFileData = aFileData;  
            mPM = aPM;
            // The constructor runs on the launcher thread, so progress mode is queued onto the
            // event thread rather than called directly.
            SwingUtilities.invokeLater
            ( 
                new Runnable()
                {
                    public void run() 
                    {
                        ImportDialog.this.setProgressMode(true); 
                    };
                }
            );
        }
        
        public void run()
        {
            Session ssn = mClient.getSession();
            // The maximum is size-1 because progress uses the zero-based row index. For example,
            // 30 rows gives a maximum of 29.
            mPM.setMaximum(mFileData.size()-1);
            Vector next = null;
            for (int i = 0; i < mFileData.size(); i++)
            {
                next = (Vector)mFileData.get(i);
                try
                {
                     ssn.getStudentManager().add(createStudent(next), ssn.getIdentity());
                }
                catch(RemoteException re)
                {
                    re.printStackTrace();
                }
                catch(AlreadyExistsException aee)
                {
                    aee.printStackTrace();
                }
                catch(NotCheckedOutException ncoe)
                {
                    ncoe.printStackTrace();
                }
                
                // Progress updates on every 13th row. With 30 rows it updates at 0, 13 and 26, and
                // the note shows the zero-based index, as in "record 13 of 30".
                if (i % 13 == 0)
                {
                    mPM.setProgress(i);
                    mPM.setNote("Importing record " + i + " of " + mFileData.size() + ".");
                }
            }
            mPM.close();
      
            // The message and dispose are queued onto the event thread, which runs them after the
            // monitor has closed.
            SwingUtilities.invokeLater
            (
                new Runnable()
                {
                    public void run()
                    {
                        JOptionPane.showMessageDialog
                        (
                            ImportDialog.this,
                            "Imported " + mFileData.size() + " records.",
                            "Import",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                        
                        ImportDialog.this.dispose();
                    }
                }
            );
        }
    }
    
    /**
     * For each row, looks up existing students by ID or by name and overwrites the first match
     * with the row's values. Unmatched rows, and rows with an empty key, are added only when
     * appending. Errors on a row are printed and processing moves to the next row.
     */
    class MergeThread extends Thread
    {
        private Vector mFileData = null; 
        private boolean mCompareID = false;
        private DeluxeProgressMonitor mPM = null;
        private boolean mAppending = true;

        public MergeThread
        (
            Vector aFileData,
            boolean aCompareID,
            boolean aAppending,
            DeluxeProgressMonitor aPM
        )
        {
            mFileData = aFileData;
            mCompareID = aCompareID;
            mPM = aPM;
            mAppending = aAppending;
            
            SwingUtilities.invokeLater
            ( 
                new Runnable()
                {
                    public void run() 
                    {
                        ImportDialog.this.setProgressMode(true); 
                    };
                }
            );
        }
        
        public void run()
        {
            Session ssn = mClient.getSession();      
            
            mPM.setMaximum(mFileData.size()-1);
            Student compare = null;
            Student next = null;
            // true when the comparison key of the record is empty, so it is never merged
            boolean emptyKey = false;
            int merged = 0;

            // A single probe Student is reused for every row. In ID mode only the id is set each
            // time; in name mode the same five fields are overwritten each time, so no earlier
            // row's value carries over within a mode.
            compare = new Student();
            
            for (int i = 0; i < mFileData.size(); i++)
            {
                Vector record = (Vector)mFileData.get(i);
                try
                {
                    emptyKey = false;
                    next = createStudent(record);

                    if (mCompareID)
                    { 
                        // In ID mode the key is empty when the row's id has length 0.
                        emptyKey = (next.getId().length() == 0);
                        compare.setId(next.getId());
                    }
                    else
                    {
                        emptyKey = (next.getFirst().length() == 0);
                        // In name mode the key counts as empty only when both first and last are
                        // empty. First "Ana" with an empty last name still counts as a key.
                        emptyKey = emptyKey && next.getLast().length() == 0;
                        // Besides first and last, the probe also carries middle name, grade and
                        // teacher from the row into the lookup.
                        compare.setFirst(next.getFirst());
                        compare.setMiddle(next.getMiddle());
                        compare.setLast(next.getLast());
                        compare.setGrade(next.getGrade());
                        compare.setTeacher(next.getTeacher());
                    }
                    
                    // Only list.get(0) is used later; any other matches are left untouched.
                    IdentityList list = ssn.getStudentManager().getIdentities(compare, ssn.getIdentity());

                    // overwrite the first matching student with the non-empty visible values of the record
                    if (list.size() > 0 && !emptyKey)
                    {
                        // The student is checked out before its fields are edited and checked back
                        // in afterward.
                        Student first 
                            = (Student)ssn.getStudentManager().checkout(list.get(0), ssn.getIdentity());
                        
                        // Values are copied by position j in mFields, only for visible fields.
                        // Null or empty values never overwrite existing data.
                        for (int j = 0; j < mFields.length; j++)
                        {
                            if (mFields[j].isVisible())
                            {
                                String mergeValue = next.getFieldValue(j);
                            
                                if (mergeValue != null && mergeValue.length() > 0)
                                    first.setFieldValue(j, mergeValue);
                            }
                        }
                        
                        ssn.getStudentManager().checkin(first, ssn.getIdentity());
                        
                        // Counts a row only after its checkin succeeds.
                        merged++;
                    }
                    else
                    if (mAppending)
                        ssn.getStudentManager().add(next, ssn.getIdentity());
                }
                catch(RemoteException re)
                {
                    re.printStackTrace();
                }
                catch(AlreadyExistsException aee)
                {
                    aee.printStackTrace();
                }
                catch(NotCheckedOutException ncoe)
                {
                    ncoe.printStackTrace();
                }
                catch(DoesNotExistException dnee)
                {
                    dnee.printStackTrace();
                }
                catch(AlreadyCheckedOutException acoe)
                {
                    acoe.printStackTrace();
                }
               
                // Same every-13th-row progress schedule as the import.
                if (i % 13 == 0)
                {
                    mPM.setProgress(i);
                    mPM.setNote("Merging record " + i + " of " + mFileData.size() + ".");
                }
            }
            mPM.close();
        
            // "Added" is computed as size minus merged. For example, 50 rows with 20 merged
            // reports "Added 30". Without appending, only the merged count is shown.
            if (mAppending)
            {
                JOptionPane.showMessageDialog
                (
                    ImportDialog.this,
                    "Merged " + merged + " record(s).\nAdded " + (mFileData.size()-merged) + " record(s).",
                    "Merge",
                    JOptionPane.INFORMATION_MESSAGE
                );
            }
            else
            {
                JOptionPane.showMessageDialog
                (
                    ImportDialog.this,
                    "Merged " + merged + " record(s).",
                    "Merge",
                    JOptionPane.INFORMATION_MESSAGE
                );
            }
           
            // The dispose is queued onto the event thread and runs after the message dialog
            // returns.
            SwingUtilities.invokeLater
            (
                new Runnable()
                {
                    public void run()
                    {
                        ImportDialog.this.dispose();
                    }
                }
            );
        }
    }
}
