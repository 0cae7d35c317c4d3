/*
 * Hides three printing back ends behind one job, page and graphics API: the java.awt.print
 * PrinterJob when mUseAwtPrinting is set, the native PLGraphics when its library is loaded, and
 * otherwise an AWT Toolkit PrintJob. startPrintJob must run first, since the other methods use the
 * handle it creates, and it pushes the page resolution to TemplateObjectProperties as the DPI.
 * print then either lets PrinterJob drive a Printable or calls the Printable itself page by page.
 */
package com.zalnoto.sis.client;

import com.zalnoto.sis.tb.TemplateObjectProperties;
import com.zalnoto.util.PLGraphics;
import com.zalnoto.util.PLUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class SystemPrinterWrapper
{
	//data glue
	private boolean 		mUseAwtPrinting 	= true;
	private PrinterJob		mAwtPrinterJob		= null;
	
	private PrintJob		mPrintJob			= null;
	private PLGraphics 		mPLGraphics 		= null;
	private Graphics		mCurrentGraphics	= null;
	
	private SISClient		mClient				= null;

	/**
	 * Passed to PLGraphics.startPrintJob; the other back ends do not use it.
	 */
	private boolean			mFargo				= false;
	
	public void setFargo(boolean isFargo){mFargo = isFargo;}
	
	public Graphics getGraphics()
	{
		if(mUseAwtPrinting)
		{
			// PrinterJob supplies Graphics through Printable callbacks, so there is none to return
			// here.
			return null;
		}
		else if(PLUtilities.isLibraryLoaded())
		{
			return mPLGraphics;
		}
		else
		{
			return mPrintJob.getGraphics();
		}
	}

	public SystemPrinterWrapper(SISClient client)
	{
		mClient = client;
	}

	public boolean startPrintJob(String job)
	{
		if(mUseAwtPrinting)
		{
		    System.out.println("Printing using awt print package");
			mAwtPrinterJob = PrinterJob.getPrinterJob();
			mAwtPrinterJob.setJobName(job);
			// A cancelled dialog clears the job, which makes the return value false.
			if(! mAwtPrinterJob.printDialog())
			    mAwtPrinterJob = null;
		}
		else if(PLUtilities.isLibraryLoaded())
		{
		    System.out.println("Library is loaded 0...");
			mPLGraphics = new PLGraphics();
            System.out.println("Library is loaded 1...");
			if(! mPLGraphics.startPrintJob(job, mFargo))
			{
				return false;
			}
		}
		else
		{
			System.out.println("Grabbing PJ...");
			// Toolkit.getPrintJob shows its own dialog and returns null on cancel.
			mPrintJob = Toolkit.getDefaultToolkit().getPrintJob(mClient, job, null);
		}
		TemplateObjectProperties.setDPI(getPageResolution());
		// True when the chosen back end produced a handle.
		return (mPrintJob != null || mPLGraphics != null || mAwtPrinterJob != null);
	}
	
	public void print(Printable p)
	{
		if(mUseAwtPrinting)
		{
			try 
			{
				mAwtPrinterJob.setPrintable(p); 
				mAwtPrinterJob.print();
			}
			catch(PrinterException pe) 
			{
			    pe.printStackTrace();
			}
		}
		else
		{
			Graphics printerGraphics = getGraphics();
			Dimension pageDimension = getPageDimension();
			Paper paper = new Paper();
			paper.setSize(pageDimension.getWidth(), pageDimension.getHeight());
			PageFormat pageFormat = new PageFormat();
			pageFormat.setPaper(paper);
		
			// Page indexes run 0, 1, 2 and so on until the Printable returns anything other than
			// PAGE_EXISTS. Each call, including the last, sits between startPage and endPage.
			int count = 0;
			boolean doneIt = false;
		
			while(!doneIt)
			{
				startPage();
				int res = Printable.PAGE_EXISTS;
				try { res = p.print(printerGraphics, pageFormat, count); }
				catch(PrinterException pe) 
				{
				    pe.printStackTrace();
				}
				doneIt = res != Printable.PAGE_EXISTS;
			
				endPage();
				count++;
			}
		
		}
	}
	
	public void endPrintJob()
	{
		if(! mUseAwtPrinting)
		{
			if(PLUtilities.isLibraryLoaded())
			{
				mPLGraphics.endPrintJob();
			}
			else
			{
				mPrintJob.end();
			}
		}
	}
	
	public void startPage()
	{
		if(mPLGraphics != null)
			mPLGraphics.startPage();
	}
	
	public void endPage()
	{
		if(mPLGraphics != null)
			mPLGraphics.endPage();
		else if(mCurrentGraphics != null)
		{
			mCurrentGraphics.dispose();
			mCurrentGraphics = null;
		}
	}
	
	public Dimension getPageDimension()
	{
		if(mUseAwtPrinting)
		{
			Dimension d = new Dimension();
			// Imageable area of the default page in points, truncated; for example, 468.5 by 648.0
			// becomes 468 by 648.
			d.width = (int)(mAwtPrinterJob.defaultPage().getImageableWidth());
			d.height = (int)(mAwtPrinterJob.defaultPage().getImageableHeight());
			return d;
		}
		else if (PLUtilities.isLibraryLoaded())

		{
			return mPLGraphics.getPageDimension();
		}
		else
		{
			return mPrintJob.getPageDimension();
		}
	}
	
	public int getPageResolution()
	{
		if(mUseAwtPrinting)
			return 72;
		else if(PLUtilities.isLibraryLoaded())
			return mPLGraphics.getPageResolution();
		else
			return mPrintJob.getPageResolution();
	}
	
	public void Test()
	{
		if(mUseAwtPrinting)
		{}
		else if(PLUtilities.isLibraryLoaded())
		{}
		
	}
}
