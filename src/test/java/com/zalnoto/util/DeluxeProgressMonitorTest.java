/*
 * Tests DeluxeProgressMonitor's window on a real display. The window opens when shown or when
 * progress arrives with both popup delays at zero. It closes when progress reaches the maximum or
 * on close, and the test checks that steps taken from several threads are all counted. isShowing
 * first lets the event thread finish its queued work, then looks for a showing JDialog titled with
 * Swing's ProgressMonitor title text.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb). */
class DeluxeProgressMonitorTest
{
	@Test
	void steppingToTheMaximumCloses() throws Exception
	{
		final DeluxeProgressMonitor monitor = new DeluxeProgressMonitor(null, "Stepping", "", 0, 3);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// show is run on the event dispatch thread.
				monitor.show();
			}
		});
		monitor.stepProgress();
		monitor.stepProgress();
		// Raising the maximum to 4 after two steps keeps the window open past the third step, at
		// progress 3 of 4.
		monitor.setMaximum(4);
		monitor.stepProgress();
		assertEquals(3, monitor.getProgress());
		assertTrue(isShowing());

		// The fourth step reaches the new maximum of 4, which closes the window.
		monitor.stepProgress();
		assertFalse(isShowing());
	}

	@Test
	void popsUpOnProgressAndStaysClosedAfterClose() throws Exception
	{
		DeluxeProgressMonitor monitor = new DeluxeProgressMonitor(null, "Closing", "", 0, 10);
		// With both delays at zero, the first setProgress pops the window up at once.
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
		monitor.setProgress(1);
		assertTrue(isShowing());

		monitor.close();
		assertFalse(isShowing());
		// After close, further progress does not reopen the window.
		monitor.setProgress(2);
		assertFalse(isShowing());
	}

	/** Two workers step at once, each through half the work: every step counts and the window closes. */
	@Test
	void stepsOfTwoWorkersAllCount() throws Exception
	{
		final DeluxeProgressMonitor monitor = new DeluxeProgressMonitor(null, "Two workers", "", 0, 200000);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				monitor.show();
			}
		});
		// 2 workers × 100000 steps = 200000, exactly the maximum; a lost step would leave progress
		// below that and the window open.
		Thread[] workers = new Thread[2];
		for (int i = 0; i < workers.length; i++)
		{
			workers[i] = new Thread()
			{
				public void run()
				{
					for (int step = 0; step < 100000; step++)
						monitor.stepProgress();
				}
			};
			workers[i].start();
		}
		for (int i = 0; i < workers.length; i++)
			workers[i].join();
		assertEquals(200000, monitor.getProgress());
		assertFalse(isShowing());
	}

	/** Whether a progress window shows, once the event thread has done what it was given. */
	private static boolean isShowing() throws Exception
	{
		// The empty runnable returns only after the events queued before it, such as a close, have
		// run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			// UIManager's ProgressMonitor.progressText is the title the look and feel gives
			// progress windows.
			if (windows[i] instanceof JDialog && windows[i].isShowing()
				&& UIManager.getString("ProgressMonitor.progressText").equals(((JDialog) windows[i]).getTitle()))
				return true;
		}
		return false;
	}
}
