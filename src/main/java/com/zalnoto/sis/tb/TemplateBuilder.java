/*
 * Builds and runs the main editing window for a template of positioned objects (lines, rectangles,
 * ellipses, text, images and barcodes): a north panel, a scrollable work area with rulers as its
 * headers, and an east panel, all showing one working Template. Startup runs in three steps:
 * doInit creates the template, makeLayout builds the panels and rulers from it, and
 * createListeners registers the handlers. Each step needs the fields set by the step before it,
 * and each advances the startup progress monitor. Handlers edit the template's object list in
 * place, mark the builder dirty and then refresh the panels. doSave is the one path for saving and
 * for asking before New, Open and quit, and desireShutdown either exits or hands control back to
 * the client.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.OpenTemplateDialog;
import com.zalnoto.sis.tb.panels.NorthPanel;
import com.zalnoto.sis.tb.panels.TBEastPanel;
import com.zalnoto.sis.tb.panels.WorkAreaPanel;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.FocusRectangle;
import com.zalnoto.util.GBFrame;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/**
 *	Main frame of the SIS template builder.  When no client is given, closing
 *	the builder exits the application; otherwise the builder is disposed and
 *	control returns to the client.
 */
public class TemplateBuilder extends GBFrame {
  
    /** Our client */
    private SISClient mClient = null;
    /**
     *	Returns a reference to the client controlling this template
     *	builder.  Will be null if no client is designated.
     */
    public SISClient getClient () { return mClient; }
    
    /** Map of listeners for this component */
    private HashMap mListenersMap = new HashMap ();
    /**
     *	Returns a reference to the listeners map.
     */
    public HashMap getListenersMap () { return mListenersMap; }
    
    /** The working template */
    private Template mWorkingTemplate = null;
    /**
     *	Returns a reference to the working template.
     */
    public Template getWorkingTemplate () { return mWorkingTemplate; }
    
    /** The dirty flag */
    private boolean mDirty = false;
    /**
     *	Marks this builder dirty so that we know to save when we quit.
     */
    public void setDirty () { mDirty = true; }
    /**
     *	Returns true if this builder is dirty.
     */
    public boolean isDirty () { return mDirty; }
    /**
     *	Marks the builder clean.
     */
    private void setClean () { mDirty = false; }
    
    /** The east panel */
    private TBEastPanel mEastPanel = null;
    /**
     * Read by other parts of the builder; this and the other panel and ruler getters return null
     * until makeLayout has run.
     */
    public TBEastPanel getEastPanel () { return mEastPanel; }
    
    /** The work area panel */
    private WorkAreaPanel mWorkAreaPanel = null;
    public WorkAreaPanel getWorkAreaPanel () { return mWorkAreaPanel; }
    
    /** The work area scroll pane */
    private JScrollPane mWAScrollPane = null;
    
    /** The north panel */
    private NorthPanel mNorthPanel = null;
  
    /** The only horizontal ruler */
    private TBRuler mHorizontalRuler = null;
    /**
     * Sized to the work area width in makeLayout and given the template's object list there.
     */
    public TBRuler getHorizontalRuler () { return mHorizontalRuler; }
    
    /** The only vertical ruler */
    private TBRuler mVerticalRuler = null;
    public TBRuler getVerticalRuler () { return mVerticalRuler; }
  
    /** The startup progress monitor */
    private DeluxeProgressMonitor mStartupProgressMonitor = null;
    
    /**
     *	We expect the creator to initialize the client and startup splash for us.
     */
    public TemplateBuilder (SISClient client, DeluxeProgressMonitor startupProgressMonitor) {
	super("SIS Template Builder");
	this.setIconImage(new ImageIcon("icon.gif").getImage());
	// Closing the window does nothing by itself; the window listener added in createListeners
	// sends it to desireShutdown, which can refuse when the user cancels the save prompt.
	this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	GlobalProperties.getDefaultGlobalProperties().setMainFrame(TemplateBuilder.this);
	mClient = client;
	// Without a client, no field names are loaded from a session. A remote failure while fetching
	// them is only printed, so construction still finishes.
	if (mClient != null)
	    try {
		Field.setSISFields(mClient.getSession().getGeneralManager().getFieldNames());
	    }
	    catch (RemoteException re) {
		re.printStackTrace();
	    }
  
	// Kept for doInit, makeLayout and createListeners, which use it with no null check, so the
	// creator must pass a monitor.
	mStartupProgressMonitor = startupProgressMonitor;
	TemplateObjectProperties.setDPI(72.0f);
    }
    
