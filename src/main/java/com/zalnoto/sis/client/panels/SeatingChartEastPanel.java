/*
 * Side panel of a seating chart window that lets the user print, open, save and close a chart,
 * preview a student's photo, pick from the tagged students, resize the grid and toggle photos. The
 * widgets built in doInit must exist before makeLayout places them and createListeners wires them.
 * Picking a list entry records the selected Student and loads its photo on a separate thread.
 * Editing the row or column field writes a clamped size into the grid panel's size Dimension and
 * refreshes the cells. refresh() copies the grid size and the tagged students back into the
 * widgets and re-enables the chart.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SeatingChart;
import com.zalnoto.util.LoadImageThread;
import com.zalnoto.util.PLUtilities;
import com.zalnoto.util.dialogs.SingleDirectoryFileChooser;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeatingChartEastPanel extends GBPanel
{
    /**
     * Used both as the photo label's preferred size and as the size handed to each photo loader.
     */
    private final static Dimension cPIC_SIZE = new Dimension(93,125);

    private SeatingChart mSeatingChart = null;

    private JButton mOpen = null;

    private JButton mSave = null;

    private JButton mPrint = null;

    private JLabel mPic = null;

    private JList mStudentList = null;

    private JTextField mRows = null;

    private JTextField mCols = null;

    /**
     * Holds the last Student picked in the list and stays null until the first pick; a list
     * refresh does not clear it.
     */
    private Student mSelectedStudent = null;
    /**
     * @return the selected Student object
     */
    public Student getSelectedStudent()
    {
        return mSelectedStudent;
    }

    /**
     * Offered as the default name in the save dialog and replaced after each save by the saved
     * name with its extension ensured.
     */
    private String mOpenFileName = "untitled.sch";

    private JCheckBox mPhotosVisible = null;
    /**
     * @return whether or not to show photos in the seating chart
     */
    public boolean getPhotosVisible()
    {
        // Only valid once doInit has created the checkbox.
        return mPhotosVisible.isSelected();
    }

    private JButton mClose = null;

    public SeatingChartEastPanel(SeatingChart seatingChart)
    {
        mSeatingChart = seatingChart;
        structure();
    }

    protected void doInit()
    {
        mOpen = new JButton("Open");
        mSave = new JButton("Save");
        mPrint = new JButton("Print");

        mPic = new JLabel();
        mPic.setVerticalAlignment(JLabel.NORTH);
        mPic.setHorizontalAlignment(JLabel.LEFT);

        mStudentList = new JList();

        mRows = new JTextField();

        mCols = new JTextField();

        mPhotosVisible = new JCheckBox("Photos");
        // Photos are shown by default.
        mPhotosVisible.setSelected(true);

        mClose = new JButton("Close");
    }

    protected void makeLayout()
    {
        setAnchor(GridBagConstraints.NORTH);
        setInsets(new Insets(3,3,3,3));

        // Each button spans four columns and stretches across the panel's width.
        setWeight(100,0);
        setFill(GridBagConstraints.HORIZONTAL);
        addLast(mPrint,4,1);
        addLast(mOpen,4,1);
        addLast(mSave,4,1);

        setFill(GridBagConstraints.NONE);
        setWeight(0,0);
        // A fixed size keeps the label's space in the layout even before any icon has loaded.
        mPic.setPreferredSize(cPIC_SIZE);
        addLast(mPic,4,1);

        setFill(GridBagConstraints.BOTH);
        // The list takes all spare vertical space.
        setWeight(100,100);
        addLast(new JScrollPane(mStudentList),4,1);

        setFill(GridBagConstraints.HORIZONTAL);
        setWeight(0,0);
        // Labels get no weight and fields weight 100, so the two fields share the extra width of
        // this row.
        addNext(new JLabel("Rows:"));
        setWeight(100,0);
        addNext(mRows);
        setWeight(0,0);
        addNext(new JLabel("Cols:"));
        setWeight(100,0);
        addLast(mCols);

        setWeight(100,0);
        addLast(mPhotosVisible, 4,1);
        // Close is never disabled by setEnabled, so the window can always be closed.
        addLast(mClose, 4,1);
    }

    protected void createListeners()
    {
        CaretListener rowColListener = new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                Dimension grid = mSeatingChart.getSeatingChartGridPanel().getGridSize();
                // Edits are ignored while fields or the chart are disabled, for example after Open
                // disables the chart and before refresh() enables it again. An empty field is
                // ignored, so clearing a field to retype it does not shrink the grid.
                if (!mCols.isEnabled() || !mRows.isEnabled() || mRows.getText().equals("")
                        || mCols.getText().equals("") || !mSeatingChart.isEnabled())
                {
                    return;
                }

                try
                {
                    // the grid is limited to 8 rows and 8 columns
                    int r = Math.abs(new Integer(mRows.getText()).intValue());
                    // Signs are dropped and values clamped, so "-3" gives 3 and "12" gives 8; zero
                    // passes through unchanged.
                    int c = Math.abs(new Integer(mCols.getText()).intValue());
                    if  (r > 8)
                    {
                        r = 8;
                    }
                    if (c > 8)
                    {
                        c = 8;
                    }
                    // An unchanged size returns early, so caret moves that do not change the value
                    // skip the refresh.
                    if (grid.width == c && grid.height == r)
                    {
                        return;
                    }
                    // The clamped values are written into the Dimension that getGridSize returned.
                    grid.width = c;
                    grid.height = r;
                }
                catch (NumberFormatException ignored)
                {
                }

                // Also reached when a field holds non-numeric text, since the parse error is
                // swallowed, so the cells refresh at the old size.
                mSeatingChart.getSeatingChartGridPanel().refreshCellVisibility(false);
            }
        };
        mRows.addCaretListener(rowColListener);

        mCols.addCaretListener(rowColListener);

        mStudentList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                Object obj = mStudentList.getSelectedValue();
                // Covers a cleared selection, where getSelectedValue gives null, and any entry
                // that is not a Student.
                if (!(obj instanceof Student))
                {
                    return;
                }
                Student student = (Student)obj;
                try
                {
                    // Recorded before the remote call, so the selection is kept even if fetching
                    // the photo URL fails.
                    mSelectedStudent = student;
                    URL photoURL = mSeatingChart.getQuery().getClient().getSession().getGeneralManager().getPhotoURL(student.getPhoto());
                    LoadImageThread t = new LoadImageThread(photoURL, mStudentList, cPIC_SIZE, true)
                    {
                        protected void completed()
                        {
                            // Runs when loading ends, so the previous photo stays shown until
                            // then.
                            mPic.setIcon(new ImageIcon(getImage()));
                        }
                    };
                    // The photo loads off the event thread, so the list stays responsive.
                    t.start();
                }
                catch (RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        mPrint.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mSeatingChart.getSeatingChartGridPanel().print();
            }
        });

        mClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mSeatingChart.dispose();
            }
        });

        mOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    SingleDirectoryFileChooser fc = new SingleDirectoryFileChooser(mSeatingChart, "Open", "seatingcharts",
                                                                                   true, null, false, new FilenameFilter()
                    {
                        public boolean accept(File dir, String name)
                        {
                            // Only names ending in ".sch" are listed.
                            return name.endsWith(".sch");
                        }
                    });
                    fc.show();
                    if (fc.wasCancelled())
                    {
                        return;
                    }
                    // The chart stays disabled, and row or column edits are ignored, until
                    // refresh() enables it again. Only the bare file name is passed on; the folder
                    // comes from the chooser's "seatingcharts" directory.
                    mSeatingChart.setEnabled(false);
                    mSeatingChart.getSeatingChartGridPanel().openFromFile(fc.getFile().getName());
                }
                catch (FileNotFoundException ignored)
                {
                }
            }
        });

        mSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String filename = mOpenFileName;
                // The chooser reopens until the name has no '/', '?' or '*'. If the chooser throws
                // FileNotFoundException, filename keeps its previous value, so with "untitled.sch"
                // the loop ends and that name is saved.
                do
                {
                    try
                    {
                        SingleDirectoryFileChooser fc = new SingleDirectoryFileChooser(mSeatingChart, "Save", "seatingcharts", true,
                                                                                       mOpenFileName, ".sch", false);
                        fc.show();
                        if (fc.wasCancelled())
                        {
                            return;
                        }
                        filename = fc.getFile().getName();
                    }
                    catch (FileNotFoundException ignored)
                    {
                    }
                }
                while (filename.indexOf('/') != -1 || filename.indexOf('?') != -1 || filename.indexOf('*') != -1);
                // An empty name skips saving and leaves mOpenFileName as it was.
                if (filename.length() > 0)
                {
                    mOpenFileName = PLUtilities.ensureExtension(filename, ".sch");
                    // Saved under the name with the extension ensured; the same name is offered
                    // the next time the save dialog opens.
                    mSeatingChart.getSeatingChartGridPanel().saveToFile(mOpenFileName);
                }
            }
        });

        mPhotosVisible.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mSeatingChart.getSeatingChartGridPanel().refreshCellVisibility(true);
            }
        });
    }

    /**
     * Refresh the list of students based on the current student query.
     * Reinitialize the display.
     */
    public void refresh()
    {
        // The row and column fields are set before the chart is enabled, so their caret events
        // return early and do not resize the grid again.
        Dimension grid = mSeatingChart.getSeatingChartGridPanel().getGridSize();

        mRows.setText(Integer.toString(grid.height));
        mCols.setText(Integer.toString(grid.width));
        mStudentList.setModel(new SCListModel(mSeatingChart.getQuery().getTaggedStudents()));
        mSeatingChart.getSeatingChartGridPanel().refreshCellVisibility(false);
        // Selecting the first entry fires the list listener, which loads that student's photo;
        // JList ignores this index when the list is empty.
        mStudentList.setSelectedIndex(0);
        mSeatingChart.setEnabled(true);
    }

    /**
     * Select the next student in the list.
     */
    public void selectNext()
    {
        // With no selection the index is -1, so this picks entry 0.
        int index = mStudentList.getSelectedIndex()+1;
        if (index < mStudentList.getModel().getSize())
        {
            mStudentList.setSelectedIndex(index);
            mStudentList.ensureIndexIsVisible(index);
        }
        else
        {
            // Past the last entry the selection wraps to the first; the list is not scrolled here.
            mStudentList.setSelectedIndex(0);
        }
    }

    public void setEnabled(boolean enabled)
    {
        // The row and column listener reads these enabled states to decide whether to apply edits.
        super.setEnabled(enabled);
        mPrint.setEnabled(enabled);
        mOpen.setEnabled(enabled);
        mSave.setEnabled(enabled);
        mRows.setEnabled(enabled);
        mCols.setEnabled(enabled);
        mStudentList.setEnabled(enabled);
        mPic.setEnabled(enabled);
        mPhotosVisible.setEnabled(enabled);
    }
}
