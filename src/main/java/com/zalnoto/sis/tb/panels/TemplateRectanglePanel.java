/*
 * Builds the controls for a rectangle's properties, copies a TemplateObject's values into them and
 * writes them back. makeLayout creates the controls, populateThis fills them from an object, and
 * populateTemplateObject stores them into one; the ellipse panel reuses all of it through the
 * titled constructor.
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.TemplateObject;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Property panel of a rectangle (and of an ellipse): its line color, its fill, and whether printing may leave it out.
 */
public class TemplateRectanglePanel extends ObjectPropertiesPanel {

    /**
     * Set only in makeLayout, and both populate methods use them, so neither may run before it.
     */
    private ColorSwatch     mPenColor           = null;
    private JCheckBox       mChkFilled          = null;
    private ColorSwatch     mFillColor          = null;
    private JCheckBox       mChkOptional        = null;

    public TemplateRectanglePanel() {
        this( "Rectangle" );
    }

    /**
     * Lets a subclass such as TemplateEllipsePanel reuse this layout under its own title.
     */
    protected TemplateRectanglePanel( String pTitle ) {
        super( pTitle );
    }

    /**
     * Lay out the rectangle's properties.
     */
    protected void makeLayout() {
        super.makeLayout();
        this.setAnchor( GridBagConstraints.WEST );
        this.setFill( GridBagConstraints.HORIZONTAL );

        mPenColor = new ColorSwatch( this );
        addColorPickerPairLast( "Line color:", mPenColor, 1, mPenColor.makeColorPickHandler() );

        mChkFilled = new JCheckBox( "Filled" );
        this.addLast( mChkFilled, 2, 1 );

        // The fill colour has its own swatch, so it is kept and stored even while Filled is
        // unticked.
        mFillColor = new ColorSwatch( this );
        addColorPickerPairLast( "Fill color:", mFillColor, 1, mFillColor.makeColorPickHandler() );

        mChkOptional = new JCheckBox( "Optional when printing" );
        this.addLast( mChkOptional, 2, 1 );

        //Keep the properties at the top.
        this.setWeight( 0, 100 );
        this.addLast( new JLabel(), 2, 1 );
    }

    /**
     * Show the rectangle's properties.
     */
    public void populateThis( TemplateObject pTemplateObject ) {
        // The updates sit between disableEvents and enableEvents. ColorSwatch.setColor only
        // repaints, and a swatch reports a change only through pickColor while the panel's
        // mEventsEnabled is true.
        disableEvents();
        mPenColor.setColor( pTemplateObject.getPenColor() );
        mChkFilled.setSelected( pTemplateObject.getIsFilled() );
        mFillColor.setColor( pTemplateObject.getFillColor() );
        mChkOptional.setSelected( pTemplateObject.getVisibilityOption() );
        enableEvents();
    }

    /**
     * Set the rectangle's properties from the panel.
     */
    public void populateTemplateObject( TemplateObject pTemplateObject ) {
        // Each colour is read from its swatch's fore colour, which both setColor and a user pick
        // set.
        pTemplateObject.setPenColor( mPenColor.getSelectedForeColor() );
        pTemplateObject.setIsFilled( mChkFilled.isSelected() );
        pTemplateObject.setFillColor( mFillColor.getSelectedForeColor() );
        pTemplateObject.setVisibilityOption( mChkOptional.isSelected() );
    }
}
