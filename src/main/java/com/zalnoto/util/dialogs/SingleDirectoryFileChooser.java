package com.zalnoto.util.dialogs;

import com.zalnoto.util.InstallUtilities;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class extends <code>JDialog</code>. It is used to display all of the files in a single directory.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-java.awt.Component
 *       |
 *       +-java.awt.Container
 *           |
 *           +-java.awt.Window
 *               |
 *               +-java.awt.Dialog
 *                   |
 *                   +-javax.swing.JDialog
 *                       |
 *                       +-com.zalnoto.util.dialogs.SingleDirectoryFileChooser
 * </pre>
 */
public class SingleDirectoryFileChooser extends JDialog 
                                        implements ActionListener 
{
    private JList mLstFiles = null;
    private DefaultListModel mLstModel = null;
    private JScrollPane mLstScroll = null;
    private JTextField mFileName = null;
    /**
     * Used to identify a cancel return code.
     */
    public static final int cRC_CANCELLED = 1;
    /**
     * Used to identify an ok return code.
     */
    public static final int cRC_OK = 2;
    /**
     * Used to identify a N/A return code.
     */
    public static final int cRC_NA = 3;
    /**
     * Stays cRC_NA if the window is closed without a button, and wasCancelled treats that as
     * cancelled.
     */
    private int mReturnCode = cRC_NA;
    /**
     * Returns true if the user cancelled or closed the dialog.
     * @return boolean
     */
    public boolean wasCancelled()
    {
	return (mReturnCode != cRC_OK);
    }
    private String mDirectory = "";
    private File mSelectedFile = null;
    /**
     * Returns the selected file.
     * @return mSelectedFile
     */
    public File getFile()
    {
	return mSelectedFile;
    }
    /**
     * Set only by the constructors that take ext, and read only by the first constructor's default
     * filter.
     */
    private String mExtension = null;
    private boolean mCanImport = false;
    private FilenameFilter mValidateFilter = null;
    public void setValidateFilter(FilenameFilter fnf)
    {
	mValidateFilter = fnf;
    }

    /**
     * Constructs a <code>SingleDirectoryFileChooser</code>.
     * @param parent the frame this dialog will overlay
     * @param title the title of this dialog
     * @param dir the directory of files that should be listed
     * @param create flag to actually create the folder if it does not exist
     * @param selected the default value for filename
     * @param ext the file extension to get files for this list
     * @param importBtn flag for the import button
     */
    public SingleDirectoryFileChooser (Frame parent, String title, String dir, 
				       boolean create, String selected, String ext, 
				       boolean importBtn)
    			throws FileNotFoundException
    {
	super(parent, title, true);
	
	mExtension = ext;
	// A null ext throws NullPointerException here. "txt" becomes ".txt".
	if (!mExtension.startsWith(".")) mExtension = "." + mExtension;
	
	mCanImport = importBtn;
	makeDialog (parent, title, dir, create, selected, 
		new FilenameFilter() 
		{
		    // Case-sensitive suffix match against the extension with its leading dot.
		    public boolean accept(File dir, String name) { return name.endsWith(mExtension); } 
		});
    }

    /**
     * Constructs a <code>SingleDirectoryFileChooser</code>.
     * @param parent the frame this dialog will overlay
     * @param title the title of this dialog
     * @param dir the directory of files that should be listed
     * @param create flag to actually create the folder if it does not exist
     * @param selected the default value for filename
     * @param ext the file extension
     * @param importBtn flag for the import button
     * @param filter FilenameFilter used to filter the files listed in the file chooser
     */
    public SingleDirectoryFileChooser (Frame parent, String title, String dir, 
				       boolean create, String selected, String ext, 
				       boolean importBtn, FilenameFilter filter)
    			throws FileNotFoundException
    {
	super(parent, title, true);
	
	mExtension = ext;
	if (!mExtension.startsWith(".")) mExtension = "." + mExtension;
	
	mCanImport = importBtn;
	makeDialog (parent, title, dir, create, selected, filter);
    }
    /**
     * Constructs a <code>SingleDirectoryFileChooser</code>.
     * @param parent the frame this dialog will overlay
     * @param title the title of this dialog
     * @param dir the directory of files that should be listed
     * @param create flag to actually create the folder if it does not exist
     * @param selected the default file name selection
     * @param importBtn flag for the import button
     * @param filter FilenameFilter used to filter the files listed in the file chooser
     */
    public SingleDirectoryFileChooser (Frame parent, String title, String dir, 
				       boolean create, String selected, boolean importBtn, FilenameFilter filter)
    			throws FileNotFoundException
    {
	super(parent, title, true);
	
	// mExtension stays null here, and the caller's filter does all the matching.
	mCanImport = importBtn;
	makeDialog (parent, title, dir, create, selected, filter);
    }
    /**
     * Creates the <code>SingleDirectoryFileChooser</code>.
     * @param parent the frame this dialog will overlay
     * @param title the title of this dialog
     * @param dir the directory of files that should be listed
     * @param create flag to actually create the folder if it does not exist
     * @param selected the default file name selection
     * @param filter FilenameFilter used to filter the files listed in the file chooser
     */
    private void makeDialog (Frame parent, String title, String dir, boolean create, 
			     String selected, FilenameFilter filter)
    			throws FileNotFoundException
    {
	setSize(320,240);
	mDirectory = dir;
	Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres the fixed 320x240 size on the screen.
	setBounds((sSize.width-getSize().width)/2,
		  (sSize.height-getSize().height)/2,
		  getSize().width, getSize().height);

	Container contentPane = getContentPane();
	GBPanel panel = new GBPanel();
	
	mFileName = new JTextField();
	panel.setWeight(100, 5);
	panel.setFill (GridBagConstraints.HORIZONTAL);
	panel.setAnchor (GridBagConstraints.NORTHWEST);
	panel.setInsets (new Insets(1, 5, 1, 5));
	panel.addLast(mFileName);

	File d = new File(mDirectory);
	// A missing directory is created only when create is true. If create is false, or creation
	// fails, FileNotFoundException is thrown.
	if (!d.exists()) 
	{
	    if (create)
	    {
		if (!d.mkdirs()) 
		{
		    throw new FileNotFoundException("The directory "+mDirectory+" was not found!");
		}
	    }
	    else throw new FileNotFoundException("The directory "+mDirectory+" was not found!");
	}
	// The filter decides which names are listed. Names that are directories are dropped in the
	// loop below.
	String[] list = d.list(filter);
	PLUtilities.sortArray(list);
	mLstFiles = new JList();
	mLstModel = new DefaultListModel();
	mLstFiles.setModel(mLstModel);
	File aFile;
	for (int i = 0; i < list.length; i++)
	{
	    aFile = new File(mDirectory, list[i]);
	    if(!aFile.isDirectory()) mLstModel.add(mLstModel.getSize(), list[i]);
	}
	// The name goes into the text field even when it is not in the list, in which case
	// setSelectedValue selects nothing.
	if (selected != null)
	{
	    mLstFiles.setSelectedValue(selected, true);
	    mFileName.setText(selected);
	}

	mLstFiles.addListSelectionListener(new ListSelectionListener()
	    {
		public void valueChanged(ListSelectionEvent e)
		{
		    Object value = mLstFiles.getSelectedValue();
		    // Null when the selection is cleared, so the typed name is kept.
		    if (value != null) mFileName.setText(value.toString());
    		}
	    });
	
	mLstScroll = new JScrollPane (mLstFiles);
	
	panel.setWeight (100, 95);
	panel.setFill (GridBagConstraints.BOTH);
	panel.setAnchor (GridBagConstraints.NORTHWEST);
	panel.setInsets (new Insets(5, 5, 5, 5));
	// The list spans one row per button: 3 with Import, 2 without.
	panel.addNext (mLstScroll, 1, (mCanImport ? 3 : 2));
	
	JButton ok, cancel;
	panel.setWeight (0, 5);
	panel.setInsets(new Insets(10, 10, 10, 10));
	panel.setFill (GridBagConstraints.HORIZONTAL);
	panel.setAnchor (GridBagConstraints.NORTHEAST);
	if (mCanImport)
	{
	    JButton importBtn = new JButton ("Import");
	    importBtn.addActionListener (this);
	    panel.addLast (importBtn);
	    // right() after each addLast places the next button in the column after the list instead
	    // of column 0.
	    panel.right();
	}
	
	ok = new JButton ("Ok");
	ok.addActionListener(this);
	panel.addLast(ok);
	panel.right();
	// Enter presses Ok.
	getRootPane().setDefaultButton(ok);

	cancel = new JButton ("Cancel");
	cancel.addActionListener(this);
	panel.addLast(cancel);
	
	contentPane.add(panel);
    }

    public void actionPerformed(ActionEvent e)
    {
	String command = e.getActionCommand();
	if("Ok".equals(command))
	{
	    // The validate filter sees the raw text, including an empty one, before the empty check
	    // below.
	    if (mValidateFilter != null)
	    {
		if (!mValidateFilter.accept(new File(mDirectory), mFileName.getText()))
		{
		    JOptionPane.showMessageDialog(this, "Filename Invalid", "Error", 
						  JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }
	    String s = mFileName.getText();
	    // An empty name keeps the dialog open and shows no message.
	    if (s.length() == 0) return;
	    mSelectedFile = new File(mDirectory, s);
	    dispose();
	    mReturnCode = cRC_OK;
	}
	else if("Cancel".equals(command))
	{
	    // Closing the window instead of pressing a button leaves mSelectedFile as it was.
	    mSelectedFile = null;
	    dispose();
	    mReturnCode = cRC_CANCELLED;
	}
	else if ("Import".equals(command) && mCanImport)
	{
	    // The owner passed to super is a Frame, so the cast holds.
	    FileDialog fd = new FileDialog((Frame)getParent());
	    fd.setMode(FileDialog.LOAD);
	    fd.show();
	    String filename = fd.getFile();
	    // Null when the user cancels the file dialog.
	    if (filename == null) return;
	    File ff = new File(fd.getDirectory(),filename); 
	    try
	    {
		// Copies under the same name into the listed directory.
		InstallUtilities.copyFile(ff.toString(),
			(new File (mDirectory, ff.getName())).toString());
	    }
	    catch (Exception ex)
	    {
		JOptionPane.showMessageDialog (this, 
		    "Error copying file from '"+ff+"' to the '"+
		    mDirectory+"' folder.", "Import Image", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    JOptionPane.showMessageDialog (this, "Copied '"+ff+"' to the '"+
		mDirectory+"' folder.", "Import Image", JOptionPane.INFORMATION_MESSAGE);
		
	    // The imported name is ready for Ok but is not added to the list.
	    mFileName.setText (filename);
	}
    }
   
}
