/*
 * Edits the properties of an image object in a grid-bag property form. makeLayout builds every
 * widget and must run before createListeners, which wires the file button that makeLayout makes.
 * populateThis copies an object's values into the widgets, and populateTemplateObject writes them
 * back setter by setter. The image's file name travels through the object's static text, and the
 * photo field through its first data field as an index into Field.getTBFields().
 */
package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.client.dialogs.ImageSelectionDialog;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.panels.GBPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Property panel of an image: the file in the graphics folder or the student's photo field, how it
 * is fit, colored and rotated, and whether it prints.
 */
public class TemplateImagePanel extends ObjectPropertiesPanel {

    private JTextField      mTxtFile            = null;
    private JButton         mBtnChooseFile      = null;
    private JComboBox       mCboDataField1      = null;
    private JCheckBox       mChkProportions     = null;
    private JCheckBox       mChkColor           = null;
    private JComboBox       mCboRotation        = null;
    private JCheckBox       mChkDisplayOnly     = null;
    private JCheckBox       mChkOptional        = null;

    public TemplateImagePanel() {
        super( "Image" );
    }

    /**
     * Lay out the image's properties.
     */
    protected void makeLayout() {
        super.makeLayout();
        this.setAnchor( GridBagConstraints.WEST );
        this.setFill( GridBagConstraints.HORIZONTAL );

        GBPanel filePanel = new GBPanel();
        filePanel.setFill( GridBagConstraints.HORIZONTAL );
        // The text field takes all the spare width (weight 100) and the button none, so widening
        // the panel stretches only the field.
        filePanel.setWeight( 100, 0 );
        mTxtFile = new JTextField( 10 );
        filePanel.addNext( mTxtFile );
        filePanel.setWeight( 0, 0 );
        mBtnChooseFile = new JButton( "..." );
        // Narrow side margins keep the "..." button about as small as its text.
        mBtnChooseFile.setMargin( new Insets( 0, 2, 0, 2 ) );
        mBtnChooseFile.setToolTipText( "Choose or import an image of the graphics folder." );
        filePanel.addNext( mBtnChooseFile );
        addPropertyPairLast( "File:", filePanel );

        // The stored value is the selected index, so the order of Field.getTBFields() gives each
        // stored photo field its meaning, when it is both read and written.
        mCboDataField1 = new JComboBox( Field.getTBFields() );
        addPropertyPairLast( "Photo field:", mCboDataField1 );

        mChkProportions = new JCheckBox( "Keep proportions" );
        this.addLast( mChkProportions, 2, 1 );

        mChkColor = new JCheckBox( "Color" );
        this.addLast( mChkColor, 2, 1 );

        mCboRotation = new JComboBox( cROTATIONS );
        // The box is editable, so a rotation not among cROTATIONS can be typed. populateThis can
        // also show one, since an editable combo box accepts a selected item that is not in its
        // list.
        mCboRotation.setEditable( true );
        addPropertyPairLast( "Rotation:", mCboRotation );

        mChkDisplayOnly = new JCheckBox( "Display only" );
        this.addLast( mChkDisplayOnly, 2, 1 );

        mChkOptional = new JCheckBox( "Optional when printing" );
        this.addLast( mChkOptional, 2, 1 );

        //Keep the properties at the top.
        this.setWeight( 0, 100 );
        this.addLast( new JLabel(), 2, 1 );
    }

    /**
     * Add the file chooser of the graphics folder to the common listeners.
     */
    protected void createListeners() {
        super.createListeners();
        mBtnChooseFile.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                try {
                    // The dialog opens on the graphics folder with the current file name passed
                    // in. A FileNotFoundException from it is printed, and the text stays as it
                    // was.
                    ImageSelectionDialog isd = new ImageSelectionDialog( mParentFrame, "Image", "graphics",
                            mTxtFile.getText(), null, true, null );
                    isd.show();
                    // Cancelling or choosing no file returns before contentsChanged, so nothing is
                    // reported as changed.
                    if( isd.wasCancelled() || (isd.getFile() == null) ) return;
                    // Only the bare file name is kept, not its folder: a chosen graphics/logo.png
                    // becomes logo.png.
                    mTxtFile.setText( isd.getFile().getName() );
                    contentsChanged();
                }
                catch( FileNotFoundException fnfe ) { fnfe.printStackTrace(); }
            }
        });
    }

    /**
     * Show the image's properties.
     */
    public void populateThis( TemplateObject pTemplateObject ) {
        // Every widget is set between disableEvents and enableEvents, and a new property loaded
        // here belongs between them too.
        disableEvents();
        mTxtFile.setText( pTemplateObject.getStaticText() );
        mCboDataField1.setSelectedIndex( pTemplateObject.getDataField1() );
        mChkProportions.setSelected( pTemplateObject.getConstrainProportions() );
        mChkColor.setSelected( pTemplateObject.getIsColor() );
        // The rotation is shown as its decimal text, so 90 is shown as "90".
        mCboRotation.setSelectedItem( Integer.toString( pTemplateObject.getRotation() ) );
        mChkDisplayOnly.setSelected( pTemplateObject.getDisplayOnly() );
        mChkOptional.setSelected( pTemplateObject.getVisibilityOption() );
        enableEvents();
    }

    /**
     * Set the image's properties from the panel.
     */
    public void populateTemplateObject( TemplateObject pTemplateObject ) {
        pTemplateObject.setStaticText( mTxtFile.getText() );
        pTemplateObject.setDataField1( mCboDataField1.getSelectedIndex() );
        pTemplateObject.setConstrainProportions( mChkProportions.isSelected() );
        pTemplateObject.setIsColor( mChkColor.isSelected() );
        // The chosen or typed rotation goes to toInt together with the object's current rotation,
        // and toInt's result becomes the new rotation.
        pTemplateObject.setRotation( toInt( mCboRotation.getSelectedItem(), pTemplateObject.getRotation() ) );
        pTemplateObject.setDisplayOnly( mChkDisplayOnly.isSelected() );
        pTemplateObject.setVisibilityOption( mChkOptional.isSelected() );
    }
}
