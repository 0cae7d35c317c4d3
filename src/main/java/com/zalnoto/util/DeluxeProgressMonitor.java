package com.zalnoto.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A progress monitor in the manner of <code>javax.swing.ProgressMonitor</code> that can also be
 * shown at once (<code>show()</code>) and moved on by one (<code>stepProgress()</code>).
 * It shows a window with the message, the note and a progress bar over its parent
 * (a frame, a dialog or any component inside one).
 * <br><br>
 * Without <code>show()</code> it pops up by itself on a progress update once
 * millisToDecideToPopup have passed since it was made and the whole work looks like it takes
 * millisToPopup or more. It closes when the progress reaches the maximum, or on
 * <code>close()</code>; once closed it stays closed.
 * <br><br>
 * Worker threads may call every method: the values are kept here at once and the window is
 * changed on the event dispatch thread. When the caller is the event dispatch thread itself
 * (busy with the work it reports) the window is painted straight away.
 */
public class DeluxeProgressMonitor
{
    private Component mParent;
    private String mMessage;
    private String mNote;
    private int mMin;
    private int mMax;
    private int mProgress;
    private int mMillisToDecideToPopup = 500;
    private int mMillisToPopup = 2000;
    private long mStartTime;

    private boolean mShown = false;
    /**
     * Volatile because ProgressDialog.show and hide read it on the event thread without the lock.
     */
    private volatile boolean mClosed = false;
    /**
     * Lets a burst of changes queue one refresh; refreshWindow clears it before reading the
     * values.
     */
    private boolean mRefreshPending = false;

    private JDialog mDialog = null;
    private JLabel mNoteLabel = null;
    private JProgressBar mBar = null;

