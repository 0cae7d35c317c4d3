package com.zalnoto.util.panels;

import javax.swing.JPanel;

/** <code>StructuredPanel</code> extends <code>JPanel</code>. It is the panel twin of
 * <code>com.zalnoto.util.StructuredFrame</code>: <code>structure()</code> runs
 * <code>doInit()</code>, <code>makeLayout()</code> and <code>createListeners()</code> once.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-java.awt.Component
 *       |
 *       +-java.awt.Container
 *           |
 *           +-javax.swing.JComponent
 *               |
 *               +-javax.swing.JPanel
 *                   |
 *                   +-StructuredPanel
 * </pre>
 */
public class StructuredPanel extends JPanel {
    private boolean mStructured = false;

    public StructuredPanel() {
        super();
    }

    /**
     * This method structures the panel.
     */
    public void structure() {
        if (!mStructured){
            mStructured = true;
            doInit();
            makeLayout();
            createListeners();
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
