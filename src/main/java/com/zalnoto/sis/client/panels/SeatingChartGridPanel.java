/*
 * Shows an 8-by-8 pool of seat cells, of which only the top-left part given by mGridSize is
 * visible. Each cell is a photo label above a name label, and the user fills seats by clicking. A
 * click puts the student selected in the chart's east panel into the cell, or empties it on
 * shift-click. updateCell then writes the name and either rescales the cell's cached photo or
 * starts a loader thread to fetch it. Layouts are saved to and loaded from binary files, and print
 * draws the same grid on a page while a progress monitor runs.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Manager;
import com.zalnoto.sis.client.SeatingChart;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class SeatingChartGridPanel extends GBPanel
{
    private SeatingChart mSeatingChart = null;
    
    // size of seating chart
    private Dimension mGridSize = new Dimension(4, 4);
    /**
     * Width is the number of columns and height the number of rows; both are expected in 1..8,
     * since cells come from the 8x8 mCells pool and the name font is chosen by height - 1.
     */
    public Dimension getGridSize() { return mGridSize; }
    /**
     * Takes height before width, the reverse of the Dimension constructor, so LoadThread calls it
     * as setGridSize(h, w).
     */
    public void setGridSize(int height, int width) { mGridSize = new Dimension(width, height); }

    // array of all possible cells.  only mGridSize portion of it should be updated
    // and of course visible
    public static int sNAME_FONT_SIZES[] = { 10, 10, 10, 9, 9, 8, 8, 7 };
    /**
     * One name font per possible row count, indexed by grid height minus one, so taller grids get
     * smaller text: 1 to 3 rows use 10 pt, 8 rows use 7 pt.
     */
    public static Font sNAME_FONTS[] =
    {
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[0]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[1]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[2]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[3]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[4]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[5]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[6]),
        new Font("Arial", Font.PLAIN, sNAME_FONT_SIZES[7]),
    };
    /**
     * Every cell is created once in makeLayout and kept. Changing the grid size only shows or
     * hides cells, so a student assigned to a cell outside the visible area stays in that cell.
     */
    private final SCCell mCells[][] = new SCCell[8][8];
    public SCCell getCell(int row, int column) { return mCells[row][column]; }
    
    // thread for updating cells in background
    private UpdateCellsSequentialThread mUpdateCellsSeqThread = null;
    

    /**
     * Updates the visible cells in row-major order and passes true, so each photo load is joined
     * before the next one starts; the grid size is read again on every pass of the loops.
     */
    class UpdateCellsSequentialThread extends Thread
    {
        public void run()
        {
            for(int row = 0 ; row < mGridSize.height ; row += 1)
                for(int col = 0 ; col < mGridSize.width ; col += 1)
                {
                    SCCell cell = getCell(row, col);
                    updateCell(cell, true);
                }
        }
    }
    
    
    public SeatingChartGridPanel(SeatingChart sc)
    {
        mSeatingChart = sc;
        structure();
    }
    
    
    protected void doInit()
    {
    }
    
    /**
     * Each grid row becomes two GridBag rows. The eight picture labels come first, anchored to the
     * bottom of their slots without stretching, then the eight name labels, anchored to the top
     * and filling their slots, so each photo sits directly above its name.
     */
    protected void makeLayout()
    {
        // No insets, so the cells sit with no padding between them.
        setInsets(new Insets(0, 0, 0, 0));
        
        for(int row = 0 ; row < 8 ; row += 1)
        {
            setAnchor(GridBagConstraints.SOUTH);
            setWeight(100, 100);
            setFill(GridBagConstraints.NONE);
            
            // precreate components for cells and lay them into slots
            // in grid bag layout
            for(int col = 0 ; col < 8 ; col += 1)
            {
                SCCell cell = new SCCell();
                mCells[row][col] = cell;
                
                cell.mPic = new JLabel();
                cell.mPic.setBorder(new LineBorder(Color.black));
                cell.mPic.addMouseListener(new CellClickHandler(cell));
                // Labels start hidden; refreshCellVisibility shows only those inside the grid
                // size.
                cell.mPic.setVisible(false);
                cell.mPic.setVerticalAlignment(SwingConstants.TOP);
                cell.mPic.setHorizontalAlignment(SwingConstants.LEFT);
                
                cell.mName = new CenteredNameLabel();
                cell.mName.setVisible(false);
                
                // addLast at column 7 ends the GridBag row, so the name labels added below start a
                // new row.
                if(col == 7) addLast(cell.mPic);
                else addNext(cell.mPic);
            }
            
            setAnchor(GridBagConstraints.NORTH);
            setWeight(100, 100);
            setFill(GridBagConstraints.BOTH);
            
            for(int col = 0 ; col < 8 ; col += 1)
            {
                if(col == 7) addLast(mCells[row][col].mName);
                else addNext(mCells[row][col].mName);
            }
        }
    }
    
    
    /**
     * Handles a press on a cell's picture label. isEnabled here is the grid panel's own, since
     * MouseAdapter has none, so disabling the panel makes every cell ignore clicks.
     */
    class CellClickHandler extends MouseAdapter
    {
        private SCCell mCell = null;
        
        public CellClickHandler(SCCell cell)
        {
            mCell = cell;
        }
        
        public void mousePressed(MouseEvent e)
        {
            if(!isEnabled()) return;
            
            // The cached photo is dropped first, so updateCell loads the newly assigned student's
            // photo instead of showing the old one.
            mCell.mPhoto = null;
            
            // With shift held the seat is emptied and the list selection is left where it is.
            if((e.getModifiers() & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK)
            {
                // set nothing
                mCell.mStudent = null;
                
                mCell.mName.setText("");
                mCell.mPic.setIcon(null);
            }
            else
            {
                // set whatevers in list
                mCell.mStudent = mSeatingChart.getSeatingChartEastPanel().getSelectedStudent();
                
                // update cell
                updateCell(mCell, false);
                
                // tell list to advance selection
                mSeatingChart.getSeatingChartEastPanel().selectNext();
            }
        }
    }
    
    
    protected void createListeners()
    {
    }
    
    
    // refresh all cells based on new gridsize
    public void refreshCellVisibility(boolean resize)
    {
        // With resize false the cells are resized, cleared and shown or hidden; with resize true
        // this block is skipped and only the background refill below runs.
        if(!resize)
        {
            Dimension d = getSize();
            // The panel is hidden while the cells change, then shown and revalidated so the layout
            // picks up the new preferred sizes.
            setVisible(false);
            
            // x and y are the space per cell; the photo box is fitted into it at a 0.74
            // width-to-height ratio and then scaled to 60%. Example: an 800x600 panel with a 4x4
            // grid gives x=200 and y=150; 150*0.74=111 is not above 200, so max_x=111, the photo
            // box is 66x90 and the name box is 200x60 (150 minus 90).
            float x = (float)d.width / (float)mGridSize.width;
            float y = (float)d.height / (float)mGridSize.height;
            float max_x = x, max_y = y;
            
            if(max_y * 0.74f > max_x) max_y = max_x / 0.74f;
            else max_x = max_y * 0.74f;
            
            Dimension jlabel_d = new Dimension((int)(max_x * 0.6f), (int)(max_y * 0.6f));
            Dimension jtextarea_d = new Dimension((int)x, (int)(y - max_y * 0.6f));
            
            for(int row = 0 ; row < 8 ; row += 1)
            {
                for(int col = 0 ; col < 8 ; col += 1)
                {
                    SCCell cell = mCells[row][col];
                    boolean cell_visible = ((col < mGridSize.width) && (row < mGridSize.height));
                    
                    if(cell_visible)
                    {
                        cell.mPic.setPreferredSize(jlabel_d);
                        cell.mName.setPreferredSize(jtextarea_d);
                        // The font index is height - 1, so the height must be 1..8 to stay inside
                        // sNAME_FONTS.
                        cell.mName.setFont(sNAME_FONTS[mGridSize.height - 1]);
                    }
                    
                    // All 64 cells are cleared, hidden ones too; the refill thread restores
                    // content only for visible cells.
                    cell.mPic.setIcon(null); // remove old pictures
                    cell.mName.setText("");
                    
                    cell.mPic.setVisible(cell_visible);
                    cell.mName.setVisible(cell_visible);
                }
            }
            
            setVisible(true);
            revalidate();
        }
        
        // Interrupting the previous refill thread wakes it from any join it is waiting on in
        // updateCell before the new thread starts.
        if(mUpdateCellsSeqThread != null) mUpdateCellsSeqThread.interrupt();
        
        // refresh cells sequentially in background
        mUpdateCellsSeqThread = new UpdateCellsSequentialThread();
        mUpdateCellsSeqThread.start();
    }
    
    
    // refresh one cell based on new student/photo.  make sure values are correct before calling
    public void updateCell(final SCCell cell, boolean wait_for_thread)
    {
        // An empty seat clears both labels; otherwise the name is shown as "Last, First" and the
        // photo depends on the east panel's photos-visible switch.
        if(cell.mStudent == null)
        {
            cell.mName.setText("");
            cell.mPic.setIcon(null);
        }
        else
        {
            cell.mName.setText(cell.mStudent.getLast() + ", " + cell.mStudent.getFirst());
            
            boolean visible = mSeatingChart.getSeatingChartEastPanel().getPhotosVisible();
            
            if(!visible) 
            {
                cell.mPic.setIcon(null);
                return;
            }
            
            // With no cached photo, a loader thread fetches it and sets the icon itself. With
            // wait_for_thread true the caller blocks until the load ends, which keeps the refill
            // thread to one load at a time; an interrupt during that wait is swallowed while the
            // load goes on.
            if(cell.mPhoto == null)
            {
                try
                {
                    Thread t = new LoadSingleImageThread(cell);
                    t.start();
                    if(wait_for_thread) t.join();
                }
                catch(InterruptedException e) { }
            }
            else
            {
                // A cached photo is rescaled on the event thread to fit inside the picture label's
                // preferred size, keeping its aspect ratio.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // scale photo from original size to reduced size
                        Dimension bound_d = cell.mPic.getPreferredSize();
                        int w, h;
                        int actual_w = cell.mPhoto.getWidth(null);
                        int actual_h = cell.mPhoto.getHeight(null);
                        
                        // Tests whether scaling to the box height would make the photo too wide.
                        // Example: box 66x90 and photo 300x400 give 90/400*300 = 67.5 > 66, so the
                        // width is fixed at 66 and the height becomes 400*66/300 = 88.
                        if((bound_d.height / (float)actual_h * actual_w) > bound_d.width)
                        {
                            w = bound_d.width;
                            h = (int)(actual_h * (((float)bound_d.width / (float)actual_w)));
                        }
                        else
                        {
                            w = (int)(actual_w * (((float)bound_d.height / (float)actual_h)));
                            h = bound_d.height;
                        }
                        
                        cell.mPic.setIcon(new ImageIcon(cell.mPhoto.getScaledInstance(w, h, Image.SCALE_SMOOTH)));
                    }
                });
            }
        }
    }
    
    /**
     * Fetches one student's photo from the URL that the server's general manager returns for it.
     * The cell's picture size is read in the constructor, so the cell must already be sized.
     */
    class LoadSingleImageThread extends LoadImageThread
    {
        private SCCell mCell = null;
        
        public LoadSingleImageThread(SCCell cell)
        {
            super();
            
            mConstrain = true;
            
            // On a RemoteException the trace is printed and mLocation is not assigned here.
            try { mLocation = mSeatingChart.getQuery().getClient().getSession().getGeneralManager().getPhotoURL(cell.mStudent.getPhoto()); }
            catch(RemoteException e) { e.printStackTrace(); }
            
            mTrackingComp = mSeatingChart;
            mScaledSize = cell.mPic.getPreferredSize();
            mCell = cell;
        }
        
        
        /**
         * The original image is kept in mPhoto so later updateCell calls and printing can reuse it
         * without another load; the icon is set on the event thread.
         */
        protected void completed()
        {
            mCell.mPhoto = getOriginalImage();
            
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    mCell.mPic.setIcon(new ImageIcon(getImage()));
                }
            });
        }
    }
    
    
    // open layout
    public void openFromFile(final String filename)
    {
        // show progress...
        final DeluxeProgressMonitor pm = new DeluxeProgressMonitor(mSeatingChart, "Opening " + filename, "Progress...", 0, 100);
        // Zero delays make the monitor pop up at once; its maximum of 100 is replaced by the cell
        // count once the file header is read.
        pm.setMillisToDecideToPopup(0);
        pm.setMillisToPopup(0);
        final Runnable doshow = new Runnable()
        {
            public void run() { pm.show(); }
        };
        
        // start thread
        (new Thread()
        {
            public void run()
            {
                try
                {
                    // The helper thread shows the monitor on the event thread and waits for that,
                    // so the monitor is up before LoadThread starts reading.
                    SwingUtilities.invokeAndWait(doshow);
                    new LoadThread(mSeatingChart, filename, pm).start();
                }
                catch(Exception e) { e.printStackTrace(); }
            }
        }).start();
    }
    
    
    /**
     * Reads a saved layout: int width, int height, a UTF description, then one int per cell in
     * row-major order, which is -1 for an empty seat and otherwise a student identity.
     */
    private class LoadThread extends Thread
    {
        private SeatingChart mSeatingChart = null;
        private String mFile = null;
        private DeluxeProgressMonitor mPM = null;
        
        public LoadThread(SeatingChart sc, String filename, DeluxeProgressMonitor pm)
        {
            mSeatingChart = sc;
            mFile = filename;
            mPM = pm;
        }
        
        public void run()
        {
            Object ident = mSeatingChart.getQuery().getClient().getSession().getIdentity();
            Manager student_manager = mSeatingChart.getQuery().getClient().getSession().getStudentManager();
            // Starts from the query's tagged students, and each student fetched from the server is
            // appended, so an identity that appears twice costs only one remote lookup.
            LinkedList students = new LinkedList(mSeatingChart.getQuery().getTaggedStudents());
            
            try
            {
                // The path is relative to a seatingcharts directory under the working directory.
                // An IOException stops reading, leaving the remaining cells as they were, and the
                // refresh below still runs.
                FileInputStream fis = new FileInputStream(new File("seatingcharts", mFile));
                BufferedInputStream bis = new BufferedInputStream(fis);
                DataInputStream is = new DataInputStream(bis);
                
                // width
                int w = is.readInt();
                
                // height
                int h = is.readInt();
                
                mPM.setMaximum(w * h);
                
                // description
                mSeatingChart.setDescription(is.readUTF());
                
                // set grid size
                setGridSize(h, w);
                
                for(int y = 0 ; y < h ; y += 1)
                {
                    for(int x = 0 ; x < w ; x += 1)
                    {
                        // read each row/col
                        int ident_i = is.readInt();
                        Student s = null;
                        
                        if(ident_i == -1) s = null;
                        else
                        {
                            try
                            {
                                Integer ident_q = new Integer(ident_i);
                                
                                // see if in students list already
                                Iterator iter = students.listIterator();
                                while(iter.hasNext())
                                {
                                    Student student = (Student)iter.next();
                                    
                                    if(student.getIdentity().equals(ident_q))
                                    {
                                        s = student;
                                        break;
                                    }
                                }
                                
                                // Not among the known students, so it is fetched from the student
                                // manager with the session identity; any failure leaves s null and
                                // the seat loads empty.
                                if(s == null)
                                {
                                    s = (Student)student_manager.get(ident_q, ident);
                                    students.add(s);
                                }
                            }
                            catch(RemoteException e) { e.printStackTrace(); }
                            catch(DoesNotExistException e) { System.out.println("Student does not exist"); }
                            catch(Exception e) { }
                        }
                        
                        // Cells are written from this background thread; mPhoto is cleared so the
                        // refresh fetches the loaded student's photo.
                        SeatingChartGridPanel.this.getCell(y, x).mStudent = s;
                        SeatingChartGridPanel.this.getCell(y, x).mPhoto = null;
                        
                        mPM.stepProgress();
                    }
                }
                
                fis.close();
            }
            catch(IOException ie) { ie.printStackTrace(); }
            
            // Once reading ends, the chart's refresh runs on the event thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() { mSeatingChart.refresh(); }
            });
        }
    }
    
    
    // save layout
    public void saveToFile(String filename)
    {
        // Writes the format LoadThread reads. Example: a grid 3 wide and 2 high writes 3, then 2,
        // then the description as a 2-byte length plus its modified UTF-8 bytes, then six ints
        // with row 0 first.
        try
        {
            // creating a stream to our file
            FileOutputStream fos = new FileOutputStream(new File("seatingcharts", filename));
            DataOutputStream os = new DataOutputStream(new BufferedOutputStream(fos));
            
            // write grid size
            os.writeInt(mGridSize.width);
            os.writeInt(mGridSize.height);
            
            // write description
            String desc = mSeatingChart.getDescription();
            os.writeUTF(desc);
            
            for(int y = 0 ; y < mGridSize.height ; y += 1)
            {
                for(int x = 0 ; x < mGridSize.width ; x += 1)
                {
                    Student s = getCell(y, x).mStudent;
                    // Student identities must be Integers for this cast.
                    if(s != null) os.writeInt(((Integer)s.getIdentity()).intValue());
                    else os.writeInt(-1);
                }
            }
            
            // The flush is what writes the buffered bytes, because only the FileOutputStream is
            // closed and closing it does not empty the BufferedOutputStream wrapped around it.
            os.flush();
            fos.close();
        }
        catch(IOException ie) { ie.printStackTrace(); }
    }
    
    
    // print image of current layout
    public void print()
    {
        // show progress...
        final DeluxeProgressMonitor pm =
            new DeluxeProgressMonitor(mSeatingChart, "Printing Seating Chart", "Progress...", 0, mGridSize.height * mGridSize.width);
        // Same pattern as openFromFile: the monitor, sized to one step per visible cell, is shown
        // on the event thread before PrintingThread starts.
        pm.setMillisToDecideToPopup(0);
        pm.setMillisToPopup(0);
        final Runnable doshow = new Runnable()
        {
            public void run() { pm.show(); }
        };
        
        // start thread
        (new Thread()
        {
            public void run()
            {
                try
                {
                    SwingUtilities.invokeAndWait(doshow);
                    new PrintingThread(pm).start();
                }
                catch(Exception e) { e.printStackTrace(); }
            }
        }).start();
    }
    
    
    class PrintingThread extends Thread
    {
        private DeluxeProgressMonitor mPM = null;
        
        public PrintingThread(DeluxeProgressMonitor pm)
        {
            mPM = pm;
        }
        
        public void run()
        {
            try
            {
                System.out.println("Showing PJ dialog...");
                // Shows the platform print dialog; a null job means the dialog was cancelled, so
                // the monitor is closed and nothing prints.
                PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(mSeatingChart, "sis", new Properties());
                if(pj == null) { mPM.close(); return; }
                System.out.println("Getting PJ graphics...");
                Graphics g = pj.getGraphics();
                System.out.println("Setting up...");
                Dimension page_d = pj.getPageDimension();
                float dpi = pj.getPageResolution();
                g.setFont(new Font("Arial", Font.PLAIN, 14));
                // The title baseline sits its ascent plus 0.3 inch below the top edge, and page_y,
                // just below the title's descent, is where the grid starts.
                int text_y = g.getFontMetrics().getAscent() + (int)(0.3f * dpi);
                int page_y = text_y + g.getFontMetrics().getDescent();
                drawCenteredString(g, mSeatingChart.getDescription(), 0, page_d.width, text_y);
                g.setFont(sNAME_FONTS[mGridSize.height - 1]);
                int font_h = g.getFontMetrics().getAscent() + g.getFontMetrics().getDescent();
                
                // Same cell sizing as refreshCellVisibility, but over the page area below the
                // title.
                float x = (float)page_d.width / (float)mGridSize.width;
                float y = (float)(page_d.height - page_y) / (float)mGridSize.height;
                float max_x = x, max_y = y;
                if(max_y * 0.74f > max_x) max_y = max_x / 0.74f;
                else max_x = max_y * 0.74f;
                Dimension jlabel_d = new Dimension((int)(max_x * 0.6f), (int)(max_y * 0.6f));
                Dimension jtextarea_d = new Dimension((int)x, (int)(y - max_y * 0.6f));
                
                for(int row = 0 ; row < mGridSize.height ; row += 1)
                {
                    for(int col = 0 ; col < mGridSize.width ; col += 1)
                    {
                        // In each cell the photo box is centred horizontally at the top, and the
                        // name area starts under it at the cell's left edge, spanning the full
                        // cell width.
                        int name_y = (int)(y * row) + jlabel_d.height + page_y;
                        int name_x = (int)(x * col);
                        int pic_y = (int)(y * row) + page_y;
                        int pic_x = (int)(x * col) + (((int)x / 2) - (jlabel_d.width / 2));
                        
                        // print data
                        SCCell cell = getCell(row, col);
                        
                        // The name prints as two centred lines, "Last, " and then the first name,
                        // one and two font heights below the top of the name area.
                        if(cell.mStudent != null)
                        {
                            drawCenteredString(g,
                                               cell.mStudent.getLast() + ", ",
                                               name_x,
                                               jtextarea_d.width,
                                               name_y + font_h);
                            drawCenteredString(g,
                                               cell.mStudent.getFirst(),
                                               name_x,
                                               jtextarea_d.width,
                                               name_y + (font_h * 2));
                        }
                        
                        // Only photos already cached by the screen view are printed. The
                        // MediaTracker wait makes sure the image is fully loaded, and it is then
                        // stretched to the photo box without keeping its aspect ratio.
                        if(cell.mPhoto != null)
                        {
                            try
                            {
                                MediaTracker tracker = new MediaTracker(mSeatingChart);
                                tracker.addImage(cell.mPhoto, 0);
                                tracker.waitForAll();
                            }
                            catch(InterruptedException e) { e.printStackTrace(); }
                            g.drawImage(cell.mPhoto, pic_x, pic_y, jlabel_d.width, jlabel_d.height, null);
                        }
                        
                        mPM.stepProgress();
                    }
                }
                
                // Disposing the graphics sends the page, and end() finishes the job.
                g.dispose();
                pj.end();
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        
        /**
         * Centres s within the span from x to x + w. Example: w=200 and a string 80 wide give
         * x_pos=60, so the text starts 60 past x.
         */
        public void drawCenteredString(Graphics g, String s, int x, int w, int y)
        {   
            int x_pos = (w / 2) - (g.getFontMetrics().stringWidth(s) / 2);
            g.drawString(s, x + x_pos, y);
        }
    }
}
