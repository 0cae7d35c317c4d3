/*
 * Builds a dialog where the user picks which student fields go out, and in what order, and sets
 * how exported data and images are named and stored; those choices become an ExportOptions object.
 * The vector mRemaining holds the fields not yet chosen and mListing holds the chosen ones. Each
 * button handler edits these vectors, rebinds the two JLists with setListData, and calls
 * refreshButtons so the buttons match the current selection. populateFromOptions copies an
 * ExportOptions into the controls and getOptionsFromDialog reads them back, so New, Open and Save
 * all pass through ExportOptions. Outside export mode a Print button hands the title, font size,
 * page number and margin settings to PrintingThread, which prints one line per student.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.ExportOptions;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.NumericTextField;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportDataImagesDialog extends GBDialog {
	/**
	 * Choices for the listing font size combo; drawErata parses the selected entry back into a
	 * point size for the body text.
	 */
	protected final static Integer[] cFONTSIZES = {new Integer(8), new Integer(9), 
		new Integer(10), new Integer(11), new Integer(12), new Integer(14), 
		new Integer(16), new Integer(18), new Integer(20), new Integer(22), 
		new Integer(24), new Integer(26), new Integer(28), new Integer(36), 
		new Integer(48), new Integer(72)};
	
	/**
	 * The order matters: the index of the selected entry maps straight into this array when
	 * options are read. Entry 0 is also the fallback when a saved format is not found.
	 */
	protected final static String[] cIMAGE_FORMATS = {new String("JPG"), 
			new String("BMP"), new String("PNG"), new String("PIC"), 
			new String("TGA") };

	/**
	 * Starts true, and only the Export/Close button sets it false, so a caller sees false only
	 * after the user confirmed.
	 */
	private boolean mCanceled = true;
	public boolean getCanceled() {
		return mCanceled;
	}
	
	private JButton mNew = null;
	private JButton mOpen = null;
	private JButton mSave = null;
	private JButton mInsert = null;
	private JButton mRemove = null;
	private JButton mReset = null;
	private JButton mMoveUp = null;
	private JButton mMoveDown = null;
	private JButton mClose = null;
	private JButton mCancel = null;
	private JList mRemainingList = null;
	private JList mListingList = null;
	private Vector mFields = null;
	private Vector mRemaining = null;
	private Vector mListing = null;
	/**
	 * Returns the live vector of chosen fields rather than a snapshot, and resetListData replaces
	 * it with a new one. Read it after the dialog has closed.
	 */
	public Vector getListing() {
		return mListing;
	}

	private int mSecondIdentIndex = 0;
	private JButton mPrint = null;
	private String mFileName = "";
	/**
	 * Set to null in the constructor, so PrintingThread takes the students from the client's
	 * tagged records.
	 */
	private Query mQuery = null;
	private SISClient mClient = null;
	private JTextField mTitle = null;
	private JCheckBox mPageNumbers = null;
	private JComboBox mFontSizes = null;
	private NumericTextField mTopMargin = null;
	private boolean mExportMode = false;
	
	private JTextField mImageName = null;
	private JTextField mExportDir = null;
	private JTextField mExportFilename = null;
	private JButton mExportDirBrowse = null;
	private JComboBox mImageFormat = null;
	private NumericTextField mResX = null;
	private NumericTextField mResY = null;
	private JRadioButton mColor = null;
	private JRadioButton mBw = null;
	private JRadioButton mComma = null;
	private JRadioButton mTab = null;
	private JTextField mDataFilename = null;
	private JButton mMoreDyn = null;
	private JButton mLessDyn = null;
	private GBPanel mDynPnl = null;
	private JCheckBox mRenameImages = null;
	private JTextField mImageNameText1 = null;
	private JTextField mImageNameText2 = null;
	private JTextField mImageNameText3 = null;
	private JComboBox mImageNameField1 = null;
	private JComboBox mImageNameField2 = null;
	private JCheckBox mImageNameSeqEnabled = null;
	private NumericTextField mImageNameSeqPad = null;
	private NumericTextField mImageNameSeqStart = null;
	private JCheckBox mSeparateImageDirEnabled = null;
	private JTextField mSeparateImageDir = null;
	private JButton mExportImageDirBrowse = null;
	
	/**
	 * Labels and other controls that are enabled or disabled together with the rename checkbox;
	 * addRenameImagesControl fills it while the layout is built.
	 */
	private Vector mRenameImagesControls = new Vector();
	/**
	 * Filled by addSeparateImagesControl with the separate image directory field and its browse
	 * button; updateSeparateImageDirEnabled toggles exactly these.
	 */
	private Vector mSeparateImageDirControls = new Vector();

/**
 * newExport dereferences the lists and text fields, so it must run after structure() has built the
 * controls.
 */
public ExportDataImagesDialog(SISClient client, boolean exportMode) {
	super(client, "Field Selection", true);
	
	mQuery = null;
	mClient = client;
	mExportMode = exportMode;
	structure();
	newExport();
}

/**
 * Moves fields from mRemaining into mListing and never clears them first, so callers reset the
 * list data beforehand, as newExport and the Open handler do.
 */
