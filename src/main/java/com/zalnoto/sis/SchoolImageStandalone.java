/*
 * Launches the desktop client. It loads a Metal theme from theme.properties, then starts a watcher
 * thread that forces garbage collection when free heap drops under about 2 MB. Next it opens
 * sis.log and shows the login window. Closing that window calls dispose, which closes the log,
 * stops the watcher and exits the JVM.
 */
package com.zalnoto.sis;

import com.zalnoto.sis.client.SISLogin;
import com.zalnoto.sis.client.SchoolImageSoftware;
import com.zalnoto.util.CustomTheme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SchoolImageStandalone
{
	private static Thread mWatcher;
	private static FileOutputStream mFileStream = null;
	
	public static void main(String[] args)
	{
		try 
		{	 	
			try 
			{
				MetalLookAndFeel.setCurrentTheme(new CustomTheme(new FileInputStream("theme.properties"))); // load custom theme
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} 
		catch(Exception e){ e.printStackTrace(); }
		
		// periodically forces a garbage collection when free memory runs low
		mWatcher = new Thread()
			{
				public void run()
				{
					try
					{
						while (true)
						{
							// The check runs every two seconds. After a forced collection the
							// thread sleeps an extra two seconds, so a low-memory cycle lasts four
							// seconds.
							if (Runtime.getRuntime().freeMemory() < 2048000L)  //2MB
							{
								System.gc();
								sleep(2000L);
							}
							
							sleep(2000L);
						}
					}
					catch (InterruptedException ixcp)
					{	
						return;
					}
					
				}
			};
		mWatcher.setPriority(Thread.NORM_PRIORITY+1);
		mWatcher.start();
		
		try { mFileStream = new FileOutputStream("sis.log"); } 
		catch (IOException ex) { ex.printStackTrace(); }
		
		SISLogin loginApp = SchoolImageSoftware.start(true);		
		
		// DISPOSE_ON_CLOSE makes windowClosed fire, and that listener is what triggers the
		// shutdown.
		loginApp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		loginApp.addWindowListener(new WindowAdapter()
											{
												public void windowClosed(WindowEvent event) 
												{
													SchoolImageStandalone.dispose();
												}
											});
	}	
	
	public static void dispose()
	{
		try 
		{	
			if (mFileStream != null)
				mFileStream.close();
				
			mWatcher.interrupt();
		} 
		catch (IOException ex) { ex.printStackTrace();}
		catch (Exception ixcp)
		{
			
		}
		finally
		{
			// Exit runs in finally, so the process ends even when closing the log fails.
			System.exit(0);	
		}
	}
}
