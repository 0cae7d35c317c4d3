/*
 * Side panel of the query results window. It shows the photo of the student passed to populateThis
 * and offers print, seating chart, listing, export, display-format and close actions. The photo
 * loads on a separate LoadImageThread, and a new request interrupts a load that is still running.
 * The print, listing and export actions work on the query's tagged students and refuse to start
 * when none are tagged. setEnabledState combines an editable flag with the user's permissions from
 * the query's client session, and it is applied once at the end of layout.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.Query;
import com.zalnoto.sis.client.SeatingChart;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.sis.client.TemplatePrinter;
import com.zalnoto.sis.client.dialogs.StudentListingsDialog;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * East Panel that appears in the Query window. Picture label and buttons. Buttons include Templates,
 * Seating Chart, Student Listings, and Export Tagged...
 */
public class QueryEastPanel extends GBPanel implements StudentPopulatable
{
    /**
     * Photo box size in pixels, used both as the label's preferred size and as the size passed to
     * LoadImageThread.
     */
    private static final int cImageWidth = 127;
    private static final int cImageHeight = 172;
    private JLabel mPic = null;
	private JButton mTemplates = null;
	private JButton mSeatingChart = null;
	private JButton mStudentListings = null;
	private JButton mExportTagged = null;
	private JButton mDisplayFormat = null;
    private LoadImageThread mPictureThread = null;
	private JButton mClose = null;

	/**
	 * The owning query window supplies the tagged students, the client session and permissions,
	 * and serves as the parent of every dialog. It is set before structure() runs.
	 */
	private Query mQuery = null;

    public QueryEastPanel( Query query )
	{
		mQuery = query;
        structure();
    }
    protected void doInit()
    {
        mPic = new JLabel();
		mPic.setHorizontalAlignment(SwingConstants.LEFT);
		mPic.setVerticalAlignment(SwingConstants.TOP);

		mTemplates = new JButton("Print");
		mSeatingChart = new JButton("Seating Chart");
		mStudentListings = new JButton("Student Listings");
		mExportTagged = new JButton("Export Tagged");

		mDisplayFormat = new JButton("Image Display");
		mClose = new JButton("Close");
		// The action command holds this toggle's state: "image" means the next click switches the
		// query to image display.
		mDisplayFormat.setActionCommand("image");
	}

	private Image mRenderImage = null;

