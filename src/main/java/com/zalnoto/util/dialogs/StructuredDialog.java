package com.zalnoto.util.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JDialog;

/** <code>StructuredDialog</code> extends <code>JDialog</code>. It is the dialog twin of
 * <code>com.zalnoto.util.StructuredFrame</code>.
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
 *               +-java.awt.Dialog
 *                   |
 *                   +-javax.swing.JDialog
 *                       |
 *                       +-StructuredDialog
 * </pre>
 */
public class StructuredDialog extends JDialog {
    private boolean mStructured = false;

    /** Whether <code>structure()</code> centers the dialog; subclasses that place it themselves clear it. */
    protected boolean mCentered = true;

    public StructuredDialog() {
        super();
    }

    public StructuredDialog(Frame owner) {
        super(owner);
    }

    public StructuredDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public StructuredDialog(Frame owner, String title) {
        super(owner, title);
    }

    public StructuredDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * This method structures the dialog and, unless mCentered is cleared, centers it over its
     * owner, or over the screen when the owner is not showing.
     */
    public void structure() {
        if (!mStructured){
            mStructured = true;
            doInit();
            makeLayout();
            createListeners();
            pack();
            if (mCentered){
                Component c = getParent();
                Rectangle r;
                Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                if (c!=null && c.isShowing()){
                    r = c.getBounds();
                } else {
                    r= new Rectangle(0,0,size.width, size.height);
                }
                setBounds(new Rectangle ((r.x+(r.width/2))-((getBounds().width/2)),
                                         (r.y+(r.height/2))-((getBounds().height/2)),
                                         getBounds().width, getBounds().height));
            }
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
