package com.zalnoto.sis.client;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Defines the methods needed to create a print preview.
 */
public interface PagePrinter 
{
	/**
	 * Prints to the specified <code>Graphics</code> object.
	 * @param pGraphics The <code>Graphics</code> object to print to.
	 * @param pPage A zero-based index indicating the page number to print.
	 * @param pSize The size of the area that contains the print.
	 */
	public void print(Graphics pGraphics, int pPage, Dimension pSize);
	
	/**
	 * Returns the number of pages in this document.
	 * @return The number of pages in this document.
	 */
	public int getNumberPages();
	
	/**
	 * Returns true if the output is in landscape mode.
	 * @return true if ouput is in landscape mode.
	 */
	public boolean isLandscape();
}
