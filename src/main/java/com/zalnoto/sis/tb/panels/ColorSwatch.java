package com.zalnoto.sis.tb.panels;

import com.zalnoto.sis.tb.ColorPickHandler;
import com.zalnoto.util.CompactColorChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

/**
 * The color swatch of a property panel.  Clicking it opens a color chooser; its color pick handler
 * takes a color picked off the work area.  Either way the panel's contents change.
 */
class ColorSwatch extends CompactColorChooser {

    /**
     * The panel whose contents change with the color.
     */
    private ObjectPropertiesPanel   mPanel = null;

    public ColorSwatch( ObjectPropertiesPanel pPanel ) {
        super( false );
        mPanel = pPanel;
        //Stay visible when the east panel is laid out at its minimum size.
        setMinimumSize( new Dimension( 20, 20 ) );
        addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent e ) {
                Color chosenColor = JColorChooser.showDialog( ColorSwatch.this, "Choose a Color", getSelectedForeColor() );
                if( chosenColor != null ) {
                    pickColor( chosenColor );
                }
            }
        });
    }

    /**
     * Make the handler the panel's picker button gives to the work area.
     */
    public ColorPickHandler makeColorPickHandler() {
        return new ColorPickHandler( InputEvent.BUTTON1_MASK ) {
            public boolean onColorPick( MouseEvent event, Color pickedColor ) {
                pickColor( pickedColor );
                return true;
            }
        };
    }

    /**
     * Show a color without changing the panel's contents.
     */
    public void setColor( Color pColor ) {
        setSelectedForeColor( pColor );
        repaint();
    }

    /**
     * Show a color the user chose and push it into the template object.
     */
    private void pickColor( Color pColor ) {
        setColor( pColor );
        if( mPanel.mEventsEnabled ) {
            mPanel.contentsChanged();
        }
    }
}
