package com.zalnoto.sis.client;

import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.tb.Template;
import com.zalnoto.sis.tb.TemplateObjectProperties;
import com.zalnoto.util.DeluxeProgressMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Frontend for sheets of paper.  One of these will be used
 * for a side of a double-sided card, or for both sides of a page.
 *
 */

public class TemplatePagePrinter implements PagePrinter {
	
	private static final Font mTitleBlockFont = new Font("Arial", Font.BOLD, 19);
	private static final Font mPageNumberFont = new Font(
													"Arial", 
													Font.PLAIN, 
													12);
	private SISClient mClient = null;
	private HashMap mOptions = null;

	private	Object [] mStudentList = null;
	/**
	 * Indexes into the student list; -1 means unset. The lower bound is the first index printed.
	 * The upper bound is inclusive and applies only when both bounds are set.
	 */
	private	int mUpperRange = -1;
	private	int mLowerRange = -1;

    
    /**
     * Set the range of students to print.  A -1 indicates no range set.
     */
    
    public void setRange(int upper, int lower) {
    	mUpperRange = upper;
    	mLowerRange = lower;
    }
	
    
	/* ===========
	 * Template
	 */
	
	private Template mTemplate = null;
	
	/**
	 * Get the template for this printer.
	 */
	
	public Template getTemplate() {
		return mTemplate;		
	}
	
	/**
	 * Set the page's template.
	 */
	
	public void setTemplate(Template template) {
		
		mTemplate = template;
		mTemplate.codabarCheck();
	}
	
	/**
	 * Set the printing options.
	 */
	
	public void setOptions(HashMap options) {
		
		mOptions = options;
		// readOptions builds the grid size that setStudentList and getNumberPages read, so options
		// must be set before the student list.
		readOptions();
	}
	
	/**
	 * Set the list of students to print.  This method is synchronous.
	 * It handles duplicating empty student spaces in a grid if necessary.
	 *
	 * @param students student list
	 * @param sortIndex index of the field whose changes start a new page
	 */
	
	public void setStudentList(Object [] students, int sortIndex) {
		
		// Needs setOptions first, since both the options map and mGridSize are read here. A
		// missing BreakPages counts as false.
		Object booleanValue = mOptions.get("BreakPages");
		
		if (booleanValue == null) {
			
			booleanValue = "false";
		}
		
		boolean breakPages = new Boolean(booleanValue.toString()).booleanValue();

		// With BreakPages, when the sort field value changes partway through a page, the page is
		// padded with placeholder entries so the next value starts a new page. Example: a 2 by 2
		// grid and values A, A, B give A, A, placeholder, placeholder, B.
		if (breakPages) {
			
			LinkedList newList = new LinkedList();
			String thisValue = "";
			int ndx = 0;
			int col = 0;
			int cardCols = mGridSize.height * mGridSize.width;
			Student student = null;
			// Neither a Student nor an Integer, so print leaves its cell blank but still advances
			// past it.
			Object dummyStudent = new Object();
			
			// With one cell per page every student already starts a page, so no padding is needed.
			if (cardCols == 1) {
				mStudentList = students;
				return;
			}
			
			while (ndx < students.length) {
				
				Object tempStudent = students [ndx];
				
				student = null;
				
				if (tempStudent instanceof Student) {
					student = ((Student) tempStudent);
				}
				else if (tempStudent instanceof Integer) {
					try {
						Session session = mClient.getSession();
						student =
							(Student) session.getStudentManager().get(tempStudent, session.getIdentity());
					}
					catch (Exception e) {
						// students that can't be loaded are skipped
					}
				}
				
				// Entries that are not Students and cannot be loaded from an Integer identity are
				// dropped here rather than kept as blanks, which shifts later entries forward.
				if (student == null) {
					ndx++;
					continue;
				}
				
				// if the col !=0
				// then we have some students populated on the current
				// incomplete row.. check if the current student co ord == prev student co ord
				// if it is, fall thru and add this student also..
				// if it isnt, add enought dummy students to complete this row
				// then refresh the current column and continue..
								
				if (col != 0) {
					if (!student.getFieldValue(sortIndex).equals(thisValue)) {
						
						while (col < cardCols) {
							newList.add(dummyStudent);							
							col++;
						}
					
						col = 0;
						// ndx is not advanced, so the same student is examined again at column 0
						// and becomes the first cell of the new page.
						continue;
					}
				}
				
				newList.add(student);
				thisValue = student.getFieldValue(sortIndex);
				ndx++;	
				
				col++;
				
				// col counts cells on the current page and wraps to 0 when the page is full.
				if (col == cardCols) {
					col = 0;
				}
			}
	
			mStudentList = newList.toArray();
		}
		else {
			mStudentList = students;
		}
    }
	
	
	
    /* ===============
     * Page parameters
     */

