package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.TemplateBuilder;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * This panel holds the listing of template objects and the property panel of the selected object.
 */
public class TBEastPanel extends GBPanel {

    //Instance members.
    private PropertyPanelsManager   mPropertyPanelsManager  = null;
    private JComboBox               mCboObjectsListing      = null;
    private ItemListener            mObjectListingItemListener = null;
    private TemplateBuilder         mParentFrame            = null; //The frame that contains this.

    /*
     * Get the values that we don't have yet.
     */
    public void doInit() {
        mParentFrame = (TemplateBuilder) this.getRootPane().getParent();
    }

    /**
     * Setup the panel components.
     */
    protected void makeLayout() {
        // The listing sits at the top and the property panels fill the rest.
        this.setAnchor( GridBagConstraints.NORTHWEST );

        //Add the item listing combo box.
        mCboObjectsListing = new JComboBox();
        mCboObjectsListing.setForeground( new Color(29,135,9) );
        this.setWeight(100,0);        
        this.setFill( GridBagConstraints.HORIZONTAL );
        this.addLast( mCboObjectsListing );

        //Add the object-specific display and forget the rest.
        this.setIPad( 10, 10 );
        
        this.setWeight(100,100);
        this.setFill( GridBagConstraints.BOTH );
        mPropertyPanelsManager = new PropertyPanelsManager();
        this.addLast( mPropertyPanelsManager );

        //Needs to structured.
        mPropertyPanelsManager.structure();
    }

    /**
     * Hook the objects listing combo box to its listener from the parent frame.
     */
    protected void createListeners() {
        // The parent's map must hold this key, or the combo box gets no listener.
        mObjectListingItemListener = (ItemListener)mParentFrame.getListenersMap().get("ObjectListingComboStateChange");
        mCboObjectsListing.addItemListener( mObjectListingItemListener );
    }
    
    /**
     * Refresh the Combo Box and property panel
     */
    public void refresh() {
        //Update the combo box of objects.
        LinkedList              thisTemplatesObjs   = mParentFrame.getWorkingTemplate().getObjects();
        TemplateObject          curTObj             = null;
        JPanel                  propPanel           = null;
        TemplateObject          selTObj             = null;
        int                     selectedOs          = 0;

        // The listener is detached during the rebuild. removeAllItems and the first addItem change
        // the combo selection, and those changes must not reach the parent.
        mCboObjectsListing.removeItemListener( mObjectListingItemListener );
        if( mCboObjectsListing.getItemCount() > 0 ) {
            mCboObjectsListing.removeAllItems();
        }
        //Add all the objects in reverse order so that the first item in the combo box
        //is at the top of the list, making it identical to the z-order of the template image.
        for( int i=(thisTemplatesObjs.size()-1); i >= 0; i-- ) {
            curTObj = (TemplateObject)thisTemplatesObjs.get(i);
            mCboObjectsListing.addItem( curTObj );
            if( curTObj.isSelected() ) {
                selectedOs++;
                selTObj = curTObj;
            }
        }
        // Reattached before setSelectedItem, so a selection change made below does reach the
        // parent's listener.
        mCboObjectsListing.addItemListener( mObjectListingItemListener );
        
        //Select a selected object in the combo box, then show the matching property panel.
        if( selTObj != null ) {
            mCboObjectsListing.setSelectedItem( selTObj );
        }

        if( (selectedOs == 1) && (selTObj != null) ) {
            propPanel = mPropertyPanelsManager.changeTo( selTObj.getClass().getName() );
            // The "multiple" and "nothing" panels are plain JPanels and take no template object.
            if( propPanel instanceof ObjectPropertiesPanel ) {
                ((ObjectPropertiesPanel)propPanel).setTemplateObject( selTObj );
                ((ObjectPropertiesPanel)propPanel).populateThis( selTObj );
            }
        } else {
            mPropertyPanelsManager.changeTo( (selectedOs == 0) ? "nothing" : "multiple" );
        }
    }
}
