package com.zalnoto.sis.tb.panels;

/**
 * Property panel of an ellipse: the same properties as a rectangle's.
 */
public class TemplateEllipsePanel extends TemplateRectanglePanel {

    public TemplateEllipsePanel() {
        super( "Ellipse" );
    }
}
