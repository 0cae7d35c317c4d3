package com.zalnoto.sis.client;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.dialogs.PrintOptionsDialog;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateObject;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.PLUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Template printing.  This class will handle all interaction with the user
 * and printing code.
 * <p>
 * Printing is either started with the start button on the student panel, or with
 * printDisciplineReport if there is no query.  printDisciplineReport is called
 * to print a discipline report from the discipline panel.
 */

public class TemplatePrinter {
	
	/* ========
	 * Setting
	 */
	
	private HashMap mOptions = null;
			
	/* ==========
	 * Printing
	 */
	
	private SystemPrinterWrapper mSysPrinter = null;
	private SISClient mClient = null;
	private Query mQuery = null;
	/**
	 * Holds Students or null, in the order given to the constructor. printDisciplineReport
	 * replaces it with a single identity.
	 */
	private Object [] mStudentList = null;
	
	private TemplatePagePrinter mFrontsidePagePrinter = null;
	private TemplatePagePrinter mBacksidePagePrinter = null;	
		
	/**
	 * Construct a template printer by passing the query for which the
	 * templates should be printed.
	 *
	 * @param query query to print for
	 */
	
	public TemplatePrinter(Query query, Object [] studentList) {
		
		mQuery = query;
		mClient = mQuery.getClient();
		
		if (studentList != null) {
			mStudentList = makeStudentList(studentList);
		}
	}
	
	/**
	 * Construct a template printer not associated with a query.
	 */
	
	public TemplatePrinter(SISClient client, Object [] studentList) {
		
		mClient = client;
		
		if (studentList != null) {
			mStudentList = makeStudentList(studentList);
		}
	}
	
	/**
	 * Populate the student list with student instances.  studentList contains
	 * objects that may be students, student IDs, or other objects.
	 * This method will return an array of students, with null where no student
	 * could be loaded.
	 */
	
	private Object [] makeStudentList(Object [] studentList) {
		
		Object result [] = new Object [studentList.length];
		Object [] thisStudents = null, newStudents = null;
		Object student = null;
		int ndx = 0;
		
		DeluxeProgressMonitor dpm = new DeluxeProgressMonitor(
				GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
				"Retrieving student info",
				"",
				0,
				studentList.length - 1);
		
		dpm.setMillisToDecideToPopup(0);
		dpm.setMillisToPopup(0);
		
		// load each entry as a student
		
		for ( ; ndx < studentList.length; ndx++) {
			
			Object thisStudent = studentList [ndx];
			
			student = null;
			
			if (thisStudent instanceof Student) {
				student = thisStudent;
			}
			else if (thisStudent instanceof Integer) {
				try {
					Session session = mClient.getSession();
					student =
						(Student) session.getStudentManager().get(thisStudent, session.getIdentity());
				}
				catch (Exception e) {
					// students that can't be loaded stay null
				}
			}
			
			// Each result keeps its input position. A null marks an entry that was neither a
			// Student nor loadable from an Integer identity.
			result [ndx] = student;
			
			// update the progress every 13 students
			
			if ((ndx % 13) == 0) {
				
				dpm.setProgress(ndx);
				dpm.setNote("Student " + (ndx + 1) + " of " + (studentList.length));
			}
		}
		
		// always do the final update
		
		dpm.setProgress(ndx);
		
		return result;
	}
		
	/**
	 * Start the print job.
	 *
	 * @return whether the job started correctly
	 */
	
	private boolean startPrintJob() {
		
		mSysPrinter = new SystemPrinterWrapper(mClient);
		
		// Requires the Fargo and TemplateName options. Fargo is true only for the value true,
		// ignoring case.
		Boolean isFargo = new Boolean(mOptions.get("Fargo").toString());
				
		mSysPrinter.setFargo(isFargo.booleanValue());
		
		return mSysPrinter.startPrintJob(mOptions.get("TemplateName").toString());
	}	
	
	/**
	 * Begin the printing process.
	 *
	 * The main frame is hidden while the print job is started.
	 */
	
	public void begin() {
	    
	    System.out.println ("BEGIN");
		Thread thread = new Thread() {
			public void run() {
			    System.out.println ("Thread... run...");
			    GlobalProperties.getDefaultGlobalProperties().getMainFrame().setVisible(false);
				if (startPrintJob()) {
					keepGoing();
				}
				// Restored whether or not the print job started.
				GlobalProperties.getDefaultGlobalProperties().getMainFrame().setVisible(true);
				System.out.println ("Thread... done...");
			}
		};
		
		// run() executes on the calling thread, so begin returns only after the job is started and
		// keepGoing has returned. The printing itself continues on PrintingThread.
		thread.run();
	}
	
	
	/**
	 * Called when the print job is started correctly.  This method
	 * loads the template and prints it.
	 */
	