	private Dimension mMargins = null;
	private Dimension mSpacing = null;	
	private Dimension mPageSize = null;
	private Dimension mGridSize = null;
	
	
	/** Create a page printer */
	
	public TemplatePagePrinter(SISClient client) {
		mClient = client;
	}		
	
	/**
	 * Return whether this template prints in landscape mode
	 */
	
	public boolean isLandscape () {
	    return mTemplate.getLandscapeOrientation ();
	}
	
	/**
	 * Read the page parameters from the options.
	 */
	
	private boolean readOptions() {
		
		Object value = null;
		float topMargin = 0f, leftMargin = 0f;
		float horizontalSpacing = 0f, verticalSpacing = 0f;
		
		// Missing margin and spacing options default to 0. A value that does not parse throws
		// NumberFormatException. Each value is multiplied by getDPI() and truncated, so 0.25 at a
		// DPI of 150 gives 37.
		value = mOptions.get("TopMargin");
		if (value == null) {value = "0.0";}
	    topMargin = new Float(value.toString()) .floatValue() * TemplateObjectProperties.getDPI();
		
	    value = mOptions.get("LeftMargin");
	    if (value == null) {value = "0.0";}
	    leftMargin = new Float(value.toString()).floatValue() * TemplateObjectProperties.getDPI();
		
		value = mOptions.get("HorizontalSpacing");
		if (value == null) {value = "0.0";}
		horizontalSpacing = new Float(value.toString()) .floatValue() * TemplateObjectProperties.getDPI();		
		
		value = mOptions.get("VerticalSpacing" );
		if (value == null) {value = "0.0";}
		verticalSpacing = new Float(value.toString()).floatValue() * TemplateObjectProperties.getDPI();
		
		mMargins = new Dimension ( (int) leftMargin,  (int) topMargin );
		mSpacing = new Dimension ( (int) horizontalSpacing, (int) verticalSpacing );
		
		mGridSize = new Dimension();
		
		// The grid defaults to one row and one column.
		value = mOptions.get("NumberRows");
		if (value == null) {value = "1";}
		mGridSize.height = Integer.parseInt (value.toString());
		
		value = mOptions.get("NumberColumns");
		if (value == null) {value = "1";}
		mGridSize.width = Integer.parseInt (value.toString());
		
		return true;
	}
		
	
	/**
	 * Draw the title text.
	 */
	
	private void drawTitle(Graphics graphics) {
		
		// draw top title block
		
		FontMetrics metrics;
		// Requires a Title option; an empty title draws nothing. mPageSize must already be set by
		// print.
		String title = mOptions.get("Title").toString();
		int xStart = 0;
		int yStart = 0;
		
		if ( !title.equals("")) {
			
			graphics.setFont(mTitleBlockFont);
			
			// the gap between the printable region's top border and the title text
			int offset =((int)(.2f * TemplateObjectProperties.getDPI()));
			
			metrics = graphics.getFontMetrics(mTitleBlockFont);
			if (metrics == null) {
				return;
			}
			
			// Centred across the page width. yStart is a baseline, so adding the ascent puts the
			// top of the text the offset below the top edge.
			xStart = ((mPageSize.width - metrics.stringWidth(title)) / 2);
			yStart = metrics.getAscent() + offset;
			graphics.setColor(Color.black);
			graphics.drawString(title, xStart, yStart);
		}
	}
	
	
	/**
	 * Draw the page number(s).
	 */
	
	private void drawPageNumber(Graphics graphics, int page) {
		
	    FontMetrics metrics;
	    
	    // Requires a PageNumbers option; only the value true, ignoring case, prints the number.
	    Boolean doPageNumbers = new Boolean(mOptions.get("PageNumbers").toString());
	    
	    if (!doPageNumbers.booleanValue()) {
	    	return;
	    }
	    
	    int xStart = 0;
	    int yStart = 0;
	    
	    graphics.setFont(mPageNumberFont);
	    graphics.setColor(Color.black); 
	    
	    // Shown one based, with the baseline inset 0.5 times getDPI() from the right and bottom of
	    // the page size.
	    String str = (new Integer(page+1)).toString();
	    float offset = 0.5f * TemplateObjectProperties.getDPI();
	    
	    try {
	    	metrics = graphics.getFontMetrics();
	    
	    	if (metrics != null) {	      
	    		xStart = mPageSize.width - metrics.stringWidth(str) - (int)offset;
	    		yStart = mPageSize.height - (int)offset;
	    		graphics.drawString(str, xStart, yStart);
	    	} else {
	    		System.out.println("metrics was null in page number");
	    	}
	    	
	    } catch (NullPointerException e) {
	    	System.out.println("pagenumber npe'd");
	    	e.printStackTrace();
	    }
	}
	
	
	/**
	 * Print a page - no progress monitor.
	 */
	
