/*
 * Edits the properties of a text object: what it prints, and how it is styled and placed.
 * makeLayout must run first, because it makes every widget that the other methods use.
 * populateThis then loads an object into the widgets, and populateTemplateObject writes them back.
 * The field, alignment and rotation boxes map to the object as stored indexes or numbers. The font
 * is taken apart into name, size, bold and italic, and is rebuilt from those four.
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Property panel of a text: the static text, the student fields it shows with their separator,
 * the font, the colors, the alignment and the rotation.
 */
public class TemplateTextPanel extends ObjectPropertiesPanel {

    /**
     * A position in this list is the horizontal alignment stored in the object (0 Left, 1 Center,
     * 2 Right), because the combo's selected index is read and written directly. Reordering the
     * list changes what stored values mean.
     */
    private final static String[] cALIGN_HORIZ = { "Left", "Center", "Right" };
    /**
     * Same rule for vertical alignment: 0 Top, 1 Middle, 2 Bottom, as indexes stored in the
     * object.
     */
    private final static String[] cALIGN_VERT = { "Top", "Middle", "Bottom" };

    private JTextField      mTxtStaticText      = null;
    private JComboBox       mCboDataField1      = null;
    private JTextField      mTxtSeparator       = null;
    private JComboBox       mCboDataField2      = null;
    private JComboBox       mCboFontName        = null;
    private JComboBox       mCboFontSize        = null;
    private JCheckBox       mChkBold            = null;
    private JCheckBox       mChkItalic          = null;
    private ColorSwatch     mPenColor           = null;
    private JCheckBox       mChkFilled          = null;
    private ColorSwatch     mFillColor          = null;
    private JComboBox       mCboAlignHoriz      = null;
    private JComboBox       mCboAlignVert       = null;
    private JComboBox       mCboRotation        = null;
    private JCheckBox       mChkOptional        = null;

    public TemplateTextPanel() {
        super( "Text" );
    }

    /**
     * Lay out the text's properties.
     */
    protected void makeLayout() {
        super.makeLayout();
        this.setAnchor( GridBagConstraints.WEST );
        this.setFill( GridBagConstraints.HORIZONTAL );

        mTxtStaticText = new JTextField( 12 );
        addPropertyPairLast( "Text:", mTxtStaticText );

        // Field 1 and Field 2 store selected indexes into Field.getTBFields(), so the list order
        // decides which student field each stored index names.
        mCboDataField1 = new JComboBox( Field.getTBFields() );
        addPropertyPairLast( "Field 1:", mCboDataField1 );

        // The separator is kept exactly as typed, spaces included, and becomes the object's field
        // separator.
        mTxtSeparator = new JTextField( 12 );
        addPropertyPairLast( "Separator:", mTxtSeparator );

        mCboDataField2 = new JComboBox( Field.getTBFields() );
        addPropertyPairLast( "Field 2:", mCboDataField2 );

        // The box is editable, so a font name missing from PLUtilities.getFontList() can be typed
        // or shown. Its text is passed as the name to new Font in populateTemplateObject.
        mCboFontName = new JComboBox( PLUtilities.getFontList() );
        mCboFontName.setEditable( true );
        addPropertyPairLast( "Font:", mCboFontName );

        // The box is editable, so any size can be typed. populateThis selects the size as an
        // Integer.
        mCboFontSize = new JComboBox( cFONTSIZES );
        mCboFontSize.setEditable( true );
        addPropertyPairLast( "Size:", mCboFontSize );

        GBPanel stylePanel = new GBPanel();
        stylePanel.setAnchor( GridBagConstraints.WEST );
        mChkBold = new JCheckBox( "Bold" );
        stylePanel.addNext( mChkBold );
        // The weight is set after Bold is added, so only Italic takes the spare width, and both
        // boxes stay side by side at the left.
        stylePanel.setWeight( 100, 0 );
        mChkItalic = new JCheckBox( "Italic" );
        stylePanel.addNext( mChkItalic );
        this.addLast( stylePanel, 2, 1 );

        mPenColor = new ColorSwatch( this );
        addColorPickerPairLast( "Text color:", mPenColor, 1, mPenColor.makeColorPickHandler() );

        // Filled and the fill color are stored apart, so the fill color is kept even while Filled
        // is off.
        mChkFilled = new JCheckBox( "Filled" );
        this.addLast( mChkFilled, 2, 1 );

        mFillColor = new ColorSwatch( this );
        addColorPickerPairLast( "Fill color:", mFillColor, 1, mFillColor.makeColorPickHandler() );

        mCboAlignHoriz = new JComboBox( cALIGN_HORIZ );
        addPropertyPairLast( "Horizontal:", mCboAlignHoriz );

        mCboAlignVert = new JComboBox( cALIGN_VERT );
        addPropertyPairLast( "Vertical:", mCboAlignVert );

        // The box is editable, so a rotation outside cROTATIONS can be typed, and it can also be
        // shown by populateThis.
        mCboRotation = new JComboBox( cROTATIONS );
        mCboRotation.setEditable( true );
        addPropertyPairLast( "Rotation:", mCboRotation );

        mChkOptional = new JCheckBox( "Optional when printing" );
        this.addLast( mChkOptional, 2, 1 );

        //Keep the properties at the top.
        this.setWeight( 0, 100 );
        this.addLast( new JLabel(), 2, 1 );
    }

