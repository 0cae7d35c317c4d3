package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.ColorPickHandler;
import com.zalnoto.sis.tb.TemplateBuilder;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.sis.tb.TemplateObjectPopulatable;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * An abstract base class to provide common variables and functionality to implement by objects for
 * property panels.
 */
public abstract class ObjectPropertiesPanel extends GBPanel implements TemplateObjectPopulatable {

    /**
     * Rotation choices in quarter turns, kept as strings.
     */
    protected final static String[] cROTATIONS = { "0", "90", "180", "270" };
    /**
     * Font size choices in ascending order.
     */
    protected final static Integer[] cFONTSIZES = {
            new Integer(8), new Integer(9), new Integer(10), new Integer(11), new Integer(12),
            new Integer(14), new Integer(16), new Integer(18), new Integer(20),
            new Integer(22), new Integer(24), new Integer(26), new Integer(28), new Integer(36),
            new Integer(48), new Integer(72) };

    private String mTitle = "Unknown";

    /**
     * Quite simply, this object keeps a reference to the TemplateObject which was passed in when we
     * were populated.  Needed in order to pass back the widget values.
     */
    private TemplateObject  mTemplateObject = null;

    /**
     * Mutator method for this instance's template object.
     *
     * @param pTemplateObject  The template object to edit.
     */
    public void setTemplateObject( TemplateObject    pTemplateObject ) {
        // Must be set before any listener fires, because contentsChanged writes into this object
        // without a null check.
        mTemplateObject = pTemplateObject;
    }

    /**
     * When false, panel change events are ignored.
     */
    protected boolean       mEventsEnabled = true;

    public void enableEvents() { mEventsEnabled = true; }
    /**
     * Call this while filling widgets from code. Otherwise the events that filling raises would
     * push half-set values back through contentsChanged.
     */
    public void disableEvents()  { mEventsEnabled = false; }

    /**
     * This class will keep a reference to the parent frame so it can access the work panel.
     */
    protected TemplateBuilder   mParentFrame = null;

    /**
     * Gather references to things we would have had pretty easily in the constructor.
     */
    public void doInit() {
        mParentFrame = (TemplateBuilder)this.getRootPane().getParent();
    }