protected void populateFromOptions(ExportOptions options) {
	mExportFilename.setText(options.mFilename);
	mExportDir.setText(options.mExportDir);
	// Any delimiter other than a comma selects Tab.
	if (options.mDelim == ',') {
		mComma.setSelected(true);
	} else {
		mTab.setSelected(true);
	}
	// Preselects the first format so that an unknown or null format name falls back to JPG; the
	// loop below overrides it on an exact match.
	mImageFormat.setSelectedIndex(0);
	
	for(int i = 0; i < cIMAGE_FORMATS.length; i++) {
		if (cIMAGE_FORMATS[i].equals(options.mImageFormat)) {
			mImageFormat.setSelectedIndex(i);
		}
	}
	
	// Fields are matched by getIndex, not by object identity, and appended in the order the
	// options list them. For example, options holding indexes 5 then 2 produce a listing of 5, 2.
	// Indexes not found in mRemaining are dropped.
	for(int i = 0; i < options.mFields.size(); i++) {
		Field field = (Field)options.mFields.elementAt(i);
		for(int j = 0; j < mRemaining.size(); j++) {
			Field tempField = (Field)mRemaining.elementAt(j);
			if (field.getIndex() == tempField.getIndex()) {
				mRemaining.removeElement(tempField);
				mListing.insertElementAt(tempField, mListing.size());
				break;
			}
		}
	}
	if (options.mColor) {
		mColor.setSelected(true);
	} else {
		mBw.setSelected(true);
	}
	mResX.setText(new Integer(options.mResX).toString());
	mResY.setText(new Integer(options.mResY).toString());
	mRenameImages.setSelected(options.mRenameImages);
	mImageNameText1.setText(options.mText1);
	mImageNameText2.setText(options.mText2);
	mImageNameText3.setText(options.mText3);
	mImageNameSeqEnabled.setSelected(options.mAddSequenceNum);
	mImageNameSeqPad.setText((new Integer(options.mPadSeqDigits).toString()));
	mImageNameSeqStart.setText(new Integer(options.mPadSeqStart).toString());
	System.out.println("Loading fields, field1: " + 
						options.mField1 + ", field2: " + options.mField2);
	// These are combo positions, not field indexes: position 0 is the blank entry that
	// resetListData puts first in mFields.
	mImageNameField1.setSelectedIndex(options.mField1);
	mImageNameField2.setSelectedIndex(options.mField2);
	mSeparateImageDirEnabled.setSelected(options.mSeparateImageDirEnabled);
	mSeparateImageDir.setText(options.mSeparateImageDir);
	
	// The dependent controls are enabled after the checkboxes are set, so the enabled state
	// matches the loaded options.
	updateRenameImagesEnabled();
	updateSeparateImageDirEnabled();
}

/**
 * Builds a new ExportOptions from the current control values; the dialog keeps no reference to it.
 */
public ExportOptions getOptionsFromDialog() {
	ExportOptions options = new ExportOptions();
	
	// Always true here, since this dialog always exports images along with the data.
	options.mExportImages = true;
	
	options.mField1 = mImageNameField1.getSelectedIndex();
	options.mField2 = mImageNameField2.getSelectedIndex();
	
	options.mAddSequenceNum = mImageNameSeqEnabled.isSelected();
	// When a number field does not parse, the matching option keeps whatever ExportOptions starts
	// with; the same applies to the other parse blocks below.
	try {
		options.mPadSeqDigits = 
			Integer.parseInt(mImageNameSeqPad.getText());
	} catch (NumberFormatException e) {
		//not a valid number
	}
	try {
		options.mPadSeqStart = 
			Integer.parseInt(mImageNameSeqStart.getText());
	} catch (NumberFormatException e) {
		//not a valid number
	}
	
	options.mExportDir = mExportDir.getText();
	options.mFilename = mExportFilename.getText();
	options.mRenameImages = mRenameImages.isSelected();
	
	options.mText1 = mImageNameText1.getText();
	options.mText2 = mImageNameText2.getText();
	options.mText3 = mImageNameText3.getText();
	try {
		options.mResX = Integer.parseInt(mResX.getText());
	} catch (NumberFormatException e) {
		//not a valid number
	}
	try {
		options.mResY = Integer.parseInt(mResY.getText());
	} catch (NumberFormatException e) {
		//not a valid number
	}
	if (mComma.isSelected()) {
		options.mDelim = ',';
	} else {
		options.mDelim = '\t';
	}
	if (mColor.isSelected()) {
		options.mColor = true;
	} else {
		options.mColor = false;
	}
	
	// The combo's index maps straight into cIMAGE_FORMATS, so the two must stay in the same order.
	options.mImageFormat = cIMAGE_FORMATS[mImageFormat.getSelectedIndex()];
	
	// Copies only the element references, so the options hold the same Field objects as mListing,
	// in the chosen order.
	for (int i = 0; i < mListing.size(); i++) {
		options.mFields.addElement(mListing.elementAt(i));
	}
	
	options.mSeparateImageDir = mSeparateImageDir.getText();
	options.mSeparateImageDirEnabled = mSeparateImageDirEnabled.isSelected();
	
	return options;
}

/**
 * Creates every control; it calls resetListData first because mFields, mRemaining and mListing
 * feed the combos and JLists built below.
 */