    /**
     * Show the text's properties.
     */
    public void populateThis( TemplateObject pTemplateObject ) {
        // The font is read once, and the name, size, bold and italic widgets are all set from it.
        Font    font    = pTemplateObject.getFont();

        disableEvents();
        mTxtStaticText.setText( pTemplateObject.getStaticText() );
        mCboDataField1.setSelectedIndex( pTemplateObject.getDataField1() );
        mTxtSeparator.setText( pTemplateObject.getFieldSeparator() );
        mCboDataField2.setSelectedIndex( pTemplateObject.getDataField2() );
        // Underscores in the font's name are shown as spaces, so "A_B" appears as "A B". The
        // spaced form is what populateTemplateObject later writes back as the name.
        mCboFontName.setSelectedItem( font.getName().replace( '_', ' ' ) );
        mCboFontSize.setSelectedItem( new Integer( font.getSize() ) );
        mChkBold.setSelected( font.isBold() );
        mChkItalic.setSelected( font.isItalic() );
        mPenColor.setColor( pTemplateObject.getPenColor() );
        mChkFilled.setSelected( pTemplateObject.getIsFilled() );
        mFillColor.setColor( pTemplateObject.getFillColor() );
        mCboAlignHoriz.setSelectedIndex( pTemplateObject.getAlignHoriz() );
        mCboAlignVert.setSelectedIndex( pTemplateObject.getAlignVert() );
        mCboRotation.setSelectedItem( Integer.toString( pTemplateObject.getRotation() ) );
        mChkOptional.setSelected( pTemplateObject.getVisibilityOption() );
        enableEvents();
    }

    /**
     * Set the text's properties from the panel.
     */
    public void populateTemplateObject( TemplateObject pTemplateObject ) {
        pTemplateObject.setStaticText( mTxtStaticText.getText() );
        pTemplateObject.setDataField1( mCboDataField1.getSelectedIndex() );
        pTemplateObject.setFieldSeparator( mTxtSeparator.getText() );
        pTemplateObject.setDataField2( mCboDataField2.getSelectedIndex() );
        // The style combines both boxes: both ticked gives Font.BOLD | Font.ITALIC, which is 3,
        // and neither ticked gives 0, which is Font.PLAIN. The size argument calls
        // pTemplateObject.getFont() before setFont runs, so it still reads the old font's size.
        // toInt receives that size along with the typed or chosen one.
        pTemplateObject.setFont( new Font( mCboFontName.getSelectedItem().toString(),
                (mChkBold.isSelected() ? Font.BOLD : 0) | (mChkItalic.isSelected() ? Font.ITALIC : 0),
                toInt( mCboFontSize.getSelectedItem(), pTemplateObject.getFont().getSize() ) ) );
        pTemplateObject.setPenColor( mPenColor.getSelectedForeColor() );
        pTemplateObject.setIsFilled( mChkFilled.isSelected() );
        // The fill color is read with getSelectedForeColor, the same getter used for the text
        // color.
        pTemplateObject.setFillColor( mFillColor.getSelectedForeColor() );
        // Both alignments are saved as indexes into cALIGN_HORIZ and cALIGN_VERT.
        pTemplateObject.setAlignHoriz( mCboAlignHoriz.getSelectedIndex() );
        pTemplateObject.setAlignVert( mCboAlignVert.getSelectedIndex() );
        // As with the image, the rotation passes through toInt along with the object's current
        // rotation.
        pTemplateObject.setRotation( toInt( mCboRotation.getSelectedItem(), pTemplateObject.getRotation() ) );
        pTemplateObject.setVisibilityOption( mChkOptional.isSelected() );
    }
}
