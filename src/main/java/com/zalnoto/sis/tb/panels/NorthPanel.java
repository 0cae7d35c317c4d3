/*
 * Builds the template editor's top toolbar out of three kinds of control. Plain buttons carry
 * action commands naming file, edit and ordering operations. A group of mutually exclusive toggles
 * chooses which object type to add, and two popup buttons set the template size and orientation.
 * No listener is created here; createListeners fetches each one from the parent frame's map by the
 * button's action command. The parent frame is captured in doInit and has to be set before
 * makeLayout hands it to the popups and before createListeners or refresh use it. refresh reads
 * the working template's selection and moves the toggle group to match it.
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.OrientationPopup;
import com.zalnoto.sis.tb.SizesPopup;
import com.zalnoto.sis.tb.TemplateBuilder;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.PopupButton;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * This panel provides the toolbar buttons for template file operations, object ordering,
 * object type selection, template size and orientation.
 */
public class NorthPanel extends GBPanel {

    //Instance members.
    private PopupButton     mTemplateSize           = null;
    private PopupButton     mTemplateOrientation    = null;
    /**
     * Keeps at most one type toggle selected. Its selected ButtonModel is the source of
     * getSelectedObjectActionCommand's result.
     */
    private ButtonGroup     mObjectSelectionGroup   = null;
    private TemplateBuilder mParentFrame            = null; //The frame that contains this.
    /**
     * Maps fully qualified template object class names to their toggle buttons. refresh looks up
     * the selected object's getClass().getName() here, so a key that differs by even one character
     * leaves that type with no button to highlight.
     */
    HashMap                 mTemplateTypeToButtons  = new HashMap();

    /**
     * Evaluates the selected object in the object selection group of toggle buttons.
     *
     * @return The action command of the selected button, "" if nothing is selected.
     */
    public String getSelectedObjectActionCommand() {
        // ButtonGroup reports the selected ButtonModel rather than the button, which is why the
        // toggles set their action command on getModel(). makeLayout selects the Line toggle at
        // build time, so "" comes back only if the group has since lost every selection.
        return (mObjectSelectionGroup.getSelection() == null) ? "" : mObjectSelectionGroup.getSelection().getActionCommand();
    }

    /*
     * Get the values that we don't have yet.
     */
    public void doInit() {
        // getRootPane returns null until the panel sits inside a root pane, so calling this too
        // early throws NullPointerException. It throws ClassCastException if the root pane's
        // parent is not a TemplateBuilder.
        mParentFrame = (TemplateBuilder) this.getRootPane().getParent();
    }

    /**
     * Setup the panel components.
     */
    protected void makeLayout() {
        // One shared zero Insets is used as every button's margin, so each button hugs its icon.
        Insets  noInsets        = new Insets( 0, 0, 0, 0 );
        JButton btnToAdd        = null;

        //Add the file operation buttons.        
        this.setAnchor( GridBagConstraints.WEST );
        // With fill NONE and anchor WEST, each control keeps its preferred size and sits at the
        // left edge of its grid cell.
        this.setFill( GridBagConstraints.NONE );
        // Zero weights keep the file buttons from taking any spare width.
        this.setWeight(0,0);

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "new.gif" );
        // The action command doubles as the key that createListeners looks up in the parent
        // frame's listeners map. Renaming it unhooks the button unless the map key changes too.
        btnToAdd.setActionCommand( "New" );
        btnToAdd.setToolTipText( "Open a new template." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "open.gif" );
        btnToAdd.setActionCommand( "Open" );
        btnToAdd.setToolTipText( "Open an existing template." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "save.gif" );
        btnToAdd.setActionCommand( "Save" );
        btnToAdd.setToolTipText( "Save a current template." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "add.gif" );
        btnToAdd.setActionCommand( "Add" );
        btnToAdd.setToolTipText( "Add a new object to the template (chosen on toolbar)." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "delete.gif" );
        btnToAdd.setActionCommand( "Delete" );
        btnToAdd.setToolTipText( "Delete the selected object(s)." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "duplicate.gif" );
        btnToAdd.setActionCommand( "Duplicate" );
        btnToAdd.setToolTipText( "Duplicate the selected object(s)." );
        btnToAdd.setMargin( noInsets );
        //A weight to pick up some extra space in the middle of our arrangement.
        this.setWeight(5,0);
        // Only the Duplicate cell gets weight 5, which opens a gap between the file buttons and
        // the ordering buttons when the toolbar is wider than its contents.
        this.addNext( btnToAdd );