    /**
     * Constructs a new <code>DeluxeProgressMonitor</code>
     * @param pParent <code>Component</code> the window is shown over, may be null
     * @param pMessage <code>String</code> the message, fixed
     * @param pNote <code>String</code> the note, changed by setNote
     * @param pMin <code>int</code> the lower end of the progress
     * @param pMax <code>int</code> the upper end of the progress
     */
    public DeluxeProgressMonitor(Component pParent, String pMessage, String pNote, int pMin, int pMax)
    {
        mParent = pParent;
        mMessage = pMessage;
        mNote = pNote;
        mMin = pMin;
        mMax = pMax;
        mProgress = pMin;
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Shows the window now, unless it is already shown or closed.
     */
    public void show()
    {
        synchronized (this)
        {
            if (mShown || mClosed)
                return;
            // Set under the lock before the event thread runs, so two calls open only one window.
            mShown = true;
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                openWindow();
            }
        });
    }

    /**
     * Closes the window for good.
     */
    public void close()
    {
        synchronized (this)
        {
            if (mClosed)
                return;
            // Set before the dispose runs, so ProgressDialog.hide lets the window go.
            mClosed = true;
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                if (mDialog != null)
                {
                    mDialog.dispose();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * Sets the progress; reaching the maximum closes the monitor.
     * @param pProgress <code>int</code>
     */
    public void setProgress(int pProgress)
    {
        boolean reachedEnd;
        boolean popup = false;
        synchronized (this)
        {
            mProgress = pProgress;
            // Reaching or passing the maximum closes the monitor.
            reachedEnd = (mProgress >= mMax);
            if (!reachedEnd && !mShown && !mClosed)
            {
                popup = isTimeToPopup();
            }
        }
        // Swing work is done outside the lock, since on the event thread it runs at once.
        if (reachedEnd)
            close();
        else if (popup)
            show();
        else
            refresh();
    }

    /**
     * Moves the progress on by one.
     */
    public synchronized void stepProgress()
    {
        // Read and set under one lock, so steps from two threads are not lost.
        setProgress(getProgress() + 1);
    }

    public synchronized int getProgress()
    {
        return mProgress;
    }

    public void setMaximum(int pMax)
    {
        synchronized (this)
        {
            mMax = pMax;
        }
        refresh();
    }

    public synchronized int getMaximum()
    {
        return mMax;
    }

    public void setNote(String pNote)
    {
        synchronized (this)
        {
            mNote = pNote;
        }
        refresh();
    }

    public synchronized String getNote()
    {
        return mNote;
    }

    public synchronized void setMillisToDecideToPopup(int pMillis)
    {
        mMillisToDecideToPopup = pMillis;
    }

    public synchronized void setMillisToPopup(int pMillis)
    {
        mMillisToPopup = pMillis;
    }

    /**
     * Whether the time has come to pop up: the decision time has passed and the
     * predicted time for the whole work is at least millisToPopup.
     */
    private boolean isTimeToPopup()
    {
        long elapsed = System.currentTimeMillis() - mStartTime;
        if (elapsed < mMillisToDecideToPopup)
            return false;
        // With no progress yet the prediction equals millisToPopup, so it pops up once the
        // decision time has passed.
        long predicted = mMillisToPopup;
        if (mProgress > mMin)
            predicted = elapsed * (mMax - mMin) / (mProgress - mMin);
        return predicted >= mMillisToPopup;
    }

    /**
     * Brings the window up to date with the values, once per burst of changes.
     */
    private void refresh()
    {
        synchronized (this)
        {
            if (!mShown || mClosed || mRefreshPending)
                return;
            mRefreshPending = true;
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                refreshWindow();
            }
        });
    }

    /** Builds and shows the window; event dispatch thread only. */
    private void openWindow()
    {
        synchronized (this)
        {
            // close() may have run between show() and this.
            if (mClosed)
                return;
        }
        Window owner = null;
        if (mParent instanceof Window)
            owner = (Window) mParent;
        else if (mParent != null)
            owner = SwingUtilities.getWindowAncestor(mParent);

        // The title is Swing's own progress monitor text for the current look and feel.
        String title = UIManager.getString("ProgressMonitor.progressText");
        // JDialog needs its owner typed as Dialog or Frame; with none, Swing gives it a shared
        // hidden frame.
        if (owner instanceof Dialog)
            mDialog = new ProgressDialog((Dialog) owner, title);
        else if (owner instanceof Frame)
            mDialog = new ProgressDialog((Frame) owner, title);
        else
            mDialog = new ProgressDialog((Frame) null, title);
        // The window button does nothing; only close() or reaching the maximum closes it.
        mDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        mNoteLabel = new JLabel();
        mBar = new JProgressBar();
        // A fixed width of 300 at the bar's own height.
        mBar.setPreferredSize(new Dimension(300, mBar.getPreferredSize().height));

        // one row each for message, note and bar, all as high as the message line
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(mMessage));
        panel.add(mNoteLabel);
        panel.add(mBar);
        mDialog.setContentPane(panel);

        // Filled before pack so the note text is measured; this also clears any pending refresh.
        refreshWindow();
        mDialog.pack();
        mDialog.setLocationRelativeTo(mParent);
        mDialog.setVisible(true);
        paintNow();
    }

    /** Copies the values into the window; event dispatch thread only. */
    private void refreshWindow()
    {
        String note;
        int min, max, progress;
        synchronized (this)
        {
            // Cleared before the values are read, so a change made after this queues a new
            // refresh.
            mRefreshPending = false;
            note = mNote;
            min = mMin;
            max = mMax;
            progress = mProgress;
        }
        // The monitor was closed before this queued refresh ran.
        if (mDialog == null)
            return;
        mNoteLabel.setText(note);
        mBar.setMinimum(min);
        mBar.setMaximum(max);
        mBar.setValue(progress);
        paintNow();
    }

    /** Paints the window at once, for callers that keep the event dispatch thread busy. */
    private void paintNow()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            JComponent content = (JComponent) mDialog.getContentPane();
            // The event thread may be busy with the work itself and not get round to repaint
            // requests.
            content.paintImmediately(0, 0, content.getWidth(), content.getHeight());
        }
    }

    /**
     * The window. Swing hides an owned window with its owner and shows it again with it, also
     * once disposed: this one keeps showing while the work runs and shows no more once closed.
     */
    private class ProgressDialog extends JDialog
    {
        public ProgressDialog(Dialog pOwner, String pTitle)
        {
            super(pOwner, pTitle, false);
        }

        public ProgressDialog(Frame pOwner, String pTitle)
        {
            super(pOwner, pTitle, false);
        }

        public void show()
        {
            if (!mClosed)
                super.show();
        }

        public void hide()
        {
            // Hiding with the owner is refused while open; after close() the window hides.
            if (mClosed)
                super.hide();
        }
    }

    private static void runOnEventThread(Runnable pRunnable)
    {
        // On the event thread the window changes before the caller goes on with its work.
        if (SwingUtilities.isEventDispatchThread())
            pRunnable.run();
        else
            SwingUtilities.invokeLater(pRunnable);
    }
}
