/*
 * Prints one test page through the standard Java print API. main calls print(), which shows the
 * system print dialog and, only if the user confirms, runs the job with this object as the
 * Printable. The job then calls print(Graphics, PageFormat, int), which draws a text line and a
 * Code 39 barcode on page 0 and returns no page for every later index.
 */
package com.zalnoto.sis.client;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;

import jbarcodebean.ExtendedCode39;
import jbarcodebean.JBarcodeBean;

/**
 * Test printing of a single page with some text and a barcode.
 */

public class TemplatePrinterTest implements Printable
{
	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob ();
		job.setPrintable(this);
		
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				System.out.println ("Error printing: "+e);
			}
		}
	}

	public int print(Graphics g, PageFormat pgFmt, int pgIdx) {

		if (pgIdx > 0) {
			return Printable.NO_SUCH_PAGE;
		}
		
		Graphics2D g2 = (Graphics2D) g;
		// Moves the origin into the printable area so the fixed drawing coordinates sit inside the
		// page margins.
		g2.translate(pgFmt.getImageableX(), pgFmt.getImageableY());
		
		g2.drawString("Hello", 50, 50);

		JBarcodeBean bb = new JBarcodeBean();
		JFrame jf = new JFrame();
		jf.getContentPane().add(bb, BorderLayout.CENTER);
		// Packing the frame lays the bean out at its preferred size before it paints onto the
		// printer graphics.
		jf.pack();

		bb.setCodeType(new ExtendedCode39());
		bb.setShowText(false);
		bb.setCode("1234");
		bb.setBackground(bb.getBarcodeBackground());
		bb.paint(g2);

		return Printable.PAGE_EXISTS;
	}

	public static void main(String[] args) {
		new TemplatePrinterTest().print ();
	}

}