	public void print(Graphics g, int pageNdx, Dimension pageSize) {
		print(g, pageNdx, pageSize, null);
	}

	
	/**
	 * Print a page.
	 *
	 * @param g printer graphics
	 * @param pageNdx page index, zero based
	 * @param pageSize page size
	 */
	
	public void print (Graphics g, int pageNdx, Dimension pageSize, DeluxeProgressMonitor progressMonitor) {
		
    	Dimension CellSize = null, PrinterCell = null;
	    Dimension Position = null;
	    int studentNdx = 0;    
	    int page = 0;
		boolean hasMoreStudents = true;
	    
		// Stored before drawing because drawTitle and drawPageNumber position text against it.
		mPageSize = pageSize;

		// get the user		
		mClient.getSession().getIdentity();

		// get the studentmanager
        
		mClient.getSession().getStudentManager();        

        // Initialize student index

        if (mLowerRange >= 0) {
            studentNdx = mLowerRange;
        }

		// Create a rectangle that represents the template printable area
        
		PrinterCell = new Dimension(mTemplate.getSize());
		
		
		// Obtain the printable area's size including spacing

		CellSize = new Dimension(PrinterCell);
		// Cells are stepped by template size plus spacing. For example, with a left margin of 30,
		// a template 200 wide and spacing 10, columns start at 30, 240 and 450.
		CellSize.width += mSpacing.width;
		CellSize.height += mSpacing.height;

		Position = new Dimension ();
					
		// Pages before pageNdx are walked without drawing, so studentNdx moves past every cell
		// they hold and reaches the first entry of the requested page. A pageNdx past the end of
		// the list draws nothing, because the loop ends when the students run out.
		while (hasMoreStudents) {
		    
		    if (pageNdx == page) {
		        
		        // Print the page title and page number


				drawTitle(g);		        
		        drawPageNumber(g, pageNdx);
		    }
		    

		    // Reset the vertical printing position
		    
		    Position.height = mMargins.height;

			for (int row = 0; row < mGridSize.height; row++) {

				// Reset the horizontal printing position

				Position.width  = mMargins.width;
    
				for (int col = 0; col < mGridSize.width; col++) {


					if (!hasMoreStudents) {
					    
					    // When no more students are to be printed, skip the remaining cells

						continue;
					}
					
					try {							
					    System.out.println("Prining page: "+pageNdx+", studentNdx: "+studentNdx);
					    
					    if (pageNdx == page) {
					        
					        // Print the current student
					        
							Object student	= mStudentList[studentNdx];
							Object studentID = null;
							
							if (student instanceof Student) {
								studentID = ((Student) student).getIdentity();		
							}
							else if (student instanceof Integer) {
								studentID = student;
							}
							
							if (studentID != null) {
								
								Session session = mClient.getSession();
															
								// Every entry is fetched again by identity before printing,
								// including entries that are already Student instances.
								student = session.getStudentManager().get(studentID, session.getIdentity());
								
							    mTemplate.print(g, Position, (Student) student, progressMonitor);
							}
					    }
    				}
    				catch (DoesNotExistException e) {
    					e.printStackTrace();
    				}
    				catch (java.rmi.RemoteException e) {
    				    e.printStackTrace();
    				}
					    
					    // Increase the student index, also past a student that could not be loaded (its cell stays blank)
					    
						studentNdx++;
    

                        // Continue while there are students to print,
                        // and the current student is below the upper limit
                        // if one is set.
    
    					hasMoreStudents = (studentNdx < mStudentList.length);

                        if ((mUpperRange >= 0) && (mLowerRange >= 0)) {
                            hasMoreStudents = hasMoreStudents && (studentNdx <= mUpperRange);
                        }

                        // Adjust the horizontal printing position
                        
    					Position.width += CellSize.width;

				}

				Position.height += CellSize.height;
			}
			
	        // Finish if we've printed the page
	        
	        if (page == pageNdx) {
			    return;
			}
	        
		    // Continue to next page

		    page++;
		}

                
	}
	
	
	/**
	 * Return the number of pages needed for the student list.
	 *
	 * @return number of pages
	 */
		
	public int getNumberPages() {
		
		// Zero until both setOptions and setStudentList have run.
		if (mStudentList == null || mGridSize == null) {
			return 0;
		}
		
		boolean value = false;
		
		// Only a value equal to the String "true" turns on SingularMode, which counts one page per
		// entry. Otherwise each page holds rows times columns cells, so 10 entries on a 2 by 3
		// grid need ceil(10 / 6) = 2 pages.
		if (mOptions.get("SingularMode") != null) {
			value = mOptions.get("SingularMode").equals("true");
		}
		
		int factor = value ? 1 : mGridSize.width * mGridSize.height;						
		
		return (int) Math.ceil((float) mStudentList.length / (float) factor);
	}
}