    /**
     * Action listener for buttons.
     */
    protected ActionListener mPanelChangedActionListener = new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
            if( mEventsEnabled ) {
                // Moving focus to the work area can make a focused text field lose focus, and its
                // focusLost also calls contentsChanged. One edit may therefore be pushed twice, so
                // populateTemplateObject has to be repeatable.
                mParentFrame.getWorkAreaPanel().requestFocus();                
                contentsChanged();
            }
        }
    };

    /**
     * Set the focus listener for text boxes.
     */
    protected FocusListener mPanelChangedFocusListener = new FocusListener() {
        public void focusGained( FocusEvent e ) {
            if( mEventsEnabled ) {
                // Selecting all text on focus lets typing replace the old value.
                if( e.getSource() instanceof JTextField ) {
                    ((JTextField)e.getSource()).selectAll();        //for JTextField.
                }
            }
        }
        public void focusLost( FocusEvent e ) {
            // Leaving a text field commits its value without Enter being pressed.
            if( mEventsEnabled ) contentsChanged();
    }};

    /**
     * Item listener.
     */
    protected ItemListener mPanelChangedItemListener = new ItemListener() {
        public void itemStateChanged( ItemEvent e ) {

            // A combo box change fires DESELECTED for the old item and SELECTED for the new one.
            // Acting only on SELECTED commits each change once.
            if( mEventsEnabled && (e.getStateChange() == ItemEvent.SELECTED) ) {
                mParentFrame.getWorkAreaPanel().requestFocus();                
                contentsChanged();
            }
        }
    };

    /**
     * Key adapter.
     */
    protected KeyAdapter mPanelChangedKeyAdapter = new KeyAdapter() {
        public void keyPressed( KeyEvent e ) {
            // Enter commits the value immediately, as leaving the field does.
            if( (e.getKeyCode() == KeyEvent.VK_ENTER) && mEventsEnabled ) {
                mParentFrame.getWorkAreaPanel().requestFocus();
                contentsChanged();
        }}
    };


    public ObjectPropertiesPanel( String pTitle ) {
        // For example, "Line" becomes "Line Properties".
        mTitle = pTitle + " Properties";
    }

    /**
     * Create the title, titled border for this group of techie updatable items.
     */
    protected void makeLayout() {
        TitledBorder    titledBorder    = null;
        titledBorder = BorderFactory.createTitledBorder( mTitle );
        titledBorder.setTitleJustification( TitledBorder.LEFT );
        titledBorder.setTitlePosition( TitledBorder.TOP );
        this.setBorder( titledBorder );
        // Starts hidden. PropertyPanelsManager.changeTo shows one panel at a time.
        this.setVisible(false);

        //Set a non-stupid inset.
        this.setInsets( new Insets(3,3,3,3));
    }

    /**
     * This will traverse each of the components and add a listener of the appropriate
     * type.
     */
    protected void createListeners() {
        createListeners(this);
    }

    /**
     * Just-in-case we make property panels that include other GBPanels, we can go recursive here, to.
     */
    private void createListeners( Container c ) {
        Component   comp       = null;

        for( int i=0; i < c.getComponentCount(); i++ ) {
            comp = c.getComponent( i );

            // GBPanel is tested first so nested property panels are searched recursively. Other
            // containers are not entered.
            if( comp instanceof GBPanel ) {
                createListeners((Container)comp);

            } else if( comp instanceof JTextField ) {
                comp.addFocusListener( mPanelChangedFocusListener );
                comp.addKeyListener( mPanelChangedKeyAdapter );                

            } else if( comp instanceof JComboBox ) {
                ((JComboBox)comp).addItemListener( mPanelChangedItemListener );
                ((JComboBox)comp).getEditor().getEditorComponent().addKeyListener(mPanelChangedKeyAdapter);

            } else if( comp instanceof AbstractButton ) {
                ((AbstractButton)comp).addActionListener( mPanelChangedActionListener );

            }
        }
    }
    
    /**
     * Add a property-value pair to the template object's properties viewer.  Take a JLabel & the
     * component to add, configure the grid and add them to our layout.
     */
    protected void addPropertyPairNext( String pPropertyLabel, Component pComponent ) {
        addPropertyPairNext( pPropertyLabel, pComponent, 1 );
    }
    protected void addPropertyPairLast( String pPropertyLabel, Component pComponent ) {
        addPropertyPairLast( pPropertyLabel, pComponent, 1 );
    }

    /**
     * Add a property-value pair to the template object's properties viewer.  Take a JLabel & the
     * component to add, configure the grid and add them to our layout.
     */
    protected void addPropertyPairNext( String pPropertyLabel, Component pComponent, int pGridWidth ) {
        // The label column gets no weight and the value column gets 100, so values take the spare
        // width. Weight is reset to 0 so later additions are unaffected.
        setWeightX( 0 );
        addNext( new JLabel( pPropertyLabel ));
        setWeightX( 100 );
        addNext( pComponent, pGridWidth, 1 );
        setWeightX( 0 );
    }
    protected void addPropertyPairLast( String pPropertyLabel, Component pComponent, int pGridWidth ) {
        setWeightX( 0 );
        addNext( new JLabel( pPropertyLabel ));
        setWeightX( 100 );
        addLast( pComponent, pGridWidth, 1 );
        setWeightX( 0 );
    }

    /**
     * Make a "color picker" UI item.
     */
    protected Component makeColorPickerPairPanel( Component pColorSwatch, ColorPickHandler pColorPickHandler ) {
        GBPanel pairPanel = new GBPanel();
        JButton btnToAdd = null;

        pairPanel.setAnchor(GridBagConstraints.WEST);
        pairPanel.setWeight(0,0);
        pairPanel.addNext( pColorSwatch );
        btnToAdd = new JButton();
        ResourceManager.getDefaultRM().initialize( btnToAdd, "picker.gif" );
        btnToAdd.setMargin( new Insets( 0,0,0,0) );
        pairPanel.setWeight(100,0);
        pairPanel.addNext( btnToAdd );
        // A final copy is needed because the anonymous listener can capture only final locals.
        final ColorPickHandler      finalCPH = pColorPickHandler;
        btnToAdd.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The crosshair cursor and the handler are installed on the work area, where the
                // actual color pick takes place.
                mParentFrame.getWorkAreaPanel().setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                mParentFrame.getWorkAreaPanel().setColorPickHandler( finalCPH );
            }
        });

        return pairPanel;
    }
    protected void addColorPickerPairLast( String pPropertyLabel, Component pColorSwatch, int pGridWidth, ColorPickHandler pColorPickHandler ) {
        setWeightX( 0 );
        addNext( new JLabel( pPropertyLabel ));
        setWeightX( 100 );
        addLast( makeColorPickerPairPanel(pColorSwatch, pColorPickHandler), pGridWidth, 1 );
        setWeightX( 0 );
    }

    /**
     * Push the panel's values into the template object, invalidate it and mark the template dirty.
     */
    protected void contentsChanged() {
        // Needs setTemplateObject to have been called first.
        populateTemplateObject( mTemplateObject );
        mTemplateObject.invalidate(false);
        mParentFrame.setDirty();
    }

    /**
     * The whole number chosen or typed in an editable box, or pCurrent when it holds none.
     */
    protected static int toInt( Object pItem, int pCurrent ) {
        try {
            // " 12 " gives 12, while "12pt" and out-of-int-range text give pCurrent. pItem must be
            // non-null, because only NumberFormatException is caught.
            return Integer.parseInt( pItem.toString().trim() );
        } catch( NumberFormatException nfe ) {
            return pCurrent;
        }
    }

    /**
     * Clear contents.
     */
    protected void clearContents() {}

}
