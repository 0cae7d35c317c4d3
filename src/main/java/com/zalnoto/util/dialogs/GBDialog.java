package com.zalnoto.util.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class extends <code>JDialog</code> and uses a <code>GridBagLayout</code>. <code>
 * GridBagConstraints</code> properties can be preset and calls to the add method use these
 * preset values to layout the container.  Calls to add for components with differing
 * gbc property values can be done by changing these values before the individual
 * calls to add.
 * This method allows a user to set limited GridBagConstrains properties.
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
 *                       +-com.zalnoto.util.dialogs.StructuredDialog
 *                           |
 *                           +-com.zalnoto.util.dialogs.GBDialog
 * </pre>
 */
public class GBDialog extends StructuredDialog
{
    /**
     * One constraints object is reused for every add. GridBagLayout copies it when a component is
     * added, so later changes only affect components added afterwards.
     */
    private GridBagConstraints mGbc;
    /**
     * A field initializer runs after the superclass constructor, so the content pane already
     * exists here.
     */
    private Container mContent = getContentPane();

    /**
     * Constructs a new <code>GBDialog</code>
     */
    public GBDialog() {
        super();
        mContent.setLayout(new GridBagLayout());
        mGbc = new GridBagConstraints();
        mGbc.gridx = 0;
        mGbc.gridy = 0;
    }

    /**
     * Constructs a new <code>GBDialog</code>
     * @param owner <code>Frame</code> this <code>GBDialog</code>'s owner
     */
    public GBDialog(Frame owner) {
        super(owner);
        mContent.setLayout(new GridBagLayout());
        mGbc = new GridBagConstraints();
        mGbc.gridx = 0;
        mGbc.gridy = 0;
    }

    /**
     * Constructs a new <code>GBDialog</code>
     * @param owner <code>Frame</code> this <code>GBDialog</code>'s owner
     * @param modal <code>boolean</code> true--> this <code>GBDialog</code> is modal
     */
    public GBDialog(Frame owner, boolean modal) {
        super (owner, modal);
        mContent.setLayout(new GridBagLayout());
        mGbc = new GridBagConstraints();
        mGbc.gridx = 0;
        mGbc.gridy = 0;
    }

    /**
     * Constructs a new <code>GBDialog</code>
     * @param owner <code>Frame</code> this <code>GBDialog</code>'s owner
     * @param title <code>String</code> this <code>GBDialog</code>'s title
     */
    public GBDialog(Frame owner, String title) {
        super (owner, title);
        mContent.setLayout(new GridBagLayout());
        mGbc = new GridBagConstraints();
        mGbc.gridx = 0;
        mGbc.gridy = 0;
    }

    /**
     * Constructs a new <code>GBDialog</code>
     * @param owner <code>Frame</code> this <code>GBDialog</code>'s owner
     * @param title <code>String</code> this <code>GBDialog</code>'s title
     * @param modal <code>boolean</code> true--> this <code>GBDialog</code> is modal
     */
    public GBDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        mContent.setLayout(new GridBagLayout());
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
        mContent.add(c, mGbc);
        // Only the column advances, so the next add goes on the same row even after a component
        // taller than one row.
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
        // Moves to column 0 of the next row. gridy steps by one even when gridheight is larger, so
        // the caller must skip rows a taller component still occupies. Example: addNext(a,2,1) at
        // (0,0) leaves gridx 2. addLast(b) then puts b at (2,0) and moves to (0,1).
        mGbc.gridy++;
        mGbc.gridx = 0;
    }

    /**
     * This method sets the grid weight
     * @param weightx
     * @param weighty
     */
    public void setWeight(int weightx, int weighty) {
        // Weights are relative among the components of a row or column, and only whole numbers can
        // be passed.
        mGbc.weightx = weightx;
        mGbc.weighty = weighty;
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
     * This method sets the grid to the previous row.
     */
    public void up() {
        // Stepping below zero here or in left() yields -1, which GridBagConstraints treats as
        // RELATIVE.
        mGbc.gridy--;
    }

    /**
     * This method sets the grid to the next row.
     */
    public void down() {
        mGbc.gridy++;
    }

    /**
     * This method sets the grid to the previous column.
     */
    public void left() {
        mGbc.gridx--;
    }

    /**
     * This method sets the grid to the next column.
     */
    public void right() {
        mGbc.gridx++;
    }

    /**
     * This method sets the grid properties to the default settings
     */
    public void resetGBC() {
        // Restores the GridBagConstraints defaults and returns to cell (0, 0). A new Insets is
        // used so an Insets object the caller passed earlier is no longer held.
        mGbc.gridx = 0;
        mGbc.gridy = 0;
        mGbc.gridwidth = 1;
        mGbc.gridheight = 1;
        mGbc.weightx = 0;
        mGbc.weighty = 0;
        mGbc.anchor = GridBagConstraints.CENTER;
        mGbc.fill = GridBagConstraints.NONE;
        mGbc.ipadx = 0;
        mGbc.ipady = 0;
        mGbc.insets = new Insets(0, 0, 0, 0);
    }

}
