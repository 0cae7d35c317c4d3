/*
 * A modal Swing dialog that gathers page layout, margins, print range, title and barcode prefix
 * for printing a template against a list of students, and keeps them in a string-keyed options
 * map. Opening a front template, either by the user or at show() from the LastTemplate entry in
 * client.ini, does several things: it replaces the map with the PrintSettings section of a sibling
 * .ini file, fills the widgets from it, enables the controls and recomputes the page count through
 * a shared TemplatePagePrinter. storeMap copies widget values back into the map before every
 * refresh, preview, print or save. After Print the map stays filled, while Close sets it to null
 * before disposing.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.client.PrintPreview;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.TemplatePagePrinter;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.sis.tb.TemplateObjectProperties;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.NumericTextField;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.PopupButton;
import com.zalnoto.util.dialogs.GBDialog;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class PrintOptionsDialog extends GBDialog {
  //INSTANCE VARIABLES----------------------------------------------------------------------------
  private SISClient mClient = null;

  public SISClient getClient() {
    return mClient;
  }

  private JButton mPrint = null;
  private JButton mPrintPreview = null;
  private JButton mClose = null;
  /**
   * Mostly string values ("true"/"false", numbers as text). Print also stores Boolean values under
   * "object_<index>" keys. openFile replaces the whole map with the .ini section's key map, and
   * close sets it to null.
   */
  private HashMap mOptions = new HashMap();

  /**
   * Returns the live map, not a copy, so it reflects later storeMap calls; it is null once close
   * has run.
   */
  public HashMap getOptions() {
    return mOptions;
  }

  private NumericTextField mTopMargin = null;
  private NumericTextField mLeftMargin = null;
  private NumericTextField mVerticalSpacing = null;
  private NumericTextField mHorizontalSpacing = null;
  private NumericTextField mNumberRows = null;
  private NumericTextField mNumberCols = null;
  private JTextField mBarcodePrefix = null;
  private NumericTextField mPagesLower = null;
  private NumericTextField mPagesUpper = null;
  private JButton mSaveSettings = null;
  private JLabel mFrontOpenedFile = null;
  private JLabel mBackOpenedFile = null;
  private JTextField mTitle = null;
  private JCheckBox mPageNumbers = null;
  private GBPanel mLayoutPanel = null;
  private JCheckBox mFargo = null;
  /**
   * Passed unchanged to the page printer, together with the main frame's sort index, on every
   * refresh, preview and print.
   */
  private Object[] mStudentList = null;
  /**
   * Set by the photo preview route in openFront and nulled by the file chooser route. Print and
   * preview load it lazily from TemplateName when it is null.
   */
  private Template mFrontLoadedTemplate = null;
  private Template mBackLoadedTemplate = null;
  /**
   * Created lazily by the first openFile, preview or print and then reused. refreshPages
   * dereferences it, so it must exist before any page refresh.
   */
  private TemplatePagePrinter mCurrPagePrinter = null;

  public TemplatePagePrinter getCurrPagePrinter() {
    return mCurrPagePrinter;
  }

  private JLabel mTotalPages = null;
  private JCheckBox mAllPages = null;
  private JCheckBox mDoubleSided = null;
  private JCheckBox mBreakPages = null;
  /**
   * Its popup shows the Front/Back menu only in double-sided mode; otherwise pressing it opens the
   * front template directly.
   */
  private PopupButton mOpen = null;
  private JLabel mBackLabel = null;

  //CONSTRUCTORS-----------------------------------------------------------------------------------
  public PrintOptionsDialog(Query parent, Object[] students) {
    super(parent, "Print Options", true);
    mClient = parent.getClient();
    mStudentList = students;

    structure();
  }

  public PrintOptionsDialog(SISClient parent, Object[] students) {
    super(parent, "Print Options", true);
    mClient = parent;
    mStudentList = students;

    structure();
  }

  //METHODS---------------------------------------------------------------------------------------
  protected void doInit() {
    // The initial texts match the fallbacks openFile uses for missing keys: margins 0.50, spacing
    // 0.00, and 1 for rows, columns and the page range.
    mOpen = new PopupButton("Open", new OpenPopup());
    mPrint = new JButton("Print");
    mPrintPreview = new JButton("Print Preview");
    mClose = new JButton("Close");

    mTopMargin = new NumericTextField("0.50");
    mTopMargin.setRange(0.0, 100.0);
    mLeftMargin = new NumericTextField("0.50");
    mLeftMargin.setRange(0.0, 100.0);
    mVerticalSpacing = new NumericTextField("0.00");
    mVerticalSpacing.setRange(0.0, 100.0);
    mHorizontalSpacing = new NumericTextField("0.00");
    mHorizontalSpacing.setRange(0.0, 100.0);

    // The "#" pattern makes the row, column and page fields show whole numbers, which storeMap
    // later parses with Integer.
    DecimalFormat intF = new DecimalFormat("#");

    mNumberRows = new NumericTextField("1");
    mNumberRows.setFormat(intF);
    mNumberCols = new NumericTextField("1");
    mNumberCols.setFormat(intF);
    mBarcodePrefix = new JTextField();
    mPagesLower = new NumericTextField("1");
    mPagesLower.setFormat(intF);
    mPagesUpper = new NumericTextField("1");
    mPagesUpper.setFormat(intF);

    mSaveSettings = new JButton("Save Settings");
    // This placeholder text is also what openFile compares the back label against before reopening
    // a back template.
    mFrontOpenedFile = new JLabel("<please open a template>");
    mFrontOpenedFile.setForeground(new Color(29, 135, 9));
    mBackOpenedFile = new JLabel("<please open a template>");
    mBackOpenedFile.setForeground(new Color(153, 153, 153));
    mTitle = new JTextField("Title");
    mPageNumbers = new JCheckBox("Page Numbers");
    mLayoutPanel = new GBPanel();
    mFargo = new JCheckBox("Fargo");
    mTotalPages = new JLabel("1 page(s) total.");
    mAllPages = new JCheckBox("All Pages");
    // All Pages starts checked, so refreshPages keeps First/Last disabled and overwrites them with
    // 1 and the full page count.
    mAllPages.setSelected(true);
    mDoubleSided = new JCheckBox("Double-sided");
    mDoubleSided.setSelected(false);
    mBreakPages = new JCheckBox("Break pages");
    mBreakPages.setSelected(false);
    // An explicit focus chain: barcode prefix, rows, columns, vertical spacing, horizontal
    // spacing, top, left, page numbers, then the Open button.
    mBarcodePrefix.setNextFocusableComponent(mNumberRows);
    mNumberRows.setNextFocusableComponent(mNumberCols);
    mNumberCols.setNextFocusableComponent(mVerticalSpacing);
    mVerticalSpacing.setNextFocusableComponent(mHorizontalSpacing);
    mHorizontalSpacing.setNextFocusableComponent(mTopMargin);
    mTopMargin.setNextFocusableComponent(mLeftMargin);
    mLeftMargin.setNextFocusableComponent(mPageNumbers);
    mPageNumbers.setNextFocusableComponent(mOpen);
  }

  protected void makeLayout() {
    // The set* calls change the constraints used for the components added after them, so each call
    // must come before the add it is meant to affect.
    setFill(GridBagConstraints.HORIZONTAL);
    setAnchor(GridBagConstraints.NORTH);
    setInsets(new Insets(3, 3, 3, 3));
    setWeight(100, 0);

    GBPanel panel = new GBPanel();
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(20, 0);

    panel.addNext(mOpen);
    panel.addNext(mSaveSettings);
    panel.addNext(mPrint);
    panel.addNext(mPrintPreview);
    panel.addLast(mClose);
    addLast(panel, 2, 1);

    panel = new GBPanel();
    panel.setInsets(new Insets(3, 3, 0, 3));
    panel.setAnchor(GridBagConstraints.WEST);
    panel.setFill(GridBagConstraints.NONE);
    panel.addNext(new JLabel("Front Template:"));
    panel.setWeight(100, 0);
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.addNext(mFrontOpenedFile);
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(mFargo);
    panel.addLast(mPageNumbers);

    panel.setInsets(new Insets(0, 3, 3, 3));
    panel.setAnchor(GridBagConstraints.NORTHWEST);
    panel.setFill(GridBagConstraints.NONE);
    // mBackLabel is created inline so later code can toggle it; it starts disabled and is enabled
    // only while double-sided is selected.
    panel.addNext(mBackLabel = new JLabel("Back Template:"));
    panel.setWeight(100, 100);
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.addNext(mBackOpenedFile);
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(mDoubleSided);
    panel.addNext(mBreakPages);
    mBackLabel.setEnabled(false);

    addLast(panel, 2, 1);

    GBPanel titlePanel = new GBPanel();
    titlePanel.setWeight(0, 0);
    titlePanel.setInsets(new Insets(3, 3, 3, 3));
    titlePanel.addNext(new JLabel("Title:"));
    titlePanel.setWeight(100, 0);
    titlePanel.setFill(GridBagConstraints.HORIZONTAL);
    titlePanel.addLast(mTitle);
    addLast(titlePanel, 2, 1);

    TitledBorder spacingBorder = BorderFactory.createTitledBorder("Layout");
    spacingBorder.setTitleJustification(TitledBorder.LEFT);
    spacingBorder.setTitlePosition(TitledBorder.TOP);

    GBPanel barcodePanel = new GBPanel();
    barcodePanel.setWeight(0, 0);
    barcodePanel.setInsets(new Insets(3, 3, 3, 3));
    barcodePanel.setFill(GridBagConstraints.NONE);
    barcodePanel.addNext(new JLabel("Barcode Prefix"));
    barcodePanel.setWeight(100, 0);
    barcodePanel.setFill(GridBagConstraints.HORIZONTAL);
    barcodePanel.addLast(mBarcodePrefix);
    addNext(barcodePanel);

    mLayoutPanel.setAnchor(GridBagConstraints.NORTHWEST);
    mLayoutPanel.setInsets(new Insets(3, 3, 3, 3));
    mLayoutPanel.setBorder(spacingBorder);
    mLayoutPanel.setFill(GridBagConstraints.NONE);
    mLayoutPanel.setWeight(0, 0);
    mLayoutPanel.addNext(new JLabel("Rows:"));
    mLayoutPanel.setFill(GridBagConstraints.HORIZONTAL);
    mLayoutPanel.setWeight(50, 0);
    mLayoutPanel.addNext(mNumberRows);
    mLayoutPanel.setFill(GridBagConstraints.NONE);
    mLayoutPanel.setWeight(0, 0);
    mLayoutPanel.addNext(new JLabel("Vert. Spacing:"));
    mLayoutPanel.setFill(GridBagConstraints.HORIZONTAL);
    mLayoutPanel.setWeight(50, 0);
    mLayoutPanel.addLast(mVerticalSpacing);
    mLayoutPanel.setFill(GridBagConstraints.NONE);
    mLayoutPanel.setWeight(0, 0);
    mLayoutPanel.addNext(new JLabel("Columns:"));
    mLayoutPanel.setFill(GridBagConstraints.HORIZONTAL);
    mLayoutPanel.setWeight(100, 0);
    mLayoutPanel.addNext(mNumberCols);
    mLayoutPanel.setFill(GridBagConstraints.NONE);
    mLayoutPanel.setWeight(0, 0);
    mLayoutPanel.addNext(new JLabel("Horz. Spacing:"));
    mLayoutPanel.setFill(GridBagConstraints.HORIZONTAL);
    mLayoutPanel.setWeight(100, 0);
    mLayoutPanel.addLast(mHorizontalSpacing);

    TitledBorder marginsBorder = BorderFactory.createTitledBorder("Margins");
    marginsBorder.setTitleJustification(TitledBorder.LEFT);
    marginsBorder.setTitlePosition(TitledBorder.TOP);

    panel = new GBPanel();
    panel.setAnchor(GridBagConstraints.NORTHWEST);
    panel.setInsets(new Insets(3, 3, 3, 3));
    panel.setBorder(marginsBorder);
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(new JLabel("Top:"));
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(100, 0);
    panel.addLast(mTopMargin);
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(new JLabel("Left:"));
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(100, 0);
    panel.addLast(mLeftMargin);

    setFill(GridBagConstraints.BOTH);
    setWeight(50, 100);
    addLast(panel, 1, 2);

    setFill(GridBagConstraints.HORIZONTAL);
    setWeight(50, 100);
    addLast(mLayoutPanel, 1, 1);

    TitledBorder printRangeBorder = BorderFactory.createTitledBorder("Print Range");
    printRangeBorder.setTitleJustification(TitledBorder.LEFT);
    printRangeBorder.setTitlePosition(TitledBorder.TOP);

    panel = new GBPanel();
    panel.setInsets(new Insets(3, 3, 3, 3));
    panel.setBorder(printRangeBorder);
    panel.setAnchor(GridBagConstraints.WEST);
    panel.setFill(GridBagConstraints.NONE);
    panel.setInsets(new Insets(0, 3, 0, 3));
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(mAllPages);
    panel.addNext(new JLabel("First:"));
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(25, 0);
    panel.addNext(mPagesLower);
    panel.setFill(GridBagConstraints.NONE);
    panel.setWeight(0, 0);
    panel.addNext(new JLabel("Last:"));
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(25, 0);
    panel.addNext(mPagesUpper);
    panel.setWeight(25, 0);
    panel.setFill(GridBagConstraints.NONE);
    setAnchor(GridBagConstraints.EAST);
    panel.addLast(mTotalPages);

    setFill(GridBagConstraints.HORIZONTAL);
    setAnchor(GridBagConstraints.SOUTH);
    addLast(panel, 2, 1);

    // Disables every control except Open and Close until a front template is opened, since
    // openFile is the only caller of setEnabled(true).
    setEnabled(false);
  }

  /**
   * For the front side, this reads the template's saved settings, records TemplateName and
   * SingularMode, fills the widgets, opens the back side if needed, and refreshes pages. For the
   * back side, it only records BackSide and shows the file name. A path that does not exist
   * returns at once. Any other exception is swallowed by the outer catch, so failures leave the
   * dialog unchanged from that point.
   */
  public void openFile(String fileName, boolean isSingularMode, boolean isFrontSide) {
    try {
      File openFile = new File(fileName);
      if (!openFile.exists()) {
        return;
      }

      if (isFrontSide) {
        try {
          // The settings live in a file beside the template with an .ini extension. If no such
          // file exists, the INIFile is used without opening anything.
          String iniName = PLUtilities.ensureExtension(fileName, ".ini");

          INIFile printFile = new INIFile();

          if (new File(iniName).exists()) {
            printFile.open(iniName);
          }
          // If anything here throws, the stack trace is printed and mOptions keeps its previous
          // contents, so the puts below still succeed.
          mOptions = printFile.getSection("PrintSettings").mKeys;
        }
        catch (Exception e1) {
          e1.printStackTrace();
        }

        mFrontOpenedFile.setText(openFile.getName());
        // Both are stored as text because every reader compares toString() with "true".
        // SingularMode drives setEnabled, and both keys are later written to client.ini by Print.
        mOptions.put("TemplateName", fileName);
        mOptions.put("SingularMode", isSingularMode ? "true" : "false");

        // The printer must exist before getNumberPages below supplies the default last page.
        if (mCurrPagePrinter == null) {
          mCurrPagePrinter = new TemplatePagePrinter(mClient);
        }

        // Missing keys fall back to "false", so a template with no saved settings starts with
        // mFargo and break pages cleared.
        Object obj = mOptions.get("Fargo");
        if (obj == null)
          obj = "false";
        mFargo.setSelected(obj.toString().equals("true"));

        obj = mOptions.get("BreakPages");
        if (obj == null)
          obj = "false";
        mBreakPages.setSelected(obj.toString().equals("true"));

        // With mFargo selected, the layout is forced to one cell with zero margins and no spacing,
        // and page numbers and break pages are switched off whatever was saved. The double-sided
        // state and BackSide path are restored from the map.
        if (mFargo.isSelected()) {
          mTopMargin.setText("0.0");
          mLeftMargin.setText("0.0");
          mNumberRows.setText("1");
          mNumberCols.setText("1");
          mVerticalSpacing.setText("0.00");
          mHorizontalSpacing.setText("0.00");
          mPageNumbers.setSelected(false);

          //force inactive
          mBreakPages.setSelected(false);

          obj = mOptions.get("DoubleSided");
          if (obj == null)
            obj = "false";
          mDoubleSided.setSelected(obj.toString().equals("true"));

          if (mDoubleSided.isSelected()) {
            // BackSide holds the full path written by the back-side branch. It is shown here so
            // the check below can reopen it.
            obj = mOptions.get("BackSide");
            if (obj == null)
              obj = "";
            mBackOpenedFile.setText(obj.toString());
          }
          else {
            mBackOpenedFile.setText("");
          }
        }
        else {
          // Without mFargo, the saved layout is used with fallbacks: margins 0.5, one row and
          // column, no spacing and page numbers on. Double-sided is always cleared.
          obj = mOptions.get("TopMargin");
          if (obj == null)
            obj = "0.5";
          mTopMargin.setText(obj.toString());

          obj = mOptions.get("LeftMargin");
          if (obj == null)
            obj = "0.5";
          mLeftMargin.setText(obj.toString());

          obj = mOptions.get("NumberRows");
          if (obj == null)
            obj = "1";
          mNumberRows.setText(obj.toString());

          obj = mOptions.get("NumberColumns");
          if (obj == null)
            obj = "1";
          mNumberCols.setText(obj.toString());

          obj = mOptions.get("PageNumbers");
          if (obj == null)
            obj = "true";
          mPageNumbers.setSelected(obj.toString().equals("true"));

          obj = mOptions.get("VerticalSpacing");
          if (obj == null)
            obj = "0.00";
          mVerticalSpacing.setText(obj.toString());

          obj = mOptions.get("HorizontalSpacing");
          if (obj == null)
            obj = "0.00";
          mHorizontalSpacing.setText(obj.toString());

          obj = mOptions.get("BreakPages");
          if (obj == null)
            obj = "false";
          mBreakPages.setSelected(obj.toString().equals("true"));

          mDoubleSided.setSelected(false);
          mBackOpenedFile.setText("");
        }

        obj = mOptions.get("PagesLower");
        if (obj == null)
          obj = "1";
        mPagesLower.setText(obj.toString());

        // The default last page is the printer's count before the new options are pushed to it.
        // refreshPages at the end recomputes the count and overwrites or clamps this value.
        obj = mOptions.get("PagesUpper");
        if (obj == null)
          obj = Integer.toString(mCurrPagePrinter.getNumberPages());
        mPagesUpper.setText(obj.toString());

        obj = mOptions.get("BarcodePrefix");
        if (obj == null)
          obj = "";
        mBarcodePrefix.setText(obj.toString());

        obj = mOptions.get("Title");
        if (obj == null)
          obj = "";
        mTitle.setText(obj.toString());

        obj = mOptions.get("AllPages");
        if (obj == null)
          obj = "true";
        mAllPages.setSelected(obj.toString().equals("true"));

        // The recursive call with isFrontSide false only records BackSide and sets the label to
        // the bare file name. If BackSide is missing, the label is "", new File("") does not
        // exist, and the call returns at once, leaving the label empty.
        if (mDoubleSided.isSelected() && !mBackOpenedFile.getText().equals("<please open a template>")) {
          openFile(mBackOpenedFile.getText(), isSingularMode, false);
          mBackOpenedFile.setForeground(new Color(29, 135, 9));
        }
        else {
          mBackOpenedFile.setForeground(new Color(153, 153, 153));
          mBackOpenedFile.setText("");
        }

        // setEnabled(true) applies the SingularMode rules first, and the lines after it then
        // override the affected controls according to mFargo. Swapping the order would let the
        // singular-mode rules win.
        setEnabled(true);
        mDoubleSided.setEnabled(mFargo.isSelected());
        mBackLabel.setEnabled(mDoubleSided.isSelected());
        mBreakPages.setEnabled(!mFargo.isSelected());
        mTopMargin.setEnabled(!mFargo.isSelected());
        mLeftMargin.setEnabled(!mFargo.isSelected());
        mNumberRows.setEnabled(!mFargo.isSelected());
        mNumberCols.setEnabled(!mFargo.isSelected());
        mVerticalSpacing.setEnabled(!mFargo.isSelected());
        mHorizontalSpacing.setEnabled(!mFargo.isSelected());
        mPageNumbers.setEnabled(!mFargo.isSelected());
        // Pushes the freshly stored options to the printer so the page count and range reflect
        // this template.
        refreshPages();
      }
      else {
        // The back side only records its path and label. No .ini is read and no widgets change.
        mOptions.put("BackSide", fileName);
        mBackOpenedFile.setText(openFile.getName());
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Wires the buttons, checkboxes and page-refresh triggers. Closing the window goes through
   * close(), because the default close operation is disabled below.
   */
  protected void createListeners() {
    mClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        close();
      }
    });

    mPrint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // storeMap runs first so TemplateName, the layout and the range in the map match the
        // widgets before anything reads them.
        storeMap();

        //add the objects visibility options to the dialog
        Runnable continuation = new Runnable() {
          // Runs once the front template is available. It shows the visibility dialog only when
          // some object has a visibility option. Cancelling that dialog returns without dispose,
          // so this dialog stays open.
          public void run() {
            boolean needVisibilityDialog = false;
            LinkedList objects = mFrontLoadedTemplate.getObjects();
            for (int index = 0; index < objects.size(); index++) {
              if (((TemplateObject) objects.get(index)).getVisibilityOption()) {
                needVisibilityDialog = true;
                break;
              }
            }

            if (needVisibilityDialog) {
              storeMap();

              if (mCurrPagePrinter == null) {
                mCurrPagePrinter = new TemplatePagePrinter(mClient);
              }

              mCurrPagePrinter.setOptions(mOptions);
              mCurrPagePrinter.setStudentList(mStudentList, getSortIndex());
              mCurrPagePrinter.setTemplate(mFrontLoadedTemplate);

              // Publishes the session's general manager and the barcode prefix as global
              // properties, as preview does, before the visibility dialog is built.
              GlobalProperties.getDefaultGlobalProperties().setProperty("Session.GeneralManager", mClient.getSession().getGeneralManager());
              GlobalProperties.getDefaultGlobalProperties().setProperty("BarcodePrefix", mOptions.get("BarcodePrefix"));

              VisibilityOptionsDialog vod = new VisibilityOptionsDialog(mClient, mFrontLoadedTemplate, mCurrPagePrinter);
              vod.pack();
              vod.show();

              if (vod.wasCancelled()) {
                return;
              }

              // Each object's choice is stored by its position in the template's object list. For
              // example, the third object with a visibility option becomes "object_2" mapped to a
              // Boolean.
              for (int index = 0; index < objects.size(); index++) {
                TemplateObject obj = (TemplateObject) objects.get(index);

                if (obj.getVisibilityOption()) {
                  String key = "object_" + index;
                  Boolean visible = new Boolean(obj.isVisible());
                  mOptions.put(key, visible);
                }
              }
            }

            dispose();
          }
        };

        //store for the next session
        try {
          // Records the template and mode so that show() can reopen them next time. An IOException
          // is ignored and printing continues. Both keys are present here because openFile puts
          // them before it enables Print.
          INIFile startupFile = new INIFile();
          startupFile.open("client.ini");
          startupFile.getSection("Printing").setKey("LastTemplate", mOptions.get("TemplateName").toString());
          startupFile.getSection("Printing").setKey("SingularMode", mOptions.get("SingularMode").toString());
          startupFile.save("client.ini");
        }
        catch (IOException e) {
        }

        String fileName = mOptions.get("TemplateName").toString();

        // Only templates whose lowercased path contains separator + "awards and certificates" +
        // separator go through loading and the visibility step. A path like templates/awards and
        // certificates/x.tem qualifies, while templates/x.tem disposes at once.
        if (fileName.toLowerCase().indexOf(File.separator + "awards and certificates" + File.separator) != -1) {
          TemplateObjectProperties.setDPI(72.0F);

          // The template may already have been loaded by the photo preview dialog in openFront.
          // Otherwise it is loaded here, with the continuation as the completion callback.
          if (mFrontLoadedTemplate == null) {
            mFrontLoadedTemplate = new Template();
            mFrontLoadedTemplate.load(fileName, continuation);
          }
          else {
            //already loaded
            continuation.run();
          }
        }
        else {
          dispose();
        }
      }
    });

    mPrintPreview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Stores the widgets, makes sure a printer exists, sets the DPI to 72, and gives the
        // printer the options and students. The global properties are published before the preview
        // is built.
        storeMap();
        if (mCurrPagePrinter == null) {
          mCurrPagePrinter = new TemplatePagePrinter(mClient);
        }

        TemplateObjectProperties.setDPI(72.0F);

        mCurrPagePrinter.setOptions(mOptions);
        mCurrPagePrinter.setStudentList(mStudentList, getSortIndex());

        GlobalProperties.getDefaultGlobalProperties().setProperty("Session.GeneralManager", mClient.getSession().getGeneralManager());
        GlobalProperties.getDefaultGlobalProperties().setProperty("BarcodePrefix", mOptions.get("BarcodePrefix"));

        String fileName = mOptions.get("TemplateName").toString();
        // The template is reloaded when none is held or when its file name differs from
        // TemplateName. For example, after opening a different front template, the names no longer
        // match and a new Template is loaded.
        if (mFrontLoadedTemplate == null || !mFrontLoadedTemplate.getFileName().equals(fileName)) {
          mFrontLoadedTemplate = new Template();
          mFrontLoadedTemplate.load(fileName, new Runnable() {
            public void run() {
              // The same preview steps are repeated in both branches. Here they run from the load
              // callback; in the other branch they run immediately.
              mCurrPagePrinter.setTemplate(mFrontLoadedTemplate);

              JFrame parent = GlobalProperties.getDefaultGlobalProperties().getMainFrame();

              PrintPreview pp = null;
              // The preview's parent is the main frame. It is used as a Query when it is one, and
              // cast to SISClient otherwise.
              if (parent instanceof Query) {
                pp = new PrintPreview((Query) parent, mCurrPagePrinter);
              }
              else {
                pp = new PrintPreview((SISClient) parent, mCurrPagePrinter);
              }

              // This dialog is made non-modal before the preview is shown, and the preview becomes
              // modal after it is visible.
              setModal(false);
              pp.setVisible(true);
              pp.setModal(true);
              pp.requestFocus();
            }
          });
        }
        else {
          //already loaded
          mCurrPagePrinter.setTemplate(mFrontLoadedTemplate);

          JFrame parent = GlobalProperties.getDefaultGlobalProperties().getMainFrame();

          PrintPreview pp = null;
          if (parent instanceof Query) {
            pp = new PrintPreview((Query) parent, mCurrPagePrinter);
          }
          else {
            pp = new PrintPreview((SISClient) parent, mCurrPagePrinter);
          }

          setModal(false);
          pp.setVisible(true);
          pp.setModal(true);
          pp.requestFocus();
        }
      }
    });

    mSaveSettings.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Without a TemplateName, nothing is saved. Otherwise every key in mOptions, including
        // TemplateName, SingularMode, BackSide and any object_ entries, is added to the
        // PrintSettings section. An existing .ini is opened first so its other contents are saved
        // back with it.
        storeMap();

        Object obj = mOptions.get("TemplateName");
        if (obj == null) {
          return;
        }

        try {
          String iniName = PLUtilities.ensureExtension(obj.toString(), ".ini");

          INIFile printFile = new INIFile();

          if (new File(iniName).exists()) {
            printFile.open(iniName);
          }

          printFile.getSection("PrintSettings").add(mOptions);

          printFile.save(iniName);
        }
        catch (Exception e1) {
          // Any failure while opening, adding or saving is reported to the user in an error dialog
          // over the main frame.
          JOptionPane.showMessageDialog(GlobalProperties.getDefaultGlobalProperties().getMainFrame(), "Unable to save template settings!", "Save Template Settings", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    mFargo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Selecting mFargo resets margins to 0.0, rows and columns to 1, and turns off page
        // numbers and break pages. Clearing it turns off double-sided and blanks the back label,
        // but leaves any BackSide key in the map.
        if (mFargo.isSelected()) {
          mTopMargin.setText("0.0");
          mLeftMargin.setText("0.0");
          mNumberRows.setText("1");
          mNumberCols.setText("1");
          mPageNumbers.setSelected(false);
          mBreakPages.setSelected(false);
        }
        else {
          mDoubleSided.setSelected(false);
          mBackOpenedFile.setForeground(new Color(153, 153, 153));
          mBackOpenedFile.setText("");
          mBackLabel.setEnabled(false);
        }

        // The same enable rules as the end of openFile. Double-sided is available only with
        // mFargo, and the layout controls only without it.
        mDoubleSided.setEnabled(mFargo.isSelected());
        mBreakPages.setEnabled(!mFargo.isSelected());
        mTopMargin.setEnabled(!mFargo.isSelected());
        mLeftMargin.setEnabled(!mFargo.isSelected());
        mNumberRows.setEnabled(!mFargo.isSelected());
        mNumberCols.setEnabled(!mFargo.isSelected());
        mVerticalSpacing.setEnabled(!mFargo.isSelected());
        mHorizontalSpacing.setEnabled(!mFargo.isSelected());
        mPageNumbers.setEnabled(!mFargo.isSelected());

        // Rows and columns may have changed, so the page count and range are recomputed.
        refreshPages();
      }
    });

    mDoubleSided.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Checking double-sided resets the label to the placeholder and asks for a back template
        // at once. If that is cancelled, the placeholder stays. Unchecking blanks the label but
        // keeps BackSide in the map.
        if (mDoubleSided.isSelected()) {
          mBackOpenedFile.setForeground(new Color(29, 135, 9));
          mBackLabel.setEnabled(true);
          mBackOpenedFile.setText("<please open a template>");
          openBack();
        }
        else {
          mBackOpenedFile.setForeground(new Color(153, 153, 153));
          mBackOpenedFile.setText("");
          mBackLabel.setEnabled(false);
        }
      }
    });

    mBreakPages.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        refreshPages();
      }
    });

    // Rows, columns and the page range are recomputed both when one of those fields loses focus
    // and when Enter is pressed in it.
    FocusAdapter refreshFocus = new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        refreshPages();
      }
    };

    mNumberRows.addFocusListener(refreshFocus);
    mNumberCols.addFocusListener(refreshFocus);
    mPagesUpper.addFocusListener(refreshFocus);
    mPagesLower.addFocusListener(refreshFocus);

    KeyAdapter refreshAdapter = new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          refreshPages();
        }
      }
    };

    mNumberRows.addKeyListener(refreshAdapter);
    mNumberCols.addKeyListener(refreshAdapter);
    mPagesUpper.addKeyListener(refreshAdapter);
    mPagesLower.addKeyListener(refreshAdapter);

    mAllPages.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Checking All Pages disables the range and lets refreshPages reset it to 1 and the page
        // count. Unchecking only re-enables the fields and keeps their current values.
        if (mAllPages.isSelected()) {
          mPagesLower.setEnabled(false);
          mPagesUpper.setEnabled(false);
          refreshPages();
        }
        else {
          mPagesLower.setEnabled(true);
          mPagesUpper.setEnabled(true);
        }
      }
    });

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        close();
      }
    });

    // With the default close disabled, the window-closing listener above is the only close path,
    // so close() always nulls the options first.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * Pushes the stored widgets to the printer and reads the resulting page count, which becomes the
   * maximum for both range fields. With All Pages on, the range becomes 1..count. With it off,
   * unparsable text counts as 0 and out-of-range values are corrected. For example, with 12 pages,
   * First "0" and Last "20", the upper value 20 is above 12 so Last becomes "12", and the lower
   * value 0 is below 1 so First becomes "1".
   */
  public void refreshPages() {
    // Must come first so the printer sees the current rows, columns and other options before it
    // counts pages.
    storeMap();

    mCurrPagePrinter.setOptions(mOptions);
    mCurrPagePrinter.setStudentList(mStudentList, getSortIndex());

    int pages = mCurrPagePrinter.getNumberPages();

    mPagesLower.setMax(pages);
    mPagesUpper.setMax(pages);

    mPagesLower.setEnabled(!mAllPages.isSelected());
    mPagesUpper.setEnabled(!mAllPages.isSelected());

    if (mAllPages.isSelected()) {
      mPagesUpper.setText(Integer.toString(pages));
      mPagesLower.setText("1");
    }
    else {
      int upper = 0, lower = 0;
      try {
        upper = Integer.parseInt(mPagesUpper.getText());
      }
      catch (NumberFormatException nfe) {
      }

      try {
        lower = Integer.parseInt(mPagesLower.getText());
      }
      catch (NumberFormatException nfe) {
      }

      if (upper > pages || upper == 0) {
        mPagesUpper.setText(Integer.toString(pages));
      }

      if (lower < 1) {
        mPagesLower.setText("1");
      }
    }

    mTotalPages.setText(pages + " page(s) total.");
  }

  /**
   * Packs, centers the dialog on the client, and reopens the last template recorded in client.ini
   * when both keys are present. This has to happen before super.show(), because showing a modal
   * dialog blocks until it is hidden. A missing or unreadable client.ini is ignored.
   */
  public void show() {
    pack();
    setLocationRelativeTo(mClient);

    //look for initial template

    try {
      INIFile startupFile = new INIFile();
      startupFile.open("client.ini");
      String filePath = startupFile.getSection("Printing").getKeyValue("LastTemplate", null);
      String singularMode = startupFile.getSection("Printing").getKeyValue("SingularMode", null);

      if (filePath != null && singularMode != null) {
        // new Boolean(String) is true only for "true" in any letter case; any other value opens
        // the template in non-singular mode.
        openFile(filePath, new Boolean(singularMode).booleanValue(), true);
      }
    }
    catch (IOException e) {
    }

    super.show();
  }

  /**
   * Each field is parsed separately. If parsing fails, its key keeps its previous value instead of
   * stopping the rest. Floats are normalized through Float.toString, so "0.50" is stored as "0.5".
   * Integer fields reject decimals, so "3.0" keeps the old value. Check boxes are stored as "true"
   * or "false".
   */
  public void storeMap() {
    try {
      mOptions.put("TopMargin", new Float(mTopMargin.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("LeftMargin", new Float(mLeftMargin.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("VerticalSpacing", new Float(mVerticalSpacing.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("HorizontalSpacing", new Float(mHorizontalSpacing.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("NumberRows", new Integer(mNumberRows.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("NumberColumns", new Integer(mNumberCols.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("PagesLower", new Integer(mPagesLower.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("PagesUpper", new Integer(mPagesUpper.getText()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("BarcodePrefix", mBarcodePrefix.getText());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("Title", mTitle.getText());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("PageNumbers", new Boolean(mPageNumbers.isSelected()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("Fargo", new Boolean(mFargo.isSelected()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("AllPages", new Boolean(mAllPages.isSelected()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("DoubleSided", new Boolean(mDoubleSided.isSelected()).toString());
    }
    catch (Exception e) {
    }

    try {
      mOptions.put("BreakPages", new Boolean(mBreakPages.isSelected()).toString());
    }
    catch (Exception e) {
    }
  }

  /**
   * Overrides the component's setEnabled to switch the individual controls. Singular mode means
   * SingularMode equals the string "true". With b true in singular mode, double-sided is
   * available, rows, columns, spacing, page numbers and break pages stay disabled, and the layout
   * panel is hidden.
   */
  public void setEnabled(boolean b) {
    mPrint.setEnabled(b);
    mTopMargin.setEnabled(b);
    mLeftMargin.setEnabled(b);

    boolean singularMode = false;
    if (mOptions.get("SingularMode") != null) {
      singularMode = mOptions.get("SingularMode").equals("true");
    }

    mVerticalSpacing.setEnabled(b && !singularMode);
    mHorizontalSpacing.setEnabled(b && !singularMode);
    mNumberRows.setEnabled(b && !singularMode);
    mNumberCols.setEnabled(b && !singularMode);
    mBarcodePrefix.setEnabled(b);
    mPagesLower.setEnabled(b);
    mPagesUpper.setEnabled(b);
    mSaveSettings.setEnabled(b);
    mTitle.setEnabled(b);
    mPageNumbers.setEnabled(b && !singularMode);
    mBreakPages.setEnabled(b && !singularMode);
    mFargo.setEnabled(b);
    mPrintPreview.setEnabled(b);
    mAllPages.setEnabled(b);
    mDoubleSided.setEnabled(b && singularMode);
    // The back label is enabled only when the dialog is enabled, singular mode is on and
    // double-sided is checked. The label color follows the double-sided state.
    mBackLabel.setEnabled(b && singularMode && mDoubleSided.isSelected());
    if (mDoubleSided.isSelected()) {
      mBackOpenedFile.setForeground(new Color(29, 135, 9));
    }
    else {
      mBackOpenedFile.setForeground(new Color(153, 153, 153));
    }
    mLayoutPanel.setVisible(!singularMode);
  }

  /**
   * mOptions is nulled before dispose, so getOptions returns null after Close but keeps the map
   * after Print.
   */
  public void close() {
    mOptions = null;
    dispose();
  }

  /**
   * Reads the sort order from the main frame. The main frame is used as a Query when it is one,
   * and cast to SISClient otherwise.
   */
  protected int getSortIndex() {
    JFrame parent = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
    if (parent instanceof Query) {
      return ((Query) parent).getSortIndex();
    }
    else {
      return ((SISClient) parent).getSortIndex();
    }
  }

  //INTERNAL CLASSES------------------------------------------------------------------------------
  public class OpenPopup extends JPopupMenu {
    /**
     * These are the two choices of the Open popup; each one hides the popup before opening its
     * side.
     */
    private JButton mFront = null;
    private JButton mBack = null;

    public OpenPopup() {
      super();
      setBorderPainted(true);

      GBPanel panel = new GBPanel();
      mFront = new JButton("Front");
      mBack = new JButton("Back");

      // Both buttons get the same wide horizontal margin and are stacked one per row, filling the
      // popup's width.
      Insets in = new Insets(0, 19, 0, 19);
      mFront.setMargin(in);
      mBack.setMargin(in);

      panel.setAnchor(GridBagConstraints.NORTH);
      panel.setWeight(100, 0);
      panel.setFill(GridBagConstraints.HORIZONTAL);
      panel.setInsets(new Insets(3, 3, 3, 3));
      panel.addLast(mFront);
      panel.addLast(mBack);
      add(panel);

      mFront.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setVisible(false);
          openFront();
        }
      });

      mBack.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setVisible(false);
          openBack();
        }
      });

      pack();
    }

    /**
     * The Front/Back menu appears only in double-sided mode. Otherwise pressing Open goes straight
     * to opening the front template, and doClick is then called on mOpen.
     */
    public void show(Component invoker, int x, int y) {
      if (mDoubleSided.isSelected()) {
        super.show(invoker, x, y);
      }
      else {
        openFront();
        mOpen.doClick();
      }
    }
  }

  /**
   * First asks for a template folder, and a null selection aborts. If the folder is "awards and
   * certificates", for example templates/awards and certificates, the photo preview dialog
   * supplies both the file and a loaded Template, which print and preview then reuse. Otherwise a
   * chooser limited to names ending in ".tem" supplies the file and the held template is cleared.
   * The file is then opened as the front side, using the singular mode chosen in the first dialog.
   */
  protected void openFront() {
    try {
      OpenTemplateDialog ot = new OpenTemplateDialog("Open Front", getClient());
      ot.show();
      if (ot.getSelection() == null) {
        return;
      }

      String rootDir = "templates" + File.separator + ot.getSelection();

      // Stays null if the chosen dialog returns no file, in which case nothing is opened.
      File openFile = null;
      if (rootDir.endsWith("awards and certificates")) {
        PhotoMarketingPreviewDialog dialog = new PhotoMarketingPreviewDialog(getClient(), rootDir);
        dialog.show();

        if (dialog.wasCancelled()) {
          return;
        }

        //response
        openFile = dialog.getFile();
        mFrontLoadedTemplate = dialog.getTemplate();
      }
      else {
        SingleDirectoryFileChooser sdf = new SingleDirectoryFileChooser(getClient(), "Open", rootDir, true, null, false, new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return name.endsWith(".tem");
          }
        });
        sdf.show();
        if (sdf.wasCancelled()) {
          return;
        }

        //response
        openFile = sdf.getFile();
        mFrontLoadedTemplate = null;
      }

      if (openFile != null) {
        openFile(openFile.toString(), ot.isSingularMode(), true);
      }
    }
    catch (FileNotFoundException fnfe) {
    }
  }

  /**
   * Follows the same folder and file selection as openFront, but stores the result in
   * mBackLoadedTemplate. It then opens the file as the back side, which only records BackSide and
   * the label text.
   */
  protected void openBack() {
    try {
      OpenTemplateDialog ot = new OpenTemplateDialog("Open Back", getClient());
      ot.show();
      if (ot.getSelection() == null) {
        return;
      }

      String rootDir = "templates" + File.separator + ot.getSelection();

      File openFile = null;
      if (rootDir.endsWith("awards and certificates")) {
        PhotoMarketingPreviewDialog dialog = new PhotoMarketingPreviewDialog(getClient(), rootDir);
        dialog.show();

        if (dialog.wasCancelled()) {
          return;
        }

        //response
        openFile = dialog.getFile();
        // Keeps the template the photo preview dialog returns for the back side; the chooser route
        // clears it instead.
        mBackLoadedTemplate = dialog.getTemplate();
      }
      else {
        SingleDirectoryFileChooser sdf = new SingleDirectoryFileChooser(getClient(), "Open", rootDir, true, null, false, new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return name.endsWith(".tem");
          }
        });
        sdf.show();
        if (sdf.wasCancelled()) {
          return;
        }

        //response
        openFile = sdf.getFile();
        mBackLoadedTemplate = null;
      }

      if (openFile != null) {
        openFile(openFile.toString(), ot.isSingularMode(), false);
      }
    }
    catch (FileNotFoundException fnfe) {
    }
  }
}
