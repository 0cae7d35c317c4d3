package com.zalnoto.sis.tb.panels;

import com.zalnoto.util.panels.GBPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * When it's time, this will allow you to change between templateObject panels and get the
 * panel with the stuff in it that you want.
 */
class PropertyPanelsManager extends GBPanel {

    /**
     * Keys are fully qualified TemplateObject class names plus the two special keys "multiple" and
     * "nothing".
     */
    private HashMap mTemplatePanelsMap = new HashMap();

    /**
     * Make and add all TemplateObject panels.
     */
    public void makeLayout() {
        TemplateLinePanel linePanel = new TemplateLinePanel();
        // Each key must equal getClass().getName() of its object type, since TBEastPanel looks
        // panels up that way.
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateLine", linePanel );
        TemplateEllipsePanel ellipsePanel = new TemplateEllipsePanel();
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateEllipse", ellipsePanel );
        TemplateImagePanel imagePanel = new TemplateImagePanel();
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateImage", imagePanel );
        TemplateRectanglePanel rectanglePanel = new TemplateRectanglePanel();
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateRectangle", rectanglePanel );
        TemplateTextPanel textPanel = new TemplateTextPanel();
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateText", textPanel );
        TemplateBarcodePanel barcodePanel = new TemplateBarcodePanel();
        this.mTemplatePanelsMap.put( "com.zalnoto.sis.tb.TemplateBarcode", barcodePanel );

        JPanel multiplePanel = new JPanel(new BorderLayout());
        multiplePanel.setBorder(new EmptyBorder(5,5,5,5));
        multiplePanel.add(new JLabel("Multiple items selected."));
        // Every panel starts hidden. GridBagLayout gives hidden components no space, so the one
        // shown fills the whole area.
        multiplePanel.setVisible(false);
        this.mTemplatePanelsMap.put( "multiple", multiplePanel );

        JPanel nothingPanel = new JPanel(new BorderLayout());
        nothingPanel.setVisible(false);
        this.mTemplatePanelsMap.put( "nothing", nothingPanel );
        
        this.setWeight(100,100);
        this.setFill( GridBagConstraints.BOTH );
        this.addNext( linePanel );
        this.addNext( ellipsePanel );
        this.addNext( imagePanel );
        this.addNext( rectanglePanel );
        this.addNext( textPanel );
        this.addNext( barcodePanel );
        this.addNext( multiplePanel );
        this.addNext( nothingPanel );

        // Structured only after being added to this panel. The two plain JPanels need no
        // structuring.
        linePanel.structure();
        ellipsePanel.structure();
        imagePanel.structure();
        rectanglePanel.structure();
        textPanel.structure();        
        barcodePanel.structure();
    }
    
    /**
     * Passing in the name of the kind of template object we will show.
     *
     * @return  the panel now shown; the "nothing" panel if none is registered for the name.
     */
    public JPanel changeTo( String pClassName ) {
        //Hide all of the components...
        for( int i=0; i < super.getComponentCount(); i++ ) {
            // Hiding everything first guarantees that at most one panel is visible.
            super.getComponent(i).setVisible( false );
        }

        //Find, show the desired component.
        Component retPanel = (Component)this.mTemplatePanelsMap.get(pClassName);
        // Unknown names fall back to "nothing", which is always registered, so the recursion stops
        // after one step. pClassName must not be null.
        if( (retPanel == null) && !pClassName.equals( "nothing" ) ) {
            return changeTo( "nothing" );
        } else {
            retPanel.setVisible( true );
            return (JPanel)retPanel;
        }
    }

    /**
     * Just a little bread & butter.
     */
    public Dimension getMinimumSize() { return new Dimension(200,200); }
}