protected void doInit() {
	resetListData();
	mExportDir = new JTextField();
	mExportFilename = new JTextField();
	mExportDirBrowse = new  JButton("...");
	mImageName = new JTextField();
	mImageFormat = new JComboBox(cIMAGE_FORMATS);
	
	// Both maximum image dimensions are limited to 1 to 99999, starting from the text "0".
	mResX = new NumericTextField("0", 5);
	mResX.setMax(99999);
	mResX.setMin(1);
	mResY = new NumericTextField("0", 5);
	mResY.setMax(99999);
	mResY.setMin(1);
	
	mColor = new JRadioButton("Color");
	mBw = new JRadioButton("Black and White");
	ButtonGroup grp = new ButtonGroup();
	grp.add(mColor);
	grp.add(mBw);
	
	mComma = new JRadioButton("Comma");
	mTab = new JRadioButton("Tab");
	ButtonGroup grp2 = new ButtonGroup();
	grp2.add(mComma);
	grp2.add(mTab);
	
	mDataFilename = new JTextField();
	
	mMoreDyn = new JButton("More");
	mLessDyn = new JButton("Less");
	
	mDynPnl = new GBPanel();
	
	mRenameImages = new JCheckBox("Rename Images:");
	mImageNameText1 = new JTextField();
	mImageNameText2 = new JTextField();
	mImageNameText3 = new JTextField();
	mImageNameField1 = new JComboBox(mFields);
	mImageNameField2 = new JComboBox(mFields);
	mImageNameSeqEnabled = new JCheckBox("Add Sequence Number with");
	// The pad width may be 0 to 100 digits; the sequence start below may be -9999 to 9999, so
	// negative starts are allowed.
	mImageNameSeqPad = new NumericTextField();
	mImageNameSeqPad.setMin(0);
	mImageNameSeqPad.setMax(100);
	
	mImageNameSeqStart = new NumericTextField();
	mImageNameSeqStart.setMin(-9999);
	mImageNameSeqStart.setMax(9999);
	
	mExportImageDirBrowse = new JButton("...");
	mSeparateImageDirEnabled = new JCheckBox("Separate Image Dir");
	mSeparateImageDir = new JTextField();
	mNew = new JButton("New");
	mOpen = new JButton("Open");
	mSave = new JButton("Save");
	mInsert = new JButton("Insert >");
	mRemove = new JButton("< Remove");
	mReset = new JButton("Reset");
	mMoveUp = new JButton("Move Up");
	mMoveDown = new JButton("Move Down");
	mPrint = new JButton("Print");
	// One button serves as both Export and Close; its listener in createListeners confirms the
	// dialog either way.
	if (mExportMode) mClose = new JButton("Export");
	else mClose = new JButton("Close");
	mCancel = new JButton("Cancel");
	// The JLists are built on the vectors themselves; later changes are shown by calling
	// setListData again after each edit.
	mRemainingList = new JList(mRemaining);
	mListingList = new JList(mListing);
	// Default name shown in the title and offered as the file name on Save until a file is opened
	// or saved.
	mFileName = "Unnamed.dat";
	mTitle = new JTextField();
	mPageNumbers = new JCheckBox("Page Numbers");
	mFontSizes = new JComboBox(cFONTSIZES);
	// Top margin is in inches and limited to 0 to 100; PrintingThread multiplies it by the page
	// resolution.
	mTopMargin = new NumericTextField("0.50");
	mTopMargin.setRange(0, 100);
	
	// Single selection is needed because every list handler works on one selected value and its
	// index.
	refreshTitle();
	mRemainingList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
	mListingList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
}
/**
 * Registers the control for toggling by the separate image dir checkbox and returns it unchanged,
 * so the call can wrap a component inline in addNext.
 */
protected JComponent addSeparateImagesControl(JComponent control) {
	mSeparateImageDirControls.addElement(control);
	return control;
}

/**
 * Registers the control for toggling by the rename checkbox and returns it unchanged, so it can be
 * used inline while adding.
 */
protected JComponent addRenameImagesControl(JComponent control) {
	mRenameImagesControls.addElement(control);
	return control;
}

/**
 * Lays out rows from top to bottom: the file buttons, the export options box, the print options
 * and title rows (only outside export mode), then the two field lists with their buttons.
 */