        //Add the ordering buttons.
        this.setWeight(0,0);

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "move_tofront.gif" );
        btnToAdd.setActionCommand( "To Front" );
        btnToAdd.setToolTipText( "Move the selected object(s) to the front." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "move_forward.gif" );
        btnToAdd.setActionCommand( "Forward" );
        btnToAdd.setToolTipText( "Move the selected object(s) forward." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "move_backward.gif" );
        btnToAdd.setActionCommand( "Backward" );
        btnToAdd.setToolTipText( "Move the selected object(s) backward." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "move_toback.gif" );
        btnToAdd.setActionCommand( "To Back" );
        btnToAdd.setToolTipText( "Move the selected object(s) to the back." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        //Add the radio buttons for selecting item types to add.
        mObjectSelectionGroup   = new ButtonGroup();
        // The type toggles below take their listener from the shared "ObjectTypeChange" entry
        // rather than from their own commands.
        JToggleButton btnTBToAdd      = null;

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_line.gif" );
        btnTBToAdd.setMnemonic('L');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Line object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateLine", btnTBToAdd );
        // Line is selected up front, so the group starts with a selection and
        // getSelectedObjectActionCommand returns "Line" until the user picks another type.
        mObjectSelectionGroup.setSelected(btnTBToAdd.getModel(), true);
        // The commands set here ("Line", "Square", "Circle", ...) are what
        // getSelectedObjectActionCommand reports. They are separate from the class-name keys that
        // refresh uses.
        btnTBToAdd.getModel().setActionCommand( "Line" );

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_rectangle.gif" );
        btnTBToAdd.setMnemonic('S');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Rectangle object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateRectangle", btnTBToAdd );
        btnTBToAdd.getModel().setActionCommand( "Square" );

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_ellipse.gif" );
        btnTBToAdd.setMnemonic('C');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Ellipse object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateEllipse", btnTBToAdd );
        btnTBToAdd.getModel().setActionCommand( "Circle" );

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_text.gif" );
        btnTBToAdd.setMnemonic('T');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Text object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateText", btnTBToAdd );
        btnTBToAdd.getModel().setActionCommand( "Text" );

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_image.gif" );
        btnTBToAdd.setMnemonic('I');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Image object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateImage", btnTBToAdd );
        btnTBToAdd.getModel().setActionCommand( "Image" );

        btnTBToAdd = new JToggleButton();
        ResourceManager.getDefaultRM().initialize( btnTBToAdd, "obj_barcode.gif" );
        btnTBToAdd.setMnemonic('C');
        btnTBToAdd.setMargin( noInsets );
        btnTBToAdd.setToolTipText( "Barcode object." );
        this.addNext( btnTBToAdd );
        mObjectSelectionGroup.add( btnTBToAdd );
        mTemplateTypeToButtons.put( "com.zalnoto.sis.tb.TemplateBarcode", btnTBToAdd );
        btnTBToAdd.getModel().setActionCommand( "Barcode" );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "rename.gif" );
        btnToAdd.setActionCommand( "Rename" );
        btnToAdd.setToolTipText( "Rename the selected object(s)." );
        btnToAdd.setMargin( noInsets );
        this.addNext( btnToAdd );

        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "paste.gif" );
        btnToAdd.setActionCommand( "Paste" );
        btnToAdd.setToolTipText( "Paste an image object from the clipboard." );
        btnToAdd.setMargin( noInsets );
        //Another weight to pick up some extra space in the middle of our arrangement.
        this.setWeight(1,0);
        // Paste's cell gets weight 1, a smaller gap before the popup buttons.
        this.addNext( btnToAdd );        
        // The weight is reset so the size popup does not inherit Paste's weight.
        this.setWeight(0,0);
        
        //Prepare the template sizes popup button.
        SizesPopup popupMenu = new SizesPopup( mParentFrame );
        // This passes whatever mParentFrame holds at this moment, which is null if doInit has not
        // yet run.
        mTemplateSize = new PopupButton( "Template Size", popupMenu );
        this.addNext( mTemplateSize );

        OrientationPopup popupOMenu = new OrientationPopup( mParentFrame );
        mTemplateOrientation = new PopupButton( "Orienation", popupOMenu );
        // Extra width is shared in proportion to the weights 5, 1 and 100. For example, 212 spare
        // pixels give Duplicate's cell 10, Paste's cell 2 and this cell 200, so the orientation
        // cell soaks up almost all slack while WEST anchoring keeps its button on the left.
        this.setWeight(100, 0);
        this.addNext( mTemplateOrientation );
    }

    /**
     * The panel needs a reference to all of the action listeners that have been prepared at the
     * top level so that it can add them to it's components.
     */
    protected void createListeners() {
        // The parent frame must already have filled this map, keyed by action command plus
        // "ObjectTypeChange".
        HashMap     listenersMap    = mParentFrame.getListenersMap();
        Component   comp            = null;

        //Each button's listener is looked up by its action command.
        for( int i=0; i < this.getComponentCount(); i++ ) {
            // Only direct children are scanned; controls nested inside a sub-panel would get no
            // listener.
            comp = this.getComponent(i);
            // JButton is tested first, so plain buttons get the listener named by their own
            // command. A command missing from the map yields null, which AbstractButton ignores,
            // leaving that button inert.
            if( comp instanceof JButton ) {
                ((JButton)comp).addActionListener( (ActionListener)listenersMap.get(((AbstractButton)comp).getActionCommand()) );
            } else if( (comp instanceof javax.swing.JToggleButton) && (comp != mTemplateOrientation) && (comp != mTemplateSize) ) {
                ((JToggleButton) comp).addActionListener( (ActionListener)listenersMap.get("ObjectTypeChange"));
            }
        }
    }

    /**
     * Refresh the selected obj toggle buttons.
     */
    public void refresh() {
        // This needs both the parent frame from doInit and a working template to exist.
        LinkedList              thisTemplatesObjs   = mParentFrame.getWorkingTemplate().getObjects();
        TemplateObject          curTObj             = null;
        TemplateObject          selTObj             = null;
        Object                  btnTO               = null;
        int                     selectedOs          = 0;

        // Counts the selected objects and remembers the last one found. Only the count matters
        // unless it is exactly one.
        for( int i=0; i < thisTemplatesObjs.size(); i++ ) {
            curTObj = (TemplateObject)thisTemplatesObjs.get(i);
            if( curTObj.isSelected() ) {
                selectedOs++;
                selTObj = curTObj;
            }
        }

        //If exactly one object is selected, select the toggle button for its type.
        if( (selectedOs == 1) && (selTObj != null) ) {
            // The lookup uses the exact runtime class name, so a subclass registered under no key
            // of its own gets no button, and nothing changes.
            btnTO = mTemplateTypeToButtons.get(selTObj.getClass().getName());
            // Selecting a toggle in the group deselects the others. A programmatic setSelected
            // fires item and change events but no ActionEvent, so this sync does not trigger the
            // "ObjectTypeChange" listener. With zero or several objects selected, the current
            // toggle is left as it is.
            if( btnTO != null ) {
                ((JToggleButton) btnTO).setSelected(true);
            }
        }
    }

}