    protected void makeLayout()
    {
        setFill(GridBagConstraints.NONE);
        setAnchor(GridBagConstraints.NORTHWEST);
		setInsets(new Insets(3,3,3,3));
        setWeight(100,0);
        addLast(this.mPic);
		this.mPic.setPreferredSize(new Dimension(cImageWidth, cImageHeight));
        setFill(GridBagConstraints.HORIZONTAL);
		addLast(this.mTemplates);
		addLast(this.mSeatingChart);
		addLast(this.mStudentListings);
		addLast(this.mExportTagged);
		addLast(this.mDisplayFormat);
		addLast(this.mClose);
		// Applies the permission-based enabled state once the buttons exist; mQuery was already
		// assigned by the constructor.
		setEnabledState(true);
    }
    protected void createListeners()
    {
		mDisplayFormat.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each branch flips the command and the label together, so the button always names
				// the format the next click selects. For example, starting from "image", one click
				// calls setDisplayFormatImages and relabels the button to Text Display.
				if (e.getActionCommand().equals("text"))
				{
					mQuery.setDisplayFormatText();
					mDisplayFormat.setActionCommand("image");
					mDisplayFormat.setText("Image Display");
				}
				else if (e.getActionCommand().equals("image"))
				{
					mQuery.setDisplayFormatImages();
					mDisplayFormat.setActionCommand("text");
					mDisplayFormat.setText("Text Display");
				}
			}
		});
		mSeatingChart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The query window stays hidden while the chart is open and is shown again when
				// the chart window is closed.
				mQuery.setVisible(false);
				SeatingChart seatingChart = new SeatingChart(mQuery);
				seatingChart.addWindowListener( new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						mQuery.setVisible(true);
					}
				} );
				seatingChart.pack();
				seatingChart.setVisible(true);

			}
		});

		mTemplates.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (mQuery.getTaggedStudents().size() == 0)
				{
					JOptionPane.showMessageDialog(mQuery, "Please select Student(s) first.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				try 
				{
					// Any exception from building or printing the templates is only printed to the
					// error stream.
					TemplatePrinter tpt = new TemplatePrinter(mQuery, mQuery.getTaggedStudents().toArray());	
					tpt.printTemplates();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		});

		mStudentListings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (mQuery.getTaggedStudents().size() == 0)
				{
					JOptionPane.showMessageDialog(mQuery, "Please select Student(s) first.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				StudentListingsDialog sld = new StudentListingsDialog(mQuery, false);
				sld.pack();
				sld.show();
			}
		});
		mExportTagged.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (mQuery.getTaggedStudents().size() == 0)
				{
					JOptionPane.showMessageDialog(mQuery, "Please select Student(s) first.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Object[] options = {"Comma Delimited", "Tab Delimited"};
				// Index 0 (Comma Delimited) gives ',' and .csv. Index 1, or -1 from a closed
				// dialog, gives a tab and .txt.
				int result = JOptionPane.showOptionDialog(mQuery, "What type of file is this?", "Import",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
					
				int delim = (result == 0) ? ',' : '\t';

				final String extention = (result == 0) ? ".csv" : ".txt";
				FileDialog fd = new FileDialog(mQuery, "Export", FileDialog.SAVE);
				// The filter lists only names ending in the chosen extension, and the suggested
				// name is export.csv or export.txt.
				fd.setFilenameFilter(new FilenameFilter()
												{
													public boolean accept(File dir, String name)
													{
														return name.endsWith(extention);
													}
												});
				fd.setFile("export" + extention);
				fd.show();
								
				String filename = fd.getFile();
				// A null file name means the save dialog was cancelled, so nothing is exported.
				if (filename == null)
					return;
				
				filename = PLUtilities.ensureExtension(filename, extention);

				String dir = fd.getDirectory();
				File f = new File(dir, filename);

				// A null listing from this dialog aborts the export before any server call.
				StudentListingsDialog sld = new StudentListingsDialog(mQuery, true);
				sld.pack();
				sld.show();
				Vector listing = sld.getListing();
				if (listing == null)
					return;
				
				try 
				{
					// The local path, the delimiter, the listing and the tagged students go to the
					// general manager's export, together with the client's current sort index and
					// order.
					mQuery.getClient().getSession().getGeneralManager().export(f.toString(), (char)delim, listing, mQuery.getTaggedStudents(), mQuery.getClient().getSortIndex().intValue(), mQuery.getClient().isAscending());
				}
				catch (RemoteException ex) {ex.printStackTrace();}
			}
		});
		mClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mQuery.dispose();
			}
		});
     }

	public void populateThis(Student student)
	{
        // A load still running for a previously shown student is interrupted before the new one
        // starts.
        if (mPictureThread != null && mPictureThread.isAlive())
		{
			mPictureThread.interrupt();
        }
		URL u = null;
		try
		{
			// On a RemoteException no new thread starts and the label keeps the previous photo.
			u = mQuery.getClient().getSession().getGeneralManager().getPhotoURL(student.getPhoto());
			mPictureThread =	new LoadImageThread(u, this, new Dimension(cImageWidth, cImageHeight), true)
			{
				protected void completed()
				{
					// Runs when loading finishes and replaces the label's icon with the loaded
					// image.
					mPic.setIcon( new ImageIcon( getImage() ) );
				}
			};
			mPictureThread.start();

		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Left empty because this panel only displays the student and copies nothing back.
	 */
	public void populateStudent(Student student) throws NotCheckedOutException {}

	public void setEnabledState(boolean editable)
	{
		Permissions p = mQuery.getClient().getSession().getUser().getPermissions();

        mPic.setEnabled(editable);
		// Print, listings and export also require the matching permission; the other controls
		// depend on the flag alone.
		mTemplates.setEnabled(editable && p.canDoTemplates());
		mSeatingChart.setEnabled(editable);
		mStudentListings.setEnabled(editable && p.canDoListings());
		mExportTagged.setEnabled(editable && p.canImportExport());
		mDisplayFormat.setEnabled(editable);
		mClose.setEnabled(editable);
	}
}