protected void makeLayout() {
	JScrollPane pane = new JScrollPane(mRemainingList);
	JScrollPane pane2 = new JScrollPane(mListingList);
	// Gives the chosen-fields list the same preferred size as the remaining-fields list, so the
	// two columns match.
	pane2.setPreferredSize(pane.getPreferredSize());
	
	setFill(GridBagConstraints.BOTH);
	setInsets(new Insets(3,3,3,3));
	setAnchor(GridBagConstraints.NORTH);
	setWeight(100, 100);

	GBPanel selectionPnl = new GBPanel();
	selectionPnl.setInsets(new Insets(3,3,3,3));
	selectionPnl.setWeight(100, 0);
	selectionPnl.setFill(GridBagConstraints.HORIZONTAL);
	selectionPnl.addNext(mNew);
	selectionPnl.addNext(mOpen);
	selectionPnl.addNext(mSave);
	// Export mode offers Cancel in this slot; listing mode offers Print instead.
	if (mExportMode) selectionPnl.addNext(mCancel);
	else selectionPnl.addNext(mPrint);
	selectionPnl.addLast(mClose);
	addLast(selectionPnl, 4, 1);

	GBPanel exportPnl = new GBPanel();
	exportPnl.setInsets(new Insets(0,3,0,3));
	exportPnl.setWeight(100, 0);
	exportPnl.setFill(GridBagConstraints.HORIZONTAL);
	exportPnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Export Options"), BorderFactory.createEmptyBorder(1,1,1,1)));
	exportPnl.setWeight(0, 0);
	exportPnl.addNext(new JLabel("Export Dir/Filename:",SwingConstants.RIGHT));
	GBPanel exportDirPnl = new GBPanel();
	exportDirPnl.setPreferredSize(new Dimension(100,25));
	exportDirPnl.setAnchor(GridBagConstraints.WEST);
	exportDirPnl.setInsets(new Insets(0,3,0,3));
	exportDirPnl.setWeight(100, 0);
	exportDirPnl.setFill(GridBagConstraints.HORIZONTAL);
	exportDirPnl.setWeight(0,0);
	exportDirPnl.setWeight(100, 0);
	exportDirPnl.setFill(GridBagConstraints.HORIZONTAL);
	exportDirPnl.addNext(mExportDir);
	exportDirPnl.setWeight(0,0);
	exportDirPnl.addLast(mExportDirBrowse, 0, 1);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(exportDirPnl, 1, 1);

	exportPnl.setWeight(0, 0);
	exportPnl.addNext(mSeparateImageDirEnabled);
	GBPanel exportImageDirPnl = new GBPanel();
	exportImageDirPnl.setPreferredSize(new Dimension(100,25));
	exportImageDirPnl.setAnchor(GridBagConstraints.WEST);
	exportImageDirPnl.setInsets(new Insets(0,3,0,3));
	exportImageDirPnl.setWeight(100, 0);
	exportImageDirPnl.setFill(GridBagConstraints.HORIZONTAL);
	exportImageDirPnl.setWeight(0,0);
	exportImageDirPnl.setWeight(100, 0);
	exportImageDirPnl.setFill(GridBagConstraints.HORIZONTAL);
	// Only the directory field and its browse button are registered, so the checkbox that controls
	// them stays enabled.
	exportImageDirPnl.addNext(addSeparateImagesControl(mSeparateImageDir));
	exportImageDirPnl.setWeight(0,0);
	exportImageDirPnl.addLast(addSeparateImagesControl(mExportImageDirBrowse), 0, 1);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(exportImageDirPnl, 1, 1);
	exportImageDirPnl.setInsets(new Insets(0,3,0,3));

	exportPnl.setWeight(0, 0);
	exportPnl.addNext(new JLabel("Data Filename/Delimiter:",
			SwingConstants.RIGHT));
	GBPanel dataFilenameDelimPnl = new GBPanel();
	dataFilenameDelimPnl.setPreferredSize(new Dimension(100,25));
	dataFilenameDelimPnl.setAnchor(GridBagConstraints.WEST);
	dataFilenameDelimPnl.setInsets(new Insets(0,3,0,3));
	dataFilenameDelimPnl.setWeight(100, 0);
	dataFilenameDelimPnl.setFill(GridBagConstraints.HORIZONTAL);
	dataFilenameDelimPnl.addNext(mExportFilename);
	dataFilenameDelimPnl.setFill(GridBagConstraints.NONE);
	dataFilenameDelimPnl.setWeight(0,0);
	dataFilenameDelimPnl.addNext(mComma);
	dataFilenameDelimPnl.setWeight(100, 0);
	dataFilenameDelimPnl.setFill(GridBagConstraints.NONE);
	dataFilenameDelimPnl.addLast(mTab, 0, 1);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(dataFilenameDelimPnl, 1, 1);

	exportPnl.setWeight(0, 0);
	exportPnl.addNext(new JLabel("Image:", SwingConstants.RIGHT));
	GBPanel imagePnl = new GBPanel();
	imagePnl.setPreferredSize(new Dimension(100,25));
	imagePnl.setAnchor(GridBagConstraints.WEST);
	imagePnl.setInsets(new Insets(0,3,0,3));
	imagePnl.setWeight(0, 0);
	imagePnl.setFill(GridBagConstraints.NONE);
	imagePnl.setAnchor(GridBagConstraints.WEST);
	imagePnl.addNext(mImageFormat);
	imagePnl.setWeight(0, 0);
	imagePnl.addNext(new JLabel("Max Width:")); 
	imagePnl.setWeight(100, 0);
	imagePnl.setFill(GridBagConstraints.HORIZONTAL);
	imagePnl.addNext(mResX);
	imagePnl.setWeight(0, 0);
	imagePnl.setFill(GridBagConstraints.NONE);
	imagePnl.addNext(new JLabel("Max Height:"));
	imagePnl.setWeight(100,0);
	imagePnl.setFill(GridBagConstraints.HORIZONTAL);
	imagePnl.addLast(mResY, 0, 1);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(imagePnl, 1, 1);

	exportPnl.setWeight(0, 0);
	exportPnl.addNext(new JLabel("", SwingConstants.RIGHT));
	GBPanel colorPnl = new GBPanel();
	colorPnl.setAnchor(GridBagConstraints.WEST);
	colorPnl.setInsets(new Insets(0,3,0,3));
	colorPnl.setWeight(100, 0);
	colorPnl.setFill(GridBagConstraints.NONE);
	colorPnl.setWeight(0, 0);
	colorPnl.addNext(mColor);
	colorPnl.setWeight(100, 0);
	colorPnl.setFill(GridBagConstraints.NONE);
	colorPnl.addLast(mBw, 0, 1);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(colorPnl, 1, 1);

	exportPnl.setWeight(0, 0);
	// The negative right inset pulls the rename checkbox toward the rename controls beside it.
	exportPnl.setInsets(new Insets(0,3,0,-2));
	exportPnl.setFill(GridBagConstraints.NONE);
	exportPnl.setAnchor(GridBagConstraints.NORTHEAST);
	exportPnl.addNext(mRenameImages);
	GBPanel renamePnl = new GBPanel();
	renamePnl.setAnchor(GridBagConstraints.WEST);
	renamePnl.setInsets(new Insets(0,3,0,3));
	renamePnl.setFill(GridBagConstraints.HORIZONTAL);
	renamePnl.setWeight(0, 0);
	renamePnl.addNext(addRenameImagesControl(
		new JLabel("Static Text:", SwingConstants.RIGHT)));
	renamePnl.setWeight(100, 0);
	renamePnl.addNext(mImageNameText1);
	renamePnl.setWeight(0, 0);
	renamePnl.addNext(addRenameImagesControl(
		new JLabel("Field #1:", SwingConstants.RIGHT)));
	renamePnl.addLast(mImageNameField1, 0, 1);
	renamePnl.setWeight(0, 0);
	renamePnl.addNext(addRenameImagesControl(
		new JLabel("Separator:", SwingConstants.RIGHT)));
	renamePnl.setWeight(100, 0);
	renamePnl.addNext(mImageNameText2);
	renamePnl.setWeight(0, 0);
	renamePnl.addNext(addRenameImagesControl(
		new JLabel("Field #2:", SwingConstants.RIGHT)));
	renamePnl.addLast(mImageNameField2, 0, 1);
	renamePnl.setWeight(0, 0);
	renamePnl.addNext(addRenameImagesControl(
		new JLabel("End Text:", SwingConstants.RIGHT)));
	renamePnl.setWeight(100, 0);
	renamePnl.addLast(mImageNameText3);
		
	GBPanel seqPnl = new GBPanel();
	seqPnl.setInsets(new Insets(0,3,0,3));
	seqPnl.setWeight(100, 0);
	seqPnl.setFill(GridBagConstraints.HORIZONTAL);
	seqPnl.setWeight(0, 0);
	seqPnl.addNext(mImageNameSeqEnabled);
	seqPnl.setWeight(100, 0);
	seqPnl.addNext(mImageNameSeqPad);
	seqPnl.setWeight(0, 0);
	seqPnl.addNext(
		addRenameImagesControl(new JLabel("digits starting at", SwingConstants.LEFT)));
	seqPnl.setWeight(100, 0);
	seqPnl.addLast(mImageNameSeqStart, 0, 1);
	renamePnl.setInsets(new Insets(0,0,0,0));
	renamePnl.addLast(seqPnl, 0, 1);
	
	exportPnl.setInsets(new Insets(0,3,0,3));
	exportPnl.setFill(GridBagConstraints.HORIZONTAL);
	exportPnl.setWeight(100, 0);
	exportPnl.addLast(renamePnl, 1, 1);
	
	
	addLast(exportPnl, 4, 1);
	
	// The print settings matter only for listings, so they are left out of the layout in export
	// mode.
	if(!mExportMode) {
		GBPanel optionsPnl = new GBPanel();
		optionsPnl.setInsets(new Insets(3,3,3,3));
		optionsPnl.addNext(mPageNumbers);
		optionsPnl.addNext(new JLabel("Font Size:"));
		optionsPnl.addNext(mFontSizes);
		optionsPnl.setAnchor(GridBagConstraints.EAST);
		optionsPnl.setWeight(25, 0);
		optionsPnl.addNext(new JLabel("Top Margin:"));
		optionsPnl.setWeight(25, 0);
		optionsPnl.setFill(GridBagConstraints.HORIZONTAL);
		optionsPnl.addLast(mTopMargin);
		setWeight(100, 0);
		addLast(optionsPnl, 4, 1);
	
		GBPanel titlePnl = new GBPanel();
		titlePnl.setInsets(new Insets(3,3,3,3));
		titlePnl.addNext(new JLabel("Title:"));
		titlePnl.setWeight(100, 0);
		titlePnl.setFill(GridBagConstraints.HORIZONTAL);
		titlePnl.addLast(mTitle);
		setWeight(100, 0);
		addLast(titlePnl, 4, 1);
	}

	// Remaining-fields list on the left, Insert between, chosen-fields list on the right, with
	// Move Up, Remove, Reset and Move Down stacked in the last column.
	GBPanel dataPnl = new GBPanel();
	dataPnl.setFill(GridBagConstraints.BOTH);
	dataPnl.setInsets(new Insets(3,3,3,3));
	dataPnl.setAnchor(GridBagConstraints.NORTH);
	dataPnl.setWeight(0, 0);
	dataPnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Export Data Fields"), BorderFactory.createEmptyBorder(1,1,1,1)));

	dataPnl.setWeight(100, 100);
	dataPnl.addNext(pane, 1, 3);
	dataPnl.setFill(GridBagConstraints.HORIZONTAL);
	dataPnl.setWeight(0,0);
	dataPnl.addNext(mInsert);
	dataPnl.setFill(GridBagConstraints.BOTH);
	dataPnl.setWeight(100, 100);
	dataPnl.addNext(pane2, 1,3);
	dataPnl.setFill(GridBagConstraints.HORIZONTAL);
	dataPnl.setWeight(0,0);
	dataPnl.addLast(mMoveUp);
	dataPnl.right();
	dataPnl.addLast(mRemove);
	dataPnl.setAnchor(GridBagConstraints.SOUTH);
	dataPnl.right();
	dataPnl.addNext(mReset);
	dataPnl.right();
	dataPnl.addLast(mMoveDown);
	addLast(dataPnl, 4, 1);
	// Print is disabled in export mode as well as being left out of the layout there.
	mPrint.setEnabled(!mExportMode);
}
/**
 * Enables or disables every rename input, plus the labels registered through
 * addRenameImagesControl, to follow the rename checkbox. The sequence fields follow the rename
 * checkbox only, not the sequence checkbox.
 */
