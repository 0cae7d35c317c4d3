/*
 * Checks GBFrame's grid placement after resetGBC: addNext fills the next column, addLast ends the
 * row, and the next component starts column 0 of the following row.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb). */
class GBFrameTest
{
	@Test
	void componentsAddedAfterResetStartInTheFirstCell()
	{
		GBFrame frame = new GBFrame();
		JLabel[] labels = { new JLabel(), new JLabel(), new JLabel() };
		frame.resetGBC();
		frame.addNext(labels[0]);
		frame.addLast(labels[1]);
		frame.addNext(labels[2]);
		String cells = "";
		for (int i = 0; i < labels.length; i++)
		{
			// Reads back the constraints that the content pane's GridBagLayout holds for each
			// label.
			GridBagConstraints gbc = ((GridBagLayout) frame.getContentPane().getLayout()).getConstraints(labels[i]);
			cells += gbc.gridx + "," + gbc.gridy + " ";
		}
		// The first label takes 0,0, addLast puts the second at 1,0, and the third wraps to 0,1.
		assertEquals("0,0 1,0 0,1 ", cells);
		frame.dispose();
	}
}