    /**
     *	Here we create our one working template.
     */
    protected void doInit () {
	// Must run before makeLayout, which reads this template's work area size and object list. The
	// title says untitled because the new template has no file name yet.
	mStartupProgressMonitor.setNote("Creating default template...");
	mWorkingTemplate = new Template();
	setTitle("SIS Template Builder - untitled");
	mStartupProgressMonitor.stepProgress();
    }
  
    /**
     *	Performs the layout
     */
    protected void makeLayout() { 
	// Any exception during layout is only printed, which also skips the final progress step, so
	// the monitor can end one step short.
	try {
	    mStartupProgressMonitor.setNote("Layout out window....");
	    mNorthPanel = new NorthPanel();
	    this.setFill(GridBagConstraints.HORIZONTAL);
	    this.setAnchor(GridBagConstraints.NORTH);
	    // The north panel spans two grid columns across the top row, above the work area and the
	    // east panel.
	    this.addLast(mNorthPanel,2,1);
	    mWAScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	    this.mWorkAreaPanel = new WorkAreaPanel();
	    this.mWAScrollPane.setViewportView(this.mWorkAreaPanel);
	    // Backing store keeps an offscreen copy of the viewport so scrolling can copy pixels
	    // instead of repainting the whole work area.
	    this.mWAScrollPane.getViewport().setBackingStoreEnabled(true);
	    this.mWAScrollPane.revalidate();
	    // Weight 100,100 with BOTH fill lets the work area take all extra space when the window
	    // grows.
	    this.setWeight(100,100);
	    this.setFill(GridBagConstraints.BOTH);
	    this.addNext(mWAScrollPane);
	    JViewport columnViewport = new JViewport();
	    this.mHorizontalRuler = new TBRuler(TBRuler.cHORIZONTAL);
	    // The horizontal ruler is as wide as the template work area and sits in the column header
	    // viewport, so it scrolls sideways in step with the work area; the vertical ruler below
	    // does the same for height in the row header.
	    this.mHorizontalRuler.setPreferredWidth(mWorkingTemplate.getWorkAreaSize().width);
	    mHorizontalRuler.setTemplateObjects(mWorkingTemplate.getObjects());
	    columnViewport.add(mHorizontalRuler);
	    this.mWAScrollPane.setColumnHeader(columnViewport);
	    JViewport rowViewport = new JViewport();
	    this.mVerticalRuler = new TBRuler(TBRuler.cVERTICAL);
	    this.mVerticalRuler.setPreferredHeight(mWorkingTemplate.getWorkAreaSize().height);
	    mVerticalRuler.setTemplateObjects(mWorkingTemplate.getObjects());
	    rowViewport.add(mVerticalRuler);
	    this.mWAScrollPane.setRowHeader(rowViewport);
	    
	    JLabel[] corners = new JLabel[4];
	    // Four labels fill the four scroll pane corners, so the gaps between the rulers and the
	    // scrollbars are drawn with a raised bevel.
	    for (int i = 0; i < 4; ++i) {
		corners[i] = new JLabel();
		corners[i].setBorder(BorderFactory.createCompoundBorder(
									BorderFactory.createEmptyBorder(2,2,2,2),
									BorderFactory.createLineBorder(Color.black,1)));
		corners[i].setBorder(new BevelBorder(BevelBorder.RAISED));
	    }
	    
	    this.mWAScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER,corners[0]);
	    this.mWAScrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER,corners[1]);
	    this.mWAScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,corners[2]);
	    this.mWAScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER,corners[3]);
	    
	    mEastPanel = new TBEastPanel();  
	    // Zero horizontal weight keeps the east panel at its preferred width and leaves the extra
	    // width to the work area; addLast ends the grid row.
	    this.setWeight(0,100);
	    this.addLast(mEastPanel);
	    mStartupProgressMonitor.stepProgress();
	} catch (Exception e) { e.printStackTrace();}
    }
    
    /**
     *	Performs the creation of the listeners for this builder.
     */
    protected void createListeners () {
	// Requires makeLayout to have run, because the handlers and the structure calls below use the
	// panels and rulers it creates.
	mStartupProgressMonitor.setNote("Initializing event handlers...");
	// Closing the window calls desireShutdown(0), the same path as the Exit command.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) { desireShutdown(0); }
	    });
	    
	// Handlers are stored in the listeners map by command name, where other components can fetch
	// them through getListenersMap; a second put under the same name would replace the first.
	getListenersMap().put("Exit",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    desireShutdown(0);
		}
	    });
	
	// Toggles the work area's selection lock and redraws. The template itself is unchanged, so the
	// builder is not marked dirty.
	getListenersMap().put("Locked",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    /* First invert the selection locked value */
		    mWorkAreaPanel.setSelectionLocked(!mWorkAreaPanel.getSelectionLocked());
		    mWorkAreaPanel.refresh();
		}
	    });
	    
	// Each of the four stacking commands marks the builder dirty and redraws only when the
	// template's move method returns true; a false return leaves the dirty flag and the display
	// untouched.
	getListenersMap().put("To Front",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    if (mWorkingTemplate.moveSelectedFront()) {
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mWorkAreaPanel.repaintCompletely(true);
		    }
		}
	    });
	
	getListenersMap().put("To Back",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    if (mWorkingTemplate.moveSelectedBack()) {
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mWorkAreaPanel.repaintCompletely(true);
		    }
		}
	    });
	getListenersMap().put("Forward",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    if (mWorkingTemplate.moveSelectedForward()) {
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mWorkAreaPanel.repaintCompletely(true);
		    }
		}
	    });
	    
	getListenersMap().put("Backward",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    if (mWorkingTemplate.moveSelectedBackward()) {
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mWorkAreaPanel.repaintCompletely(true);
		    }
		}
	    });
	    
	// Both the Delete command and the Delete key go through delete(), which asks before removing
	// each selected object.
	getListenersMap().put("Delete",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    TemplateBuilder.this.delete();
		}
	    });
	
	getListenersMap().put("Add",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    /* Here we
		       1. Create an appropriate template object according to the current
		       selection in the object type combo box.
		       2. Provide a name.
		       3. Set its bounds to 0,0,50,50
		       4. Add it to the list. */
		    LinkedList objectList = mWorkingTemplate.getObjects();
		    // Every new object starts as a 50 by 50 box at the work area's top left, with a focus
		    // rectangle built from its bounds.
		    Rectangle defaultBounds = new Rectangle(0,0,50,50);
		    TemplateObject to = null;
		    String tocmd = mNorthPanel.getSelectedObjectActionCommand();
		    // An empty command from the north panel's type selector means no type is chosen, so
		    // nothing is asked or added. A cancelled or empty name also adds nothing.
		    if (tocmd.length() > 0) {
			String objectName = JOptionPane.showInputDialog(TemplateBuilder.this,"Enter the name of the new object:");
			if (objectName != null && objectName.length() > 0) {
			    if (tocmd.equals("Line"))
				to = new TemplateLine(mWorkingTemplate);
			    else if (tocmd.equals("Square"))
				to = new TemplateRectangle(mWorkingTemplate);
			    else if (tocmd.equals("Circle"))
				to = new TemplateEllipse(mWorkingTemplate);
			    else if (tocmd.equals("Text"))
				to = new TemplateText(mWorkingTemplate);
			    else if (tocmd.equals("Image"))
				to = new TemplateImage(mWorkingTemplate);
			    else if (tocmd.equals("Barcode"))
				to = new TemplateBarcode(mWorkingTemplate);
			    
			    // An unrecognised command leaves to null, so nothing is added. Otherwise the
			    // object is appended to the end of the object list, the builder is marked dirty
			    // and the work area selects it.
			    if (to != null) {
				to.setBounds(new Rectangle(defaultBounds));  
				to.setFocusRectangle(new FocusRectangle(to.getBounds()));
				to.setName(objectName);
				objectList.addLast(to);
				to.invalidate(false);
				TemplateBuilder.this.setDirty();
				mWorkAreaPanel.select(to);
			    }
			}
		    }
		}
	    });
	
	getListenersMap().put("Rename",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    LinkedList objectList = mWorkingTemplate.getObjects();
		    // Each selected object gets its own prompt, prefilled with its current name;
		    // cancelling or clearing one prompt keeps that object's name and moves on to the next.
		    if (objectList.size() == 0) return;
		    boolean modified = false;
		    for (int i = 0; i < objectList.size(); ++i) {
			TemplateObject to = (TemplateObject)objectList.get(i);
			if (to.isSelected()) {
			    Object value = JOptionPane.showInputDialog(TemplateBuilder.this,
								       "Enter the new name of the new object:","Rename",
								       JOptionPane.QUESTION_MESSAGE, null, null, to.getName());
			    if (value != null && value.toString().length() > 0) {
				to.setName(value.toString());
				modified = true;
			    }
			}
		    }
		    
		    // The panels are refreshed and the builder marked dirty only when at least one name
		    // changed.
		    if (modified) {
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mNorthPanel.refresh();
		    }
		}
	    });
	getListenersMap().put("Duplicate",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    LinkedList objectList = mWorkingTemplate.getObjects();
		    // Copies are not added to objectList inside the loop because the loop reads
		    // objectList.size() on each pass and would then also reach the appended copies.
		    if (objectList.size() == 0) return;
		    /* Copies are collected here and appended after the loop */
		    LinkedList newList = new LinkedList();
		    for (int i = 0; i < objectList.size(); ++i) {
			TemplateObject to = (TemplateObject)objectList.get(i);
			if (to.isSelected()) {
			    try {
				Object value = JOptionPane.showInputDialog(TemplateBuilder.this,
									   "Enter the name of the duplicated object:","Duplicate",
									   JOptionPane.QUESTION_MESSAGE, null, null, to.getName());
				if (value != null && value.toString().length() > 0) {
				    // The clone is shifted by 10 in x and y, so a copy of an object at 0,0 appears
				    // at 10,10. The focus rectangle is built after the shift and capped at the
				    // work area size.
				    TemplateObject newObject = (TemplateObject)to.clone();
				    newObject.getBounds().translate(10,10);
				    FocusRectangle newFocusRectangle = new FocusRectangle(newObject.getBounds());
				    newFocusRectangle.setMaximumSize(mWorkingTemplate.getWorkAreaSize());
				    newObject.setFocusRectangle(newFocusRectangle);
				    newObject.invalidate(false);
				    newObject.setName(value.toString());
				    newList.add(newObject);
				    /* Deselect the original */
				    to.setSelected(false);
				}
			    } catch(Exception ce) {
				// A failed clone for one object is printed, and the loop goes on with the rest.
				ce.printStackTrace();
			    }
			}
		    }
		    
		    // Appending after the loop keeps every original at its index; the copies land at the
		    // end in the order their originals appeared.
		    if (newList.size() > 0) {
			objectList.addAll(newList);
			TemplateBuilder.this.setDirty();
			mEastPanel.refresh();
			mNorthPanel.refresh();
		    }
		}
	    });
	getListenersMap().put("ObjectListingComboStateChange",new ItemListener() {
		public void itemStateChanged (ItemEvent e) {
		    // Acts only when an item becomes selected in the listing and the object is not yet
		    // selected, so an object already selected is not selected again; focus then moves to
		    // the work area.
		    TemplateObject to = (TemplateObject)e.getItem();
		    if (!to.isSelected() && e.getStateChange() == ItemEvent.SELECTED) {
			mWorkAreaPanel.select(to);
			mWorkAreaPanel.requestFocus();
		    }
		}
	    });
	
	getListenersMap().put("Open",new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    try {
			// A false result from doSave means the user cancelled the save prompt or the save
			// failed, and the open is abandoned with the current template untouched.
			if (!doSave("The working template has been modified, would you like to save it before opening an existing one?")) return;
			/* Create a file chooser to present to the user */
			OpenTemplateDialog mfd = new OpenTemplateDialog("Open",getClient());
			mfd.show();
			if (mfd.getSelection() == null) return;
			SingleDirectoryFileChooser sdfc = 
			    new SingleDirectoryFileChooser(TemplateBuilder.this,"Open",
							   "templates" + File.separator + mfd.getSelection(),
							   true,null,false,new FilenameFilter() {
							       public boolean accept (File parent, String name) {
								   return (name.endsWith(".tem"));
							       }
							   });
			sdfc.show();
			if (sdfc.wasCancelled()) return;
			// Loading into a fresh Template and swapping it in only after load returns true keeps
			// the current work when loading fails.
			Template template = new Template();
			/* Try to load it returning if otherwise */
			if (!template.load(sdfc.getFile().toString()))
			    return;
			mWorkingTemplate = template;
			((TemplateObject)mWorkingTemplate.getObjects().get(0)).setSelected(true);
			// The vertical ruler gets the new object list, and the work area, panels and title are
			// refreshed from the new template.
			mVerticalRuler.setTemplateObjects(mWorkingTemplate.getObjects());
			mWorkAreaPanel.repaintCompletely(true);
			mEastPanel.refresh();
			mNorthPanel.refresh();
			TemplateBuilder.this.setTitle("SIS Template Builder - " + mWorkingTemplate.getFileName());
		    }
		    catch(FileNotFoundException e2) {
			// A missing file is reported in a dialog; other exceptions are only printed.
			JOptionPane.showConfirmDialog(TemplateBuilder.this,"Unable to find the specified template!","File Not Found",JOptionPane.DEFAULT_OPTION);
		    }
		    catch (Exception e3) { e3.printStackTrace(); }
		}
	    });
	getListenersMap().put("New",new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    try {
			// Same save prompt as Open; on cancel the current template stays as it is.
			if (!doSave("The working template has been modified, would you like to save it before creating a new template?")) return;
			mWorkingTemplate = new Template();
			mVerticalRuler.setTemplateObjects(mWorkingTemplate.getObjects());
			mWorkAreaPanel.repaintCompletely(true);
			mEastPanel.refresh();
			mNorthPanel.refresh();
			TemplateBuilder.this.setTitle("SIS Template Builder - untitled");
		    }
		    catch (Exception e2) { e2.printStackTrace(); }
		}
	    });
	getListenersMap().put("Paste",new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    // Pasting runs on its own thread, so the clipboard check, the name prompt and the
		    // image write happen outside this handler.
		    new PasteImageThread().start();
		}
	    });
	getListenersMap().put("Save",new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    // A null message skips the yes/no/cancel prompt and asks instead whether to Save or
		    // Save As.
		    doSave (null);
		}
	    });
	// Converts each selected object to the type named by the action command, compared ignoring
	// case, by building a new object from the old one.
	getListenersMap().put("ObjectTypeChange",new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    LinkedList objectList = mWorkingTemplate.getObjects();
		    if (objectList.size() == 0) return;
		    boolean needsFullRepaint = false;
		    boolean modified = false;
		    for (int i = 0; i < objectList.size(); ++i) {
			TemplateObject to = (TemplateObject)objectList.get(i);
			if (to.isSelected()) {
			    TemplateObject newObject = null;
			    try {
				if (e.getActionCommand().equalsIgnoreCase("Line")) {
				    newObject = new TemplateLine(mWorkingTemplate,to);
				    // Line, Square and Circle set needsFullRepaint. Image, Barcode and Text
				    // conversions rely on invalidate alone, and the north and east panels are
				    // refreshed either way.
				    needsFullRepaint = true;
				}
				else if (e.getActionCommand().equalsIgnoreCase("Square")) {
				    newObject = new TemplateRectangle(mWorkingTemplate,to);
				    needsFullRepaint = true;
				}
				else if (e.getActionCommand().equalsIgnoreCase("Circle")) {
				    newObject = new TemplateEllipse(mWorkingTemplate,to);
				    needsFullRepaint = true;
				}
				else if (e.getActionCommand().equalsIgnoreCase("Image")) {
				    newObject = new TemplateImage(mWorkingTemplate,to);
				}
				else if (e.getActionCommand().equalsIgnoreCase("Barcode"))
				    newObject = new TemplateBarcode(mWorkingTemplate,to);
				else if (e.getActionCommand().equalsIgnoreCase("Text"))
				    newObject = new TemplateText(mWorkingTemplate,to);
			    }
			    catch (Exception exc) {
				exc.printStackTrace();
			    }
			    // Unknown commands and failed conversions leave newObject null, and that object
			    // stays as it was.
			    if (newObject == null) continue;
			    // set replaces the object at the same index, so the converted object keeps the old
			    // one's place in the list. It is selected again because it is a different
			    // instance.
			    objectList.set(i,newObject);
			    newObject.setSelected(true);
			    newObject.invalidate(false);
			    modified = true;
			}
		    }
		    
		    if (modified) {
			TemplateBuilder.this.setDirty();
			if (needsFullRepaint)
			    mWorkAreaPanel.repaintCompletely(true);
			mNorthPanel.refresh();
			mEastPanel.refresh();
		    }
		}
	    });
	// Selection changes in the work area refresh both side panels and the rulers; state changes of
	// single objects are ignored here.
	mWorkAreaPanel.setTemplateObjectStateListener(new TemplateObjectStateListener() {
		public void templateObjectStateChanged (TemplateObjectStateEvent event) { }
		public void templateObjectSelectionChanged () {
		    mNorthPanel.refresh();
		    mEastPanel.refresh();
		    TemplateBuilder.this.refreshRulers();
		}
	    });
	// Arrow keys nudge every selected object by one; Shift multiplies the step by five, and Ctrl
	// resizes instead of moving. For example, Ctrl+Shift+Right adds 5 to each selected object's
	// width, and Up alone subtracts 1 from y.
	this.addKeyListener(new KeyAdapter() {
		public void keyPressed (KeyEvent e) {
		    Dimension moveIncrement = new Dimension(0,0);
		    switch (e.getKeyCode()) {
		    case KeyEvent.VK_LEFT: moveIncrement.width = -1; break;
		    case KeyEvent.VK_RIGHT: moveIncrement.width = 1; break;
		    case KeyEvent.VK_UP: moveIncrement.height = -1; break;
		    case KeyEvent.VK_DOWN: moveIncrement.height = 1; break;
		    default: return;
		    }
  
		    if ((e.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
			moveIncrement.height *= 5;
			moveIncrement.width *= 5;
		    }
  
		    boolean modified = false;
		    LinkedList objectList = mWorkingTemplate.getObjects();
		    if (objectList.size() == 0) return;
		    for (int i = 0; i < objectList.size(); ++i) {
			TemplateObject to = (TemplateObject)objectList.get(i);    
			if (to.isSelected()) {
			    if ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
				to.getBounds().width += moveIncrement.width;
				to.getBounds().height += moveIncrement.height;
				// The focus rectangle's bounds get the same change as the object's bounds.
				to.getFocusRectangle().getBounds().width += moveIncrement.width;
				to.getFocusRectangle().getBounds().height += moveIncrement.height;
			    }
			    else {
				to.getBounds().x += moveIncrement.width;
				to.getBounds().y += moveIncrement.height;
				to.getFocusRectangle().getBounds().x += moveIncrement.width;
				to.getFocusRectangle().getBounds().y += moveIncrement.height;
			    } 
				
			    modified = true;
			}
		    }
		    
		    // With no selected object nothing changes, so no repaint follows and the dirty flag is
		    // left as it was.
		    if (modified) {
			TemplateBuilder.this.setDirty();
			mWorkAreaPanel.repaintCompletely(true);
		    }
		}
	    });
	
	// Ctrl+V starts the same paste thread as the Paste command, and Delete calls delete(); any
	// other key does nothing here.
	this.addKeyListener(new KeyAdapter() {
		public void keyPressed (KeyEvent e) {
		    switch (e.getKeyCode()) {
		    case KeyEvent.VK_V:
			if ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
			    new PasteImageThread().start();
			}
			break;
		    case KeyEvent.VK_DELETE: delete(); break;
		    default: break;
		    }
		}
	    });
  
	// The three structure calls run only after every handler above is in the listeners map, each
	// with its own progress note and step.
	mStartupProgressMonitor.stepProgress();
  
	mStartupProgressMonitor.setNote("Structuring children (North)...");
	mNorthPanel.structure();
	mStartupProgressMonitor.stepProgress();
  
	mStartupProgressMonitor.setNote("Structuring children (East)...");
	mEastPanel.structure();
	mStartupProgressMonitor.stepProgress();
  
	mStartupProgressMonitor.setNote("Structuring children (Work Area)...");
	mWorkAreaPanel.structure();
	mStartupProgressMonitor.stepProgress();
	
	System.gc();
    }
  
  
    /**
     * Returns true when the caller may go on (saved, nothing to save, or the user chose No) and
     * false when it must stop (cancelled, overwrite declined, or save failed). An empty template
     * counts as nothing to save.
     */
    private boolean doSave (String dlgMessage) {
	if (mWorkingTemplate.getObjects().size() == 0)
	    return true;
  
	if (dlgMessage != null) {
	    int choice = JOptionPane.showConfirmDialog(TemplateBuilder.this,
						       dlgMessage,
						       "Save Changes",JOptionPane.YES_NO_CANCEL_OPTION);
	    // Choosing No skips saving and Cancel stops the caller; Yes falls through to saving.
	    if (choice == JOptionPane.NO_OPTION) return true;
	    else if (choice == JOptionPane.CANCEL_OPTION) return false;
	}
  
	// method stays 0 (plain Save) whenever a prompt message was given; only option index 1, Save
	// As, forces the file chooser when a file name already exists.
	int method = 0;
	if (dlgMessage == null) {
	    Object[] options = {"Save","Save As"};
	    method = JOptionPane.showOptionDialog(TemplateBuilder.this,
						  "Please choose a save method:",
						  "Save",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,
						  null,options,options[0]);
	}
	
	// An empty file name means the template has never been saved, so the chooser is shown even for
	// plain Save.
	String fileName = mWorkingTemplate.getFileName();
	/*If we have no filename yet or the user requests a 'new' save file */
	if (fileName.equals("") || method == 1) {
	    /* Keep only the name part of an existing file name */
	    if (!fileName.equals("")) {
		// For Save As, only the name part of the current path is kept as the chooser's suggested
		// name, so templates/a/x.tem becomes x.tem.
		File f = new File(fileName);
		fileName = f.getName();
	    }
  
	    OpenTemplateDialog mfd = new OpenTemplateDialog("Save",getClient());
	    mfd.show();
	    // Cancelling the folder dialog aborts the save and returns false.
	    if (mfd.getSelection() == null) return false;
	    
	    /* Ask again while the chosen name contains wildcard characters */
	    do {
		// The chooser is shown again while the name still holds ? or *, and cancelling it returns
		// false. A FileNotFoundException from the chooser keeps the previous name and goes on to
		// the loop test with it.
		try {
		    SingleDirectoryFileChooser sdfc = 
			new SingleDirectoryFileChooser(TemplateBuilder.this,"Save",
						       "templates" + File.separator + mfd.getSelection(),
						       true,fileName,false,new FilenameFilter() {
							   public boolean accept (File parent, String name) {
							       return (name.endsWith(".tem"));
							   }
						       });
		    sdfc.show();
		    if (sdfc.wasCancelled()) return false;
		    fileName = sdfc.getFile().toString();
		}
		catch (FileNotFoundException fne) {}
	    } while (fileName.indexOf('?',0) != -1 || fileName.indexOf('*',0) != -1);
	}
  
	if (fileName.length() > 0) {
	    /*Make sure there is a .tem or ask to overwrite */
	    fileName = PLUtilities.ensureExtension(fileName,".tem");
	    // The .tem extension is applied before the existence check, and an existing file is
	    // overwritten only after the user agrees; declining returns false.
	    if (! new File(fileName).exists() ||
		JOptionPane.showConfirmDialog(TemplateBuilder.this,
					      "This template already exists. Would you like to overwrite it?",
					      "Save Changes",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
	    {
		try {
		    // Only a successful save clears the dirty flag and retitles the window with the
		    // template's file name. A false return or an exception reports failure to the caller.
		    if (mWorkingTemplate.save(fileName)) {
			this.setClean();
			TemplateBuilder.this.setTitle("SIS Template Builder - " + mWorkingTemplate.getFileName());
		    }
		    else return false;
		}
		catch (Exception e) {
		    e.printStackTrace();
		    JOptionPane.showMessageDialog(TemplateBuilder.this,"Unable to save template " + fileName + "!","Save Template",JOptionPane.ERROR_MESSAGE);
		    return false;
		}
	    }
	    else return false;
	}
	return true;
    }
  
    /**
     * The work runs through invokeLater, so the rulers revalidate and repaint on the event thread
     * after the current event has finished.
     */
    public void refreshRulers () {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    mVerticalRuler.revalidate();
		    mVerticalRuler.repaint();
		    mHorizontalRuler.revalidate();
		    mHorizontalRuler.repaint();
		}
	    });
	}
  
    /**
     * Asks once for each selected object and removes each one the user confirms.
     */
    public void delete () {
	/* each selected object is confirmed before it is removed */
	boolean modified = false;
	LinkedList objectList = mWorkingTemplate.getObjects();
	if (objectList.size() == 0) return;
	// With A, B and C in the list and A and B selected, removing A at index 0 moves B to index 0,
	// and B is the object checked next.
	int i = 0;
	while (i < objectList.size()) {
	    int choice = JOptionPane.NO_OPTION;
	    TemplateObject to = (TemplateObject)objectList.get(i);
	    if (to.isSelected()) {
		choice = JOptionPane.showConfirmDialog(TemplateBuilder.this,"Are you sure you would like to delete the object '" + to + "'?","Delete Object",JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION) {
		    objectList.remove(to);
		    modified = true;
		}
		else if (choice == JOptionPane.CANCEL_OPTION)
		    break;
	    }
	    /* only advance when nothing was removed at this index */
	    if (choice != JOptionPane.YES_OPTION)
		++i;
	}
      
	// When nothing was removed, the dirty flag and the display are left unchanged.
	if (modified) {
	    TemplateBuilder.this.setDirty();
	    mWorkAreaPanel.repaintCompletely(true);
	    mEastPanel.refresh();
	}
    }
  
    /**
     * Refuses to close when the save prompt is cancelled or the save fails, returning false with
     * the window still open. Without a client the whole program exits with exitCode; with one,
     * this frame is disposed and the client window is shown again.
     */
    private boolean desireShutdown (int exitCode) { 
	if (!doSave("The working template has been modified, would you like to save it before quitting?"))
	    return false;
	if (mClient == null)
	    System.exit(exitCode);
	else {
	    this.dispose();
	    mClient.setVisible(true);
	}
	System.gc();
	return true;
    }
    /**
     * Only prints a message; no builder is created.
     */
    public static void main (String[] args) {
	System.out.println("Template Builder Test Running...");
    }
    
    /**
     * Creates a new image object from the clipboard image on a separate thread.
     */
    private class PasteImageThread extends Thread {
      
	public PasteImageThread () {
	    
	}
      
	public void run () {
	    // Nothing happens unless the clipboard holds an image, and an empty or cancelled name also
	    // stops before anything is created.
	    if (!PLUtilities.isImageAvailableOnClipboard()) return;
	    Object objectValue = JOptionPane.showInputDialog(TemplateBuilder.this,
							     "Enter the name of the image file:","Paste Image",
							     JOptionPane.QUESTION_MESSAGE);
	    if (objectValue == null || objectValue.toString().length() == 0)
		return;
	    // The name goes through ensureDefaultExtension with .jpg. The result serves as the
	    // object's name, the file name written under the graphics directory, and the object's
	    // static text.
	    String objectName = PLUtilities.ensureDefaultExtension(objectValue.toString(),
								   ".jpg");
	    TemplateImage to = new TemplateImage(mWorkingTemplate);
	    LinkedList objectList = mWorkingTemplate.getObjects();
	    to.setBounds(new Rectangle(0,0,50,50));
	    to.setFocusRectangle(new FocusRectangle(to.getBounds()));
	    to.setName(objectName);
	    // The object joins the list and the builder is marked dirty before the image is read. A
	    // null image returns at once, which skips the file write, the static text and the
	    // selection.
	    objectList.addLast(to);
	    TemplateBuilder.this.setDirty();
	    Image sourceImage = PLUtilities.getImageFromClipboard();
	    if (sourceImage == null) return;
	    try {
		// A write failure is only printed; the object still gets its static text and becomes
		// selected.
		Jimi.putImage(sourceImage,new File("graphics",objectName).toString());
	    }
	    catch (JimiException je) { je.printStackTrace(); }
	    to.setStaticText(objectName);
	    to.invalidate(false);
	    mWorkAreaPanel.select(to);
	}
    }
}
