/*
 * Frame for a seating chart built from a Query: a grid panel fills most of the window, a narrow
 * panel sits to its right, and a description field runs across the top. Both panels are given this
 * frame, so they can reach the query, each other and the description through its getters. Resizing
 * asks the grid to recompute which cells are visible.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.client.panels.SeatingChartEastPanel;
import com.zalnoto.sis.client.panels.SeatingChartGridPanel;
import com.zalnoto.util.GBFrame;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SeatingChart extends GBFrame {
    //data
    private Query	mQuery = null;
    /**
     * 640 wide, matching the 529 plus 111 preferred widths of the grid and east panels.
     */
    private static final Dimension mFrameSize = new Dimension(640, 433);
    public Query getQuery() { return mQuery; }

    //gui
    private SeatingChartEastPanel mSeatingChartEastPanel = null;
    public SeatingChartEastPanel getSeatingChartEastPanel() { return mSeatingChartEastPanel; }
    private SeatingChartGridPanel mSeatingChartGridPanel = null;
    public SeatingChartGridPanel getSeatingChartGridPanel() { return mSeatingChartGridPanel; }
    private JTextField mDescription = null;
    /**
     * Usable only after doInit has created mDescription.
     */
    public void setDescription(String description) { mDescription.setText(description); }
    public String getDescription() { return mDescription.getText(); }

    public SeatingChart(Query query) {
        super("Seating Chart");
        setIconImage(new ImageIcon("icon.gif").getImage());
        this.mQuery = query;
        this.setSize(mFrameSize);
        structure();
    }

    /**
     * Both panels are created before refresh, which calls into the east panel.
     */
    protected void doInit() {
        mDescription = new JTextField();
        mSeatingChartGridPanel = new SeatingChartGridPanel(this);
        mSeatingChartEastPanel = new SeatingChartEastPanel(this);
        refresh();
    }

    protected void makeLayout() {
        setAnchor(GridBagConstraints.NORTHWEST);
        setFill(GridBagConstraints.HORIZONTAL);
        setWeight(100, 0);
        GBPanel gbp = new GBPanel();
        gbp.setInsets(new Insets(2, 3, 2, 3));
        gbp.setWeight(0, 0);
        gbp.setFill(GridBagConstraints.NONE);
        JLabel instructions = new JLabel("Shift click to delete a student from the chart.");
        instructions.setFont(new Font("Arial", Font.PLAIN, 11));
        gbp.addNext(instructions);
        gbp.addNext(new JLabel("Description:"));
        gbp.setWeight(100, 0);
        gbp.setFill(GridBagConstraints.HORIZONTAL);
        gbp.addLast(mDescription);
        // The top panel spans both columns above the two side-by-side panels.
        addLast(gbp, 2, 1);
        setFill(GridBagConstraints.BOTH);
        setWeight(100, 100);
        mSeatingChartGridPanel.setPreferredSize(new Dimension(529, 433));
        // The grid takes all extra width and height; the east panel only stretches vertically,
        // keeping its 111-pixel width.
        addNext(mSeatingChartGridPanel);
        setFill(GridBagConstraints.VERTICAL);
        setWeight(0, 100);
        mSeatingChartEastPanel.setPreferredSize(new Dimension(111, 433));
        addLast(mSeatingChartEastPanel);
    }

    protected void createListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
				SeatingChart.this.dispose();
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Any size change makes the grid recompute its cell visibility.
                mSeatingChartGridPanel.refreshCellVisibility(false);
            }
        });
    }

    /**
     * Refreshes the east panel only; the grid is not refreshed here.
     */
    public void refresh() {
        mSeatingChartEastPanel.refresh();
    }

    /**
     * Passes the flag to the two panels instead of the frame, so the description field stays
     * enabled.
     */
    public void setEnabled(boolean enabled) {
        mSeatingChartEastPanel.setEnabled(enabled);
        mSeatingChartGridPanel.setEnabled(enabled);
    }
}
