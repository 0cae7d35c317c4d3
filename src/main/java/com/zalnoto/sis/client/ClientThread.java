package com.zalnoto.sis.client;

import javax.swing.SwingUtilities;

/**
 * Base class for threads that do long actions 
 * and then call two different methods, one on 
 * this thread and one on the gui thread, after 
 * the action completes.
 */
public class ClientThread extends Thread
{
	public SISClient getClient() { return mClient; }
	private SISClient mClient;
	
	/**
	 * Basic Constructor.
	 * @param pClient The client it is located with. 
	 */
	public ClientThread(SISClient pClient)
	{
		mClient = pClient;
	}

	/**
	 * Starts the thread of execution and run's runNonUI() before running runUI().
	 */
	public void run()
	{
		// The UI step is queued only after runNonUI returns. If runNonUI throws, runUI never runs.
		runNonUI();
		// invokeLater returns at once, so this thread may end before runUI runs on the event
		// dispatch thread.
		SwingUtilities.invokeLater(new Runnable()
			{
		public void run()
		{
			runUI();
		}
			});
	}
	
	/**
	 * Override to provide operations to take place on this thread.
	 */
	public void runNonUI() { }

	/**
	 * Override to provide operations to take place on the Graphical User Interface thread, 
	 * when you have the choice to run things on the current thread or the GUI thread, always 
	 * run them on the current thread if you can.
	 */
	public void runUI() { }
}
