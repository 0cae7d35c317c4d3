/*
 * Shows and edits a barcode template object's properties. makeLayout builds the controls in one
 * column. populateThis copies an object's values into them with events off, and
 * populateTemplateObject copies them back in the same order. Each ColorSwatch calls the panel's
 * contentsChanged when the user picks a color while events are on.
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.tb.TemplateObject;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Property panel of a barcode: the code is the prefix, the student field and the suffix; then the
 * bar and background colors and the rotation.
 */
public class TemplateBarcodePanel extends ObjectPropertiesPanel {

    private JTextField      mTxtStaticText      = null;
    private JComboBox       mCboDataField1      = null;
    private JTextField      mTxtSeparator       = null;
    private ColorSwatch     mPenColor           = null;
    private JCheckBox       mChkFilled          = null;
    private ColorSwatch     mFillColor          = null;
    private JComboBox       mCboRotation        = null;
    private JCheckBox       mChkOptional        = null;

    public TemplateBarcodePanel() {
        super( "Barcode" );
    }

    /**
     * Lay out the barcode's properties.
     */
    protected void makeLayout() {
        super.makeLayout();
        this.setAnchor( GridBagConstraints.WEST );
        this.setFill( GridBagConstraints.HORIZONTAL );

        mTxtStaticText = new JTextField( 12 );
        addPropertyPairLast( "Prefix:", mTxtStaticText );

        // The combo's selected index is what gets stored as data field 1, so the order of
        // Field.getTBFields must match the field numbers that template objects hold.
        mCboDataField1 = new JComboBox( Field.getTBFields() );
        addPropertyPairLast( "Field:", mCboDataField1 );

        mTxtSeparator = new JTextField( 12 );
        addPropertyPairLast( "Suffix:", mTxtSeparator );

        mPenColor = new ColorSwatch( this );
        addColorPickerPairLast( "Bar color:", mPenColor, 1, mPenColor.makeColorPickHandler() );

        mChkFilled = new JCheckBox( "Filled" );
        this.addLast( mChkFilled, 2, 1 );

        mFillColor = new ColorSwatch( this );
        addColorPickerPairLast( "Background:", mFillColor, 1, mFillColor.makeColorPickHandler() );

        mCboRotation = new JComboBox( cROTATIONS );
        // The combo is editable so a user can type a rotation that is not in cROTATIONS.
        mCboRotation.setEditable( true );
        addPropertyPairLast( "Rotation:", mCboRotation );

        mChkOptional = new JCheckBox( "Optional when printing" );
        this.addLast( mChkOptional, 2, 1 );

        //Keep the properties at the top.
        this.setWeight( 0, 100 );
        this.addLast( new JLabel(), 2, 1 );
    }

    /**
     * Show the barcode's properties.
     */
    public void populateThis( TemplateObject pTemplateObject ) {
        // With events off, the panel's mEventsEnabled flag, which ColorSwatch checks, keeps the
        // values set here from being reported as user edits until enableEvents runs.
        disableEvents();
        mTxtStaticText.setText( pTemplateObject.getStaticText() );
        mCboDataField1.setSelectedIndex( pTemplateObject.getDataField1() );
        mTxtSeparator.setText( pTemplateObject.getFieldSeparator() );
        mPenColor.setColor( pTemplateObject.getPenColor() );
        mChkFilled.setSelected( pTemplateObject.getIsFilled() );
        mFillColor.setColor( pTemplateObject.getFillColor() );
        // The rotation is shown as its decimal string to match the String items. A value outside
        // the list still shows, because the combo is editable.
        mCboRotation.setSelectedItem( Integer.toString( pTemplateObject.getRotation() ) );
        mChkOptional.setSelected( pTemplateObject.getVisibilityOption() );
        enableEvents();
    }

    /**
     * Set the barcode's properties from the panel.
     */
    public void populateTemplateObject( TemplateObject pTemplateObject ) {
        pTemplateObject.setStaticText( mTxtStaticText.getText() );
        pTemplateObject.setDataField1( mCboDataField1.getSelectedIndex() );
        pTemplateObject.setFieldSeparator( mTxtSeparator.getText() );
        // getSelectedForeColor returns the color last given by setColor or by a pick on the
        // swatch.
        pTemplateObject.setPenColor( mPenColor.getSelectedForeColor() );
        pTemplateObject.setIsFilled( mChkFilled.isSelected() );
        pTemplateObject.setFillColor( mFillColor.getSelectedForeColor() );
        // The selected item may be typed text. toInt is given the object's current rotation as its
        // second argument.
        pTemplateObject.setRotation( toInt( mCboRotation.getSelectedItem(), pTemplateObject.getRotation() ) );
        pTemplateObject.setVisibilityOption( mChkOptional.isSelected() );
    }
}