protected void updateRenameImagesEnabled() {
	boolean enabled = mRenameImages.isSelected();
	mImageNameText1.setEnabled(enabled);
	mImageNameText2.setEnabled(enabled);
	mImageNameText3.setEnabled(enabled);
	mImageNameField1.setEnabled(enabled);
	mImageNameField2.setEnabled(enabled);
	mImageNameSeqEnabled.setEnabled(enabled);
	mImageNameSeqPad.setEnabled(enabled);
	mImageNameSeqStart.setEnabled(enabled);
	
	for (int i = 0; i < mRenameImagesControls.size(); i++) {
		((JComponent)mRenameImagesControls.elementAt(i)).setEnabled(enabled);
	}
}

/**
 * Toggles only the registered controls to follow the checkbox.
 */
protected void updateSeparateImageDirEnabled() {
	boolean enabled = mSeparateImageDirEnabled.isSelected();
	for (int i = 0; i < mSeparateImageDirControls.size(); i++) {
		((JComponent)mSeparateImageDirControls.elementAt(i)).setEnabled(enabled);
	}
}

/**
 * Resets the dialog to a blank export: fresh field vectors rebound to both lists, the default file
 * name, and default ExportOptions values in every control.
 */
protected void newExport() {
	resetListData();
	mFileName = "Unnamed.dat";
	mRemainingList.setListData(mRemaining);
	mListingList.setListData(mListing);
	refreshTitle();
	refreshButtons();
	mTitle.setText("");
	// Runs after resetListData, so the fields chosen by default options are taken from the fresh
	// remaining list.
	populateFromOptions(new ExportOptions());
}

