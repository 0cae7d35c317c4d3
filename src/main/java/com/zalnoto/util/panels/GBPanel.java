package com.zalnoto.util.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class extends <code>StructuredPanel</code> and uses a <code>GridBagLayout</code>. It is the
 * panel twin of <code>com.zalnoto.util.GBFrame</code> and <code>com.zalnoto.util.dialogs.GBDialog
 * </code>: <code>GridBagConstraints</code> properties are preset and calls to the add methods use
 * these preset values to layout the panel.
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
 *                   +-com.zalnoto.util.panels.StructuredPanel
 *                       |
 *                       +-com.zalnoto.util.panels.GBPanel
 * </pre>
 */
public class GBPanel extends StructuredPanel
{
    private GridBagConstraints mGbc;

    /**
     * Constructs a new <code>GBPanel</code>
     */
    public GBPanel() {
        super();
        setLayout(new GridBagLayout());
        mGbc = new GridBagConstraints();
        mGbc.gridx = 0;
        mGbc.gridy = 0;
    }

    /**
     * This method has the component added as the next grid column giving the component
     * a width of gridwidth and a height of gridheight.
     * @param c <code>Component</code>
     * @param gridwidth <code>int</code> the component's gridwidth (number of columns)
     * @param gridheight <code>int</code> the component's gridheight (number of rows)
     */
    public void addNext (Component c, int gridwidth, int gridheight) {
        mGbc.gridwidth = gridwidth;
        mGbc.gridheight = gridheight;
        add(c, mGbc);
        mGbc.gridx = mGbc.gridx+gridwidth;
    }

    /**
     * This method has the component added as the next grid column giving the component
     * a width of 1 and a height of 1.
     * @param c <code>Component</code>
     */
    public void addNext (Component c) {
        addNext(c,1,1);
    }

    /**
     * This method has the component added as the next grid row with a width of 1 and a height of
     * 1.
     * @param c <code>Component</code>
     */
    public void addLast (Component c) {
        addLast (c,1,1);
    }

    /**
     * This method has the component added as the next grid row giving the component
     * a width of gridwidth and a height of gridheight.
     * @param c <code>Component</code>
     * @param gridwidth <code>int</code> the component's gridwidth (number of columns)
     * @param gridheight <code>int</code> the component's gridheight (number of rows)
     */
    public void addLast (Component c, int gridwidth, int gridheight) {
        addNext(c,gridwidth,gridheight);
        mGbc.gridy++;
        mGbc.gridx = 0;
    }

    /**
     * This method sets the grid weight
     * @param weightx
     * @param weighty
     */
    public void setWeight(int weightx, int weighty) {
        mGbc.weightx = weightx;
        mGbc.weighty = weighty;
    }

    /**
     * This method sets the horizontal grid weight only
     * @param weightx
     */
    public void setWeightX(int weightx) {
        mGbc.weightx = weightx;
    }

    /**
     * This method sets the grid fill
     * @param fill
     */
    public void setFill(int fill) {
        mGbc.fill = fill;
    }

    /**
     * This method sets the grid IPad
     * @param x
     * @param y
     */
    public void setIPad(int x, int y) {
        mGbc.ipadx = x;
        mGbc.ipady = y;
    }

    /**
     * This method sets the grid insets
     * @param insets
     */
    public void setInsets(Insets insets) {
        mGbc.insets = insets;
    }

    /**
     * This method sets the anchor of the grid cells
     * @param anchor
     */
    public void setAnchor(int anchor) {
        mGbc.anchor = anchor;
    }

    /**
     * This method sets the grid to the next column.
     */
    public void right() {
        mGbc.gridx++;
    }

}
