/*
 * Shows a dialog listing the files in one directory that pass a filename filter, previews the
 * selected image beside the list and reports the chosen file. The filter is the one supplied, else
 * a suffix match on the extension, else one that accepts every name. Picking a list entry copies
 * its name into the text field and starts a LoadImageThread that puts the loaded image into the
 * preview label. Ok builds mSelectedFile from the directory and the typed name, and Cancel clears
 * it and sets mCancelled; callers read getFile and wasCancelled once the dialog has closed. When
 * enabled, Import copies an outside file into the directory.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.InstallUtilities;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImageSelectionDialog extends GBDialog {
	
	private static final int cPREVIEW_WIDTH = 152;
	private static final int cPREVIEW_HEIGHT = 205;
	
	private Frame mParent = null;
	private JList mFileList = null;
	private DefaultListModel mFileListModel = null;
	private JTextField mFilename = null;
	private JLabel mPreview = null;
	private JButton mOk = null;
	private JButton mCancel = null;
	private JButton mImport = null;
	
	private boolean mCancelled = false;
	public boolean wasCancelled() {
		return mCancelled;
	}
	
	/**
	 * Every File the dialog builds is resolved against this directory.
	 */
	private String mDirectory = ""; 
	/**
	 * Starts as the file passed to the constructor, so getFile returns that preset until Ok or
	 * Cancel changes it.
	 */
	private File mSelectedFile = null;
	public File getFile() {
		return mSelectedFile;
	}
	
	private String mExtension = null;
	private boolean mCanImport = false;
	private FilenameFilter mFilenameFilter = null;
	
	private LoadImageThread mPreviewThread = null;
	
	public ImageSelectionDialog(Frame parent, String title, String directory, String file, String extension, boolean canImport, FilenameFilter filenameFilter)
	throws FileNotFoundException {
		super(parent, title, true);
		mDirectory = directory;
		if(file != null) {
			mSelectedFile = new File(mDirectory, file);
		}
		mExtension = extension;
		mFilenameFilter = filenameFilter;
		mCanImport = canImport;
		mParent = parent;
		
		// An extension given without a dot gets one, so "png" becomes ".png".
		if(mExtension != null && !mExtension.startsWith("."))
			mExtension = "." + mExtension;
		
		// With ".png", "a.png" is accepted and "a.PNG" is not, because endsWith is case-sensitive;
		// an empty extension falls through to the accept-all filter.
		if(mFilenameFilter == null && mExtension != null && mExtension.length() > 0) {
			mFilenameFilter = 
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(mExtension);
					}
				};
		} else if(mFilenameFilter == null) {
			mFilenameFilter = 
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return true;
					}
				};
		}
		
		// makeLayout and createListeners test mImport for null, so the Import button appears only
		// when it is created here.
		if(canImport)
			mImport = new JButton("Import");
		
		structure();
		pack();
	}
	
	public void show() {
		setLocationRelativeTo(mParent);
	  super.show();
	}

	protected void makeLayout() {
		mFilename = new JTextField();
		setWeight(100, 5);
		setFill(GridBagConstraints.HORIZONTAL);
		setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(1, 5, 1, 5));
		addLast(mFilename, 2, 1);
		
		// File.mkdir creates only the last path element; if that fails, the error is shown and the
		// current directory is listed instead.
		File file = new File(mDirectory);
		if(!file.exists()) {
			if(!file.mkdir()) {
				file = new File("./");
				JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Failed to create directory " + mDirectory, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		String[] files = file.list(mFilenameFilter);
		PLUtilities.sortArray(files);
		
		mFileList = new JList();
		mFileListModel = new DefaultListModel();
		mFileList.setModel(mFileListModel);
		// Names that are subdirectories are skipped, and the rest are appended in the sorted
		// order.
		for(int i=0; i < files.length; ++i) {
			if(!(new File(mDirectory, files[i]).isDirectory())) {
				mFileListModel.add(mFileListModel.getSize(), files[i]);
			}
		}
		// If the preset name is not in the list, the selection is left alone, but the text field
		// still shows the name.
		if(mSelectedFile != null) {
			mFileList.setSelectedValue(mSelectedFile.getName(), true);
			mFilename.setText(mSelectedFile.getName());
		}
		
		setWeight(100, 95);
		setFill(GridBagConstraints.BOTH);
		setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(5, 5, 5, 5));
		JScrollPane listScrollPane = new JScrollPane(mFileList);
		// The list's height matches the preview's, so the two columns line up.
		listScrollPane.setPreferredSize(new Dimension(167, cPREVIEW_HEIGHT));
		addNext(listScrollPane);

		mPreview = new JLabel();
		mPreview.setVerticalAlignment(SwingConstants.TOP);
		mPreview.setVerticalTextPosition(SwingConstants.BOTTOM);
		mPreview.setHorizontalTextPosition(SwingConstants.CENTER);
		mPreview.setFont(new Font("Arial", Font.PLAIN, 11));
		mPreview.setIconTextGap(0);
		mPreview.setPreferredSize(new Dimension(cPREVIEW_WIDTH, cPREVIEW_HEIGHT));
		GBPanel previewPanel = new GBPanel();
		previewPanel.setBorder(BorderFactory.createEtchedBorder());
		previewPanel.setWeight(0, 0);
		previewPanel.setFill(GridBagConstraints.NONE);
		previewPanel.setAnchor(GridBagConstraints.NORTH);
		previewPanel.addLast(mPreview);
		addNext(previewPanel);
		
		GBPanel buttonPanel = new GBPanel();
		buttonPanel.setWeight(0, 0);
		buttonPanel.setInsets(new Insets(2, 2, 2, 2));
		buttonPanel.setFill(GridBagConstraints.HORIZONTAL);
		buttonPanel.setAnchor(GridBagConstraints.NORTHEAST);
		if(mImport != null)
			buttonPanel.addLast(mImport);
		mOk = new JButton("Ok");
		buttonPanel.addLast(mOk);
		// Pressing Enter activates Ok.
		getRootPane().setDefaultButton(mOk);
		mCancel = new JButton("Cancel");
		buttonPanel.addLast(mCancel);
		addLast(buttonPanel);
	}
	
	/**
	 * Uses mFileList, mOk and mCancel, which makeLayout creates, so makeLayout must run first.
	 */
	protected void createListeners() {
		mFileList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent ev) {
					try {
						// When the selection is cleared, getSelectedValue returns null, and the
						// exception this causes is swallowed below, so the field and the preview
						// stay as they were.
						mFilename.setText(mFileList.getSelectedValue().toString());
						File f = new File(mDirectory, mFilename.getText());
						String path = f.toString();
						// A missing file is replaced by graphics/default.gif, resolved against the
						// working directory.
						if(!f.exists()) {
							path = (new File("graphics", "default.gif")).toString();
						}
						// Each selection starts a new loader sized to the label's current size;
						// completed() swaps in the image once it is loaded.
						mPreviewThread = new LoadImageThread(path, mPreview, mPreview.getSize(), true) {
							public void completed() {
								ImageIcon icon = new ImageIcon(getImage());
								mPreview.setIcon(icon);
							}
						};
						mPreviewThread.start();
					}
					catch(Exception e) {
					}
				}
			}
		);
		
		mOk.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Ok uses the typed text, not the list selection, so a name that is not listed
					// is accepted; empty text keeps the dialog open.
					String filename = mFilename.getText();
					if(filename.length() == 0) {
						return;
					}
					
					mSelectedFile = new File(mDirectory, filename);
					mCancelled = false;
					dispose();
				}
			}
		);
		
		mCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					mSelectedFile = null;
					mCancelled = true;
					dispose();
				}
			}
		);
		
		if(mImport != null) {
			mImport.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// The constructor passes a Frame as the parent, so this cast holds.
						FileDialog f = new FileDialog((Frame)getParent());
						f.setMode(FileDialog.LOAD);
						
						f.show();
						
						// getFile returns null when the user cancels the file dialog.
						String file = f.getFile();
						if(file == null) {
							return;
						}
						
						File selectedFile = new File(f.getDirectory(), file);
						try {
							// The copy keeps the source file's name inside mDirectory; on failure
							// the error is shown and the text field is left unchanged.
							InstallUtilities.copyFile(selectedFile.toString(), new File(mDirectory, selectedFile.getName()).toString());
						}
						catch(Exception e) {
							JOptionPane.showMessageDialog(ImageSelectionDialog.this, "Error copying file from '" + selectedFile + "' to the '" + mDirectory + "' folder.", "Import Image", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						JOptionPane.showMessageDialog(ImageSelectionDialog.this, "Copied '" + selectedFile + "' to the '" + mDirectory + "' folder.", "Import Image", JOptionPane.INFORMATION_MESSAGE);
						// The list is not refreshed, so the imported file appears only in the text
						// field, where Ok will use it.
						mFilename.setText(file);
					}
				}
			);
		}
	}
}