/**
 * Wires every button, checkbox and list; all the handlers edit the shared vectors and fields of
 * the dialog.
 */
protected void createListeners() {
	// Uses an AWT save dialog seeded with the current directory and file name; when it is
	// dismissed the file name is null and both fields stay unchanged.
	mExportDirBrowse.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			FileDialog dlg = new FileDialog(mClient, "Export", FileDialog.SAVE);
			dlg.setFile(mExportFilename.getText());
			dlg.setDirectory(mExportDir.getText());
			dlg.show();
			// A null or empty file name means no choice was made.
			if ( (dlg.getFile() == null) || (dlg.getFile().equals(""))) {
				return;
			} else {
				mExportFilename.setText(dlg.getFile());
				mExportDir.setText(dlg.getDirectory());
			}
		}
	});
	
	// Chooses a directory for the images; only a non-null selection with a non-empty name replaces
	// the path text.
	mExportImageDirBrowse.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			JFileChooser chooser = new JFileChooser(); 
			chooser.setSelectedFile(new File(mSeparateImageDir.getText()));
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.showOpenDialog(null);
			if ( (chooser.getSelectedFile() == null) || 
				 (chooser.getSelectedFile().getName().equals(""))) {
				return;
			} else {
				mSeparateImageDir.setText(chooser.getSelectedFile().getPath());
			}
		}
	});
	
	mNew.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			newExport();
		}
	});
	
	mRenameImages.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateRenameImagesEnabled();
		}
	});

	mSeparateImageDirEnabled.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateSeparateImageDirEnabled();
		}
	});
	
	// Lists only .dat files from the listings area; the server's field names are passed along with
	// the chosen file to ExportOptions.open.
	mOpen.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				SingleDirectoryFileChooser chooser = new SingleDirectoryFileChooser(mClient, "Open", "listings", true, null, false, new FilenameFilter() {
					public boolean accept (File dir, String name) {
						return name.endsWith(".dat");
					}});
				chooser.show();
				if  (chooser.wasCancelled()) {
					return;
				}
				// The lists are reset before the options are applied, because populateFromOptions
				// only moves fields out of mRemaining.
				resetListData();
				
				populateFromOptions(new ExportOptions().open(chooser.getFile(),
						mClient.getSession().getGeneralManager().getFieldNames()));
				mFileName = chooser.getFile().getName();
				mRemainingList.setListData(mRemaining);
				mListingList.setListData(mListing);
				refreshTitle();
				refreshButtons();
			
			} catch (RemoteException re) {
				re.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(ExportDataImagesDialog.this, "The export options could not be read from this file.", "Open", JOptionPane.ERROR_MESSAGE);
			}
		}
	});
	
	mSave.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			try {
				SingleDirectoryFileChooser chooser = new SingleDirectoryFileChooser(mClient, "Save","listings", true, mFileName,"dat", false);
				chooser.show();
				if (chooser.wasCancelled()) return;
				// Saves exactly what getOptionsFromDialog reads, so a later Open restores the same
				// controls; the title then shows the saved name.
				getOptionsFromDialog().save(chooser.getFile());
				mFileName = chooser.getFile().getName();
				refreshTitle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	});
	
	// Moves the selected remaining field into the chosen list and keeps a sensible selection on
	// both sides. This relies on refreshButtons enabling Insert only when a remaining field is
	// selected.
	mInsert.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			Object obj = mRemainingList.getSelectedValue();
			int i = mRemainingList.getSelectedIndex();
			mRemaining.removeElement(obj);
			mRemainingList.setListData(mRemaining);
			// The selection stays at the same position, or moves to the new last row when the last
			// one was removed. For example, removing index 2 from [A,B,C] leaves [A,B], and index
			// 1 (B) is selected.
			if (mRemaining.size() >0) {
				if (i < mRemaining.size()) {
					mRemainingList.setSelectedIndex(i);
				} else {
					mRemainingList.setSelectedIndex(mRemaining.size()-1);
				}
			}
			
			// With a chosen row selected, the field goes right after it and becomes the selection.
			// With none selected, it is appended and row 0 is selected.
			i = mListingList.getSelectedIndex();
			if (i >= 0) {
				mListing.insertElementAt(obj, i+1);
				mListingList.setListData(mListing);
				mListingList.setSelectedIndex(i+1);
			} else {
				mListing.addElement(obj);
				mListingList.setListData(mListing);
				mListingList.setSelectedIndex(0);
			}
			refreshButtons();
		}
	});
	
	// Moves the selected chosen field back to the remaining list; Remove is enabled only while a
	// chosen row is selected.
	mRemove.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			Field field = (Field)mListingList.getSelectedValue();
			int i2 = mListingList.getSelectedIndex();
			mListing.removeElement(field);
			mListingList.setListData(mListing);
			if (mListing.size() > 0) {
				if (i2 < mListing.size()) {
					mListingList.setSelectedIndex(i2);
				} else {
					mListingList.setSelectedIndex(mListing.size()-1);
				}
			}
		
			// Inserts the field before the first remaining field with a larger getIndex, or at the
			// end. For example, with remaining indexes [1,4,9], field 6 lands at position 2.
			// Classes, with index -1, lands before any field with a non-negative index.
			if (mRemaining.size() > 0) {
				for (int i=0; i<=mRemaining.size(); i++) {
					if (i == mRemaining.size()) {
						mRemaining.insertElementAt(field, i);
						mRemainingList.setListData(mRemaining);
						mRemainingList.setSelectedIndex(i);
						break;
					} else {
						if (field.getIndex() < ((Field)mRemaining.elementAt(i)).getIndex()) {
							mRemaining.insertElementAt(field, i);
							mRemainingList.setListData(mRemaining);
							mRemainingList.setSelectedIndex(i);
							break;
						}
					}
				}
			} else {
				// An empty remaining list just takes the field as its only entry.
				mRemaining.addElement(field);
				mRemainingList.setListData(mRemaining);
				mRemainingList.setSelectedIndex(0);			
			}
			refreshButtons();
		}
	});
	
	mReset.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			resetListData();
			mRemainingList.setListData(mRemaining);
			mListingList.setListData(mListing);
			refreshButtons();
		}
	});
	
	// Confirms the dialog in both export and listing mode; callers read getCanceled after it is
	// disposed.
	mClose.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			mCanceled = false;
			dispose();
		}
	});
	
	mCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			mCanceled = true;
			dispose();
		}
	});
	
	// Enabled only when the selected row is above row 0, so index i-1 is never negative.
	mMoveUp.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			Object field = mListingList.getSelectedValue();
			int i = mListingList.getSelectedIndex();
			mListing.removeElement(field);
			// After the field is removed, inserting at i-1 places it one row higher, and the
			// selection follows it.
			mListing.insertElementAt(field,i-1);
			mListingList.setListData(mListing);
			mListingList.setSelectedIndex(i-1);
			refreshButtons();
		}
	});
	
	// Enabled only when the selected row is not the last, so after removal index i+1 is at most
	// the new size.
	mMoveDown.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			Object field = mListingList.getSelectedValue();
			int i = mListingList.getSelectedIndex();
			mListing.removeElement(field);
			mListing.insertElementAt(field, i+1);
			mListingList.setListData(mListing);
			mListingList.setSelectedIndex(i+1);
			refreshButtons();
		}
	});
	
	// Selection changes in either list recompute which buttons can act.
	mRemainingList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
		public void valueChanged(ListSelectionEvent event) {
			refreshButtons();
		}
	});
	
	mListingList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent event) {
			refreshButtons();
		}
	});
	
	// Uses 0.5 inch when the margin text does not parse, and prints on its own thread so this
	// listener returns at once.
	mPrint.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			float margin = 0.5f;
			try { margin = mTopMargin.getDoubleValue().floatValue(); }
			catch (ParseException pe) { }
			PrintingThread thread = new PrintingThread(margin);
			thread.start();
		}
	});
}

