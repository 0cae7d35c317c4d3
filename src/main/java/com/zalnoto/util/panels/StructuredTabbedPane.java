package com.zalnoto.util.panels;

import javax.swing.JTabbedPane;

/** <code>StructuredTabbedPane</code> extends <code>JTabbedPane</code>. It is the tabbed pane
 * twin of <code>com.zalnoto.util.StructuredFrame</code>: <code>structure()</code> runs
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
 *               +-javax.swing.JTabbedPane
 *                   |
 *                   +-StructuredTabbedPane
 * </pre>
 */
public class StructuredTabbedPane extends JTabbedPane {
    private boolean mStructured = false;

    public StructuredTabbedPane() {
        super();
    }

    /**
     * This method structures the tabbed pane.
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