	public void keepGoing () {
		
		try {
		    
			System.out.println ("Grabbing template...");
			
			String templateName = mOptions.get ("TemplateName").toString();
	    	Boolean doubleSided = null;	
		    Template template = null;
			DeluxeProgressMonitor dpm = null;
		
			GlobalProperties.getDefaultGlobalProperties().setProperty("Session.GeneralManager", mClient.getSession().getGeneralManager());
			// Both values are published globally before any template is loaded.
			GlobalProperties.getDefaultGlobalProperties().setProperty("BarcodePrefix", mOptions.get("BarcodePrefix"));
			
			doubleSided = new Boolean(mOptions.get("DoubleSided").toString());

			// The back template named by BackSide is loaded first; if it fails to load, nothing
			// prints, not even the front. Only the front template gets the visibility options
			// below.
			if (doubleSided.booleanValue()) {
				
			    template = new Template ();
				boolean loaded = template.load(mOptions.get("BackSide").toString());
				if (!loaded) {
				    return;
				}
				mBacksidePagePrinter = new TemplatePagePrinter(mClient);
				mBacksidePagePrinter.setTemplate(template);
				mBacksidePagePrinter.setOptions(mOptions);
				mBacksidePagePrinter.setStudentList(mStudentList, getSortIndex());
			}
		
			// load the front template; load returns false
			// when it fails
			
			System.out.println ("loading template "+templateName);
		    template = new Template ();
			boolean loaded = template.load (templateName);
			if (!loaded) {
				System.out.println ("error");
			    return;
			}
			
			// set visibility of the template objects that have
			// a visibility option from the print options;
			// display-only objects are never printed
			
			LinkedList objectList = template.getObjects();
			
			for (int ndx = 0; ndx < objectList.size(); ndx++) {
				
				TemplateObject object = (TemplateObject) objectList.get(ndx);
						
				if (object.getVisibilityOption()) {
					
					// Keys follow each object's position in the template's object list, so
					// reordering objects changes which option applies.
					String optionKey = "object_" + ndx;
					Object booleanValue = mOptions.get(optionKey);
					
					if (booleanValue != null) {					
						object.setVisible(booleanValue.toString().equalsIgnoreCase("True"));
					}
				}
								
				// Checked after the option, so display-only objects stay hidden even when their
				// option says true.
				if (object.getDisplayOnly()) {
					object.setVisible(false);
				}
			}
			
			// get the page printer set up
						
			mFrontsidePagePrinter = new TemplatePagePrinter(mClient);
			mFrontsidePagePrinter.setTemplate(template);
			mFrontsidePagePrinter.setOptions(mOptions);
			mFrontsidePagePrinter.setStudentList(mStudentList, getSortIndex());
			
			// The maximum is students times front template objects; 20 students and 15 objects
			// give 300.
			dpm = new DeluxeProgressMonitor(
					GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
					"Printing",
					"",
					0,
					mStudentList.length * mFrontsidePagePrinter.getTemplate().getObjects().size());
			
			// give the focus back to the main frame and show the
			// progress monitor immediately
			GlobalProperties.getDefaultGlobalProperties().getMainFrame().requestFocus();
			dpm.setMillisToDecideToPopup(0);
			dpm.setMillisToPopup(0);
			
			dpm.show();
			// The back printer stays null for single-sided jobs, and PrintingThread then prints
			// one side per page.
			new PrintingThread(dpm, mFrontsidePagePrinter, mBacksidePagePrinter).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Show the print options dialog and start printing once it is
	 * closed with options selected.
	 */
	
	public void printTemplates() {
	    
		final PrintOptionsDialog printOptionsDialog;
		
		if (mQuery != null) {
			printOptionsDialog = new PrintOptionsDialog(mQuery, mStudentList);
		}
		else {
			printOptionsDialog = new PrintOptionsDialog(mClient, mStudentList);
		}
		
		printOptionsDialog.pack();
		
		// allow the user to pan between these two dialogs
		
		printOptionsDialog.setModal(false);		
		printOptionsDialog.addWindowListener (new WindowAdapter () {
			public void windowClosed (WindowEvent we) {
				// Removed first so a later close of the same dialog cannot start a second job.
				printOptionsDialog.removeWindowListener(this);
				mOptions = printOptionsDialog.getOptions ();
				
				// A null result leaves printing unstarted.
				if (mOptions == null) {
					return;
				}
				
				begin ();
			}
		});
		printOptionsDialog.setVisible(true);
	}
	
	/**
	 * Shortcut to sending a discipline report to the pages with out making user pick all options.
	 */
	
	public void printDisciplineReport (String iniFileName, Student student) {
	    
	    // If the INI file or its PrintSettings section cannot be read, this empty map remains and
	    // every default below applies.
	    mOptions= new HashMap ();
	    
	    try {
		    String iniPath = PLUtilities.ensureExtension (iniFileName, ".ini");
	        INIFile iniFile = new INIFile ();
	        iniFile.open (iniPath.toString());

		    mOptions = iniFile.getSection("PrintSettings").mKeys;
	    } catch (Exception e) { // we'll use these defaults instead...
	    }
	    
	    // Always overrides any TemplateName from the INI file; the template takes the INI file's
	    // base name.
	    mOptions.put("TemplateName", PLUtilities.ensureExtension (iniFileName, ".tem"));
	    
	    if (mOptions.get("BackSide") == null) {
	        mOptions.put("BackSide", "False");	        
	    }
	    
	    if (mOptions.get("DoubleSided") == null) {
	        mOptions.put("DoubleSided", "False");
	    }
	    
	    if (mOptions.get("SingularMode") == null) {
	        mOptions.put("SingularMode", "True");
	    }
	    
	    if (mOptions.get("TopMargin") == null) {
	        mOptions.put("TopMargin", "0.0");
	    }
	    
	    if (mOptions.get("LeftMargin") == null) {
	        mOptions.put("LeftMargin", "0.0");
	    }
	    
	    if (mOptions.get("VerticalSpacing") == null) {
	        mOptions.put("VerticalSpacing", "0.0");
	    }
		
	    if (mOptions.get("HorizontalSpacing") == null) {
	        mOptions.put("HorizontalSpacing", "0.0");	        
	    }
	    
	    if (mOptions.get("NumberRows") == null) {
	        mOptions.put("NumberRows", "1");
	    }
	    
	    if (mOptions.get("NumberColumns") == null) {
	        mOptions.put("NumberColumns", "1");
	    }
	    
	    if (mOptions.get("PagesLower") == null) {
	        mOptions.put("PagesLower", "1");
	    }
	    
	    if (mOptions.get("PagesUpper") == null) {
	        mOptions.put("PagesUpper", "1");
	    }
	    
	    if (mOptions.get("BarcodePrefix") == null) {
	        mOptions.put("BarcodePrefix", "");
	    }
	    
	    if (mOptions.get("Title") == null) {
	        mOptions.put("Title", "");
	    }
	    
	    if (mOptions.get("PageNumbers") == null) {
	        mOptions.put("PageNumbers", "False");
	    }
	    
	    if (mOptions.get("AllPages") == null) {
	        mOptions.put("AllPages", "True");
	    }	    	    	
	    
	    if (mOptions.get("Fargo") == null) {
	        mOptions.put("Fargo", "False");
	    }
	    
	    // put the list together
	    
	    mStudentList = new Object [1];
	    // The identity is stored rather than the Student, and the page printers resolve entries by
	    // identity when they print.
	    mStudentList [0] = student.getIdentity();
		System.out.println ("Beginning...");

	    begin ();
	}
	
	/**
	 * Get the sort index from the main frame.
	 */
	
	protected int getSortIndex() {
		
		JFrame frame = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
		
		if (frame instanceof Query) {
			return ((Query) frame).getSortIndex();
		}
		// The main frame must be a Query or an SISClient; anything else fails the cast.
		return ((SISClient) frame).getSortIndex();
	}
	
	/**
	 * Print the page in a new thread
	 */
	
	class PrintingThread extends Thread implements Printable{
			
		private DeluxeProgressMonitor mPM = null;
		private TemplatePagePrinter mFrontTPP	= null;
		private TemplatePagePrinter mBacksideTPP = null;
		private int pageUpper = 0;
		private int pageLower = 0;
		private int page;
		private boolean which = false;		
		
		/**
		 * init with pm and template page printers
		 * backside is optional
		 *
		 * @param pm progress monitor
		 * @param frontTPP front template pagePrinter
		 * @param backsideTPP back template page printer
		 */
		
		public PrintingThread(DeluxeProgressMonitor pm, TemplatePagePrinter frontTPP, TemplatePagePrinter backsideTPP) {
			mPM = pm;
			mFrontTPP = frontTPP;
			mBacksideTPP = backsideTPP;
		}
		
		/**
		 * run the print job
		 */
		
		public void run() {
			
			which = false;
		
			// Page bounds are one based and inclusive. AllPages replaces them with the whole run,
			// and pageUpper is clamped to the front printer's page count.
			pageLower = Integer.parseInt(mOptions.get("PagesLower").toString());
			pageUpper = Integer.parseInt(mOptions.get("PagesUpper").toString());
		
			if (new Boolean(mOptions.get("AllPages").toString()).booleanValue()) {
				pageLower = 1;
				pageUpper = mFrontTPP.getNumberPages();
			}
		
			if (pageLower < 0) {
				pageLower = 1;
			}
		
			if (pageUpper > mFrontTPP.getNumberPages()) {
				pageUpper = mFrontTPP.getNumberPages();
			}
		
			// page is zero based. For example, pages 2 to 4 start at 1 and stop when page reaches
			// 4.
			page = pageLower - 1;
		    mSysPrinter.print(this);
			mPM.close();
			
			Object taggedOption = (new Integer(2));
			
			// The user is offered to clear the tagged students only when PrintingOption holds the
			// Integer 2.
			if (GlobalProperties.getDefaultGlobalProperties().getProperty("PrintingOption").equals(taggedOption)) {
			    int i = JOptionPane.showConfirmDialog(mClient, "Clear the tagged students?", "Clear Tagged?", JOptionPane.YES_NO_OPTION);
			    if (i == JOptionPane.YES_OPTION) {
			        mClient.getTaggedStudents().clear();
			        // refresh the current student's display
			        mClient.refreshCurrentStudent();
			    }
			}
		}
		
		/**
		 * print method
		 */
		
		public int print(Graphics g, PageFormat pgFmt, int pgIdx)
		{
	        // If a back template has been defined, increment only every second page
	        
			page = pageLower - 1;
			
	        // page and which are recomputed from pgIdx on each call, because the printing system
	        // may call print more than once for the same index. With a back template, pgIdx 0 and
	        // 1 are the front and back of the first page, and 2 and 3 those of the next.
	        if (mBacksideTPP == null) {
	            page += pgIdx;
	            which = false;
	        }
	        else {
	            page += pgIdx / 2;
	            which = ((pgIdx % 2) != 0);
	        }
	        
		    Dimension pageSize = new Dimension();
		    pageSize.setSize(pgFmt.getImageableWidth(), pgFmt.getImageableHeight());
		    // Drawing is shifted to the imageable origin, and pageSize is the imageable size, so
		    // titles and page numbers land within the printable area.
		    g.translate((int) pgFmt.getImageableX(), (int) pgFmt.getImageableY());
		    
		    System.out.println ("Page: "+page+", pageNdx: "+pgIdx+", pageUpper: "+pageUpper);
		    
		    // pageUpper is one based, so a zero based page equal to it is past the last page.
		    if (page >= pageUpper) {
		    	return Printable.NO_SUCH_PAGE;
			}
		    
		    System.out.println ("Imageable: {"+pgFmt.getImageableX()+", "+pgFmt.getImageableY()+", "+
		    pgFmt.getImageableWidth()+", "+pgFmt.getImageableHeight());
		    
		    // Counts the pages in the range, so 2 to 4 gives 3.
		    mPM.setNote("Printing page " + (page+1) + " of " + (pageUpper - (pageLower - 1)));
		    System.out.println ("Printing page " + (page+1) + " of " + (pageUpper - (pageLower-1))+
		    		", which: "+which+", page: "+page+", back template: "+(mBacksideTPP != null));
            
		    System.out.println ("Page Dimension: "+pageSize.toString()+" imageable: "+pgFmt.getImageableWidth()+
		    		", "+pgFmt.getImageableHeight());
		    System.out.println ("Back template: "+(mBacksideTPP == null));
            
			if (which) {				
			    mBacksideTPP.print(g, page, pageSize, mPM);
			    // These updates are overwritten by the next call and only affect the spooling note
			    // below.
			    which = false;
			    page++;
			}
			else {													
			    mFrontTPP.print(g, page, pageSize, mPM);
	            
	            // the back side of this page prints next
	            
			    if (mBacksideTPP != null) {
			        which = true;
			    }
			    else {
			        page++;
			    }
			}
			
			mPM.setNote("Spooling page " + (page + 1) + " of " + (pageUpper - (pageLower - 1)) + ".");
			mPM.stepProgress();
			return Printable.PAGE_EXISTS;
		}		
	}
}