/**
 * Insert needs a remaining selection, Reset needs a non-empty chosen list, Remove needs a chosen
 * selection, and Move Up and Move Down need a neighbour row above or below it.
 */
private void refreshButtons() {
	if (mRemainingList.getSelectedValue() != null) {
		mInsert.setEnabled(true);
	} else {
		mInsert.setEnabled(false);
	}
	
	if (mListing.size() > 0) {
		mReset.setEnabled(true);
	} else {
		mReset.setEnabled(false);
	}
	
	int i;
	// Size comes from the list's model, which after setListData reflects the current mListing.
	if ( (i = mListingList.getSelectedIndex()) >= 0) {
		mRemove.setEnabled(true);
		int size = mListingList.getModel().getSize();
		if (i > 0 && size > 1) {
			mMoveUp.setEnabled(true);
		} else {
			mMoveUp.setEnabled(false);
		}
		if (i < (size-1)) {
			mMoveDown.setEnabled(true);
		} else {
			mMoveDown.setEnabled(false);
		}
	} else {
		mRemove.setEnabled(false);
		mMoveUp.setEnabled(false);
		mMoveDown.setEnabled(false);
	}
}

/**
 * Rebuilds the field vectors from the server's field names: every name from position 1 on becomes
 * a Field whose index is that position. A blank entry sits at the head of mFields for the rename
 * combos, and mListing is always emptied. Names whose index is skipped keep their position
 * numbers, so indexes need not be consecutive.
 */
private void resetListData() {
	try {
		String[] fieldNames = mClient.getSession().getGeneralManager().getFieldNames();
		int i = 1;
		// If the remote call fails, mRemaining and mFields keep their previous vectors.
		mRemaining = new Vector(fieldNames.length-2);
		mFields = new Vector();
		mFields.addElement("");
		
		for (int j = 1; j < fieldNames.length; j++) {
			// fields whose name starts with "Unknown:" are not offered
			if ( (fieldNames[j].indexOf("Unknown:")) != 0) {
				System.out.println(fieldNames[j] + ", " + j);
				mRemaining.addElement(new Field(fieldNames[j], j, j, true, null));
				mFields.addElement(fieldNames[j]);
			} else {
				mSecondIdentIndex = j;
				i ++;
			}
			
		}
		// The Classes entry is added last, with index -1, so it sorts before every real field when
		// it is removed from the chosen list.
		mRemaining.addElement(new Field("Classes", -1, -1, true, null));
	} catch (RemoteException re) { re.printStackTrace(); }	
	mListing = new Vector();
}

private void save(File file) {
	try {
		FileOutputStream fileOut = new FileOutputStream(file);
		DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(fileOut));
		
		dataOut.writeInt(((Integer)mFontSizes.getSelectedItem()).intValue());
		dataOut.writeUTF(mTitle.getText());
		dataOut.writeBoolean(mPageNumbers.isSelected());
		float margin = 0.5f;
		try { margin = mTopMargin.getDoubleValue().floatValue(); }
		catch (ParseException pe) { }
		dataOut.writeFloat(margin);
		
		for (int i = 0; i < mListing.size(); i++) {
			dataOut.writeInt((((Field)mListing.elementAt(i)).getIndex()));
		}
		dataOut.flush();
		fileOut.close();
	} catch (IOException ex ) {
		ex.printStackTrace();
	}
}

