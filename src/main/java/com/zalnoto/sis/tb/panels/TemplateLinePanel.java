package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.TemplateObject;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Property panel of a line: its color, and whether printing may leave it out.
 */
public class TemplateLinePanel extends ObjectPropertiesPanel {

    private ColorSwatch     mPenColor           = null;
    private JCheckBox       mChkOptional        = null;

    public TemplateLinePanel() {
        super( "Line" );
    }

    /**
     * Lay out the line's properties.
     */
    protected void makeLayout() {
        super.makeLayout();
        this.setAnchor( GridBagConstraints.WEST );
        this.setFill( GridBagConstraints.HORIZONTAL );

        mPenColor = new ColorSwatch( this );
        addColorPickerPairLast( "Color:", mPenColor, 1, mPenColor.makeColorPickHandler() );

        mChkOptional = new JCheckBox( "Optional when printing" );
        this.addLast( mChkOptional, 2, 1 );

        //Keep the properties at the top.
        this.setWeight( 0, 100 );
        this.addLast( new JLabel(), 2, 1 );
    }

    /**
     * Show the line's properties.
     */
    public void populateThis( TemplateObject pTemplateObject ) {
        disableEvents();
        mPenColor.setColor( pTemplateObject.getPenColor() );
        mChkOptional.setSelected( pTemplateObject.getVisibilityOption() );
        enableEvents();
    }

    /**
     * Set the line's properties from the panel.
     */
    public void populateTemplateObject( TemplateObject pTemplateObject ) {
        pTemplateObject.setPenColor( mPenColor.getSelectedForeColor() );
        pTemplateObject.setVisibilityOption( mChkOptional.isSelected() );
    }
}
