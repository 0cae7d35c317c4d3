package com.zalnoto.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

/** <code>StructuredFrame</code> extends <code>JFrame</code>.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-java.awt.Component
 *       |
 *       +-java.awt.Container
 *           |
 *           +-java.awt.Window
 *               |
 *               +-java.awt.Frame
 *                   |
 *                   +-javax.swing.JFrame
 *                       |
 *                       +-StructuredFrame
 * </pre>
 */
public class StructuredFrame extends JFrame {
    public boolean mStructured = false;
    
    public StructuredFrame() {
        super();
    }

    public StructuredFrame(String s){
        super(s);
    }

    /**
     * This method structures the frame.
     */
    public void structure() {
        // Runs only once; later calls do nothing. The hooks run in the order init, layout,
        // listeners.
        if (!mStructured){
            mStructured = true;
            doInit();
            makeLayout();
            createListeners();
            Component c = getParent();
            Rectangle r;
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            if (c!=null){
                r = c.getBounds();
            } else {
                r= new Rectangle(0,0,size.width, size.height);
            }
            // pack must come first, because the centring below uses the packed size.
            pack();
            // Centres on the parent's bounds, or on the screen when there is no parent. A 400x300
            // frame on a 1920x1080 screen lands at (760, 390).
            setBounds(new Rectangle ((r.x+(r.width/2))-((getBounds().width/2)),
                                     (r.y+(r.height/2))-((getBounds().height/2)),
                                     getBounds().width, getBounds().height));
        }
    }

    /**
     * Override this method to perform any initialization.
     */
    protected void doInit() {

    }

    /**
     * Override this method to perform layout of components.
     */
    protected void makeLayout() {

    }

    /**
     * Override this method to perform creation of listeners.
     */
    protected void createListeners() {

    }

}