private void open(File file) {
	try {
		FileInputStream fileIn = new FileInputStream(file);
		BufferedInputStream bufferIn = new BufferedInputStream(fileIn);
		DataInputStream dataIn = new DataInputStream(bufferIn);
		try {
			mFontSizes.setSelectedItem(new Integer(dataIn.readInt()));
			mTitle.setText(dataIn.readUTF());
			mPageNumbers.setSelected(dataIn.readBoolean());
			mTopMargin.setValue(dataIn.readFloat());
			while(bufferIn.available() >= 4) {
				int fieldIndex = dataIn.readInt();
				
				for(int i = 0; i < mRemaining.size(); i++) {
					Field field = (Field)mRemaining.elementAt(i);
					if (fieldIndex == field.getIndex()) {
						mRemaining.removeElement(field);
						mListing.insertElementAt(field, mListing.size());
						break;
					}
				}
			}
		} catch (EOFException eofe) { eofe.printStackTrace(); }
		fileIn.close();
	} catch (IOException ioe) { ioe.printStackTrace(); }
}

/**
 * The title shows the mode and the current file name, and is refreshed after New, Open and Save.
 */
private void refreshTitle() {
	if (mExportMode) {
		setTitle("Export: " + mFileName);
	} else {
		setTitle("Student Listings: " + mFileName);
	}
}

/**
 * Prints the chosen fields of each student, one line per student, with a centred title and
 * optional page numbers on every page.
 */
class PrintingThread extends Thread {
	private PrintJob mPrintJob = null;
	private float mTopMargin = 0;
	public PrintingThread(float margin) {
		mTopMargin = margin;
	}
	
	/**
	 * Page resolution is in pixels per inch, so the inch values used here scale with the printer.
	 */
	public void run() {
		// The AWT print dialog returns null when the user cancels it, and then nothing is printed.
		mPrintJob = Toolkit.getDefaultToolkit().getPrintJob(mClient, "sis - student listings", new Properties());
		if (mPrintJob == null) {
			return;
		}
		Graphics g = mPrintJob.getGraphics();
		Dimension dim = mPrintJob.getPageDimension();
	
		// without a query the main window's tagged students print
		LinkedList students = mQuery != null ? mQuery.getTaggedStudents() : mClient.getTaggedStudentRecords();

		mClient.getSession().getIdentity();
		mClient.getSession().getStudentManager();
		// drawErata leaves the body font set on g, so the line height measured below comes from
		// the chosen font size.
		int pageNum = 1;
		int y = drawErata(g, dim, pageNum);
	
		// Line height is ascent plus descent; a blank line is left after the title before the
		// first row.
		int height = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
		y += height;
		// Each row moves down one line before it is drawn. When the next line would pass the page
		// height, a new page is started and y restarts under its title. For example, with 12-pixel
		// lines and a 792-pixel page, a row drawn at y = 782 triggers a new page.
		for (int i = 0; i < students.size(); i ++) {
			Student student = (Student)students.get(i);
			y +=height;
			drawRow(g, student, y);
			if ( (y+height) > dim.height) {
				pageNum ++;
				g.dispose();
				g = mPrintJob.getGraphics();
				y = drawErata(g, dim, pageNum);
			}
		}
		g.dispose();
		mPrintJob.end();
	}
	
	/* Draws a string that is centered within the width given */
	public void drawCenteredString(Graphics g, String str, int x, int width, int y) {
		// Centres the text by offsetting half the spare width. For example, with width 612 and a
		// 100-pixel string, the text starts at x + 306 - 50 = x + 256.
		int strWidth = g.getFontMetrics().stringWidth(str);
		g.drawString(str, x + ((width/2) - (strWidth/2)), y);
	}
	
	/* Draws a row with the information for the student given on the line given */
	public void drawRow(Graphics g, Student student, int y) {
		// Values are joined with ", " in the chosen field order and drawn half an inch from the
		// left edge.
		String str = "";
		for (int i = 0; i < mListing.size(); i++) {
			Field field = (Field)mListing.elementAt(i);
			if (i != 0) str += ", ";
			str += student.getFieldValue(field.getIndex());
		}
		g.drawString(str, (int)(mPrintJob.getPageResolution()*0.5f), y);
	}
	
	/* Draws the title and page number of the page, and returns the current lines height down the page */
	public int drawErata(Graphics g, Dimension dim, int pageNum) {
		// The title baseline is the top margin in inches times the resolution, plus the title
		// font's ascent. For example, 0.5 inch at 72 pixels per inch plus an ascent of 13 gives y
		// = 49.
		float y = mPrintJob.getPageResolution()*mTopMargin;
		g.setFont(new Font("Arial", Font.BOLD, 14));
		y += g.getFontMetrics().getAscent();
		drawCenteredString(g, mTitle.getText(), 0, dim.width, (int)y);

		// Switches to the chosen body font size, which the rows drawn after this call use.
		g.setFont(new Font("Arial", Font.PLAIN, Integer.parseInt(mFontSizes.getSelectedItem().toString())));
		// The page number is right-aligned 0.3 inch in from both the right and bottom edges.
		if (mPageNumbers.isSelected()) {
			float tab = 0.3f * mPrintJob.getPageResolution();
			String numStr = Integer.toString(pageNum);
			g.drawString(numStr, dim.width - g.getFontMetrics().stringWidth(numStr) - (int)tab, dim.height - (int)tab);
		}
		// Returns the title baseline; the caller adds line heights from there.
		return (int)y;
	}
}
}
