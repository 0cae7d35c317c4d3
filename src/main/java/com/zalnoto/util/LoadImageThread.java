package com.zalnoto.util;

import com.sun.jimi.core.Jimi;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Loads an image off the event thread. Subclasses implement completed, which runs on the event
 * dispatch thread once loading is done, and read getImage there.
 */
public abstract class LoadImageThread extends Thread 
{
	// Return results
	private Image		mImage = null;
	public Image		getImage() { return mImage; }

	/**
	 * Set only when scaling was requested; otherwise it stays null.
	 */
	private Image		mOriginalImage = null;
	public Image		getOriginalImage() { return mOriginalImage; }
	
	// Internal organs
	protected Object	mLocation = null;
	protected Dimension	mScaledSize = null;
	protected Component	mTrackingComp = null;
	protected boolean	mConstrain = false;
	
	public LoadImageThread()
	{
		super();
	}

	public LoadImageThread(Object location, Component track)
	{
		super();
		mLocation = location;
		mTrackingComp = track;
		mScaledSize = null;
	}

	public LoadImageThread(Object location, Component track, Dimension scaled)
	{
		super();
		mLocation = location;
		mTrackingComp = track;
		mScaledSize = scaled;
	}
	
	/**
	 * With constrain true, the image keeps its aspect ratio and fits inside scaled.
	 */
	public LoadImageThread(Object location, Component track, Dimension scaled, boolean constrain)
	{
		super();
		mLocation = location;
		mTrackingComp = track;
		mScaledSize = scaled;
		mConstrain = constrain;
	}
	
	/**
	 * Loads the image (falling back to a "not found" image), waits for it, optionally
	 * scales it, and then calls completed on the event dispatch thread.
	 */
	public void run()
	{
		// If interrupted while waiting, the thread ends without calling completed.
		try
		{
			MediaTracker mediaTracker = new MediaTracker(mTrackingComp);
			
			// Image
			mImage = null;
			if (mLocation != null)
			{
				if (mLocation instanceof String)
				{
					try
					{
						// Load errors are swallowed so the not-found image below is used instead.
						mImage = Jimi.getImage(mLocation.toString(), 16);
					}
					catch (Exception ioException)
					{
					}
				}
				else if (mLocation instanceof URL)
				{
					URL imageURL = (URL)mLocation;
					File sourceImageFile = new File(imageURL.getPath());
					if (sourceImageFile.exists() == true)
					{
						mImage = Jimi.getImage(sourceImageFile.toString(), 18);
					}
					else
					{
						// a resource in a jar, or a path with escapes, is read through the URL
						mImage = Jimi.getImage(imageURL, 18);
					}
				}
			}
			if (mImage == null)
			{
				mImage = Jimi.getImage(ResourceManager.getDefaultRM().getResourceURL("images/sis/notfound.jpg"));
			}
			if (mImage != null)
			{
				mediaTracker.addImage(mImage, 0);
				// checkID with load true starts loading and returns true once the image is
				// complete or has failed, polled every 5 ms.
				while (!mediaTracker.checkID(0, true))
				{
					sleep(5);
				}
			}

			// Scale, if scale parms sent in and the image is not null
			if ((mScaledSize != null) && (mImage != null))
			{
				// Save the original image for later cropping by the calling object
				mOriginalImage = mImage;
				
				// Give the width and height used for resizing
				int x = mScaledSize.width;
				int y = mScaledSize.height;

				// Constraining keeps the aspect ratio so the image fits inside the requested size
				if (mConstrain)
				{
					// Dimensions are known here only because of the tracker wait above; before
					// that they can be -1.
					int ox = mImage.getWidth(null);
					int oy = mImage.getHeight(null);
					float ratio = ((float)mScaledSize.height / (float)oy) * (float)ox;
					// ratio is the width at full target height. For a 100x100 box and a 200x100
					// image, ratio is 200 > 100, so the size is 100x50. For a 100x200 image, ratio
					// is 50, so the size is 50x100.
					if (ratio > (float)mScaledSize.width)
					{
						x = mScaledSize.width;
						y = (int)( ((float)mScaledSize.width / (float)ox) * (float)oy );
					}
					else
					{
						x = (int)( ((float)mScaledSize.height / (float)oy) * (float)ox );
						y = mScaledSize.height;
					}
				}
				
				// Do the scaling
				mImage = mOriginalImage.getScaledInstance(x, y, Image.SCALE_SMOOTH);
				// The scaled instance loads lazily, so it is tracked separately under ID 1.
				mediaTracker.addImage(mImage, 1);
				while (!mediaTracker.checkID(1, true))
				{
					sleep(5);
				}
			}

			// Notify on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					completed();
				}
			});
		}
		catch (InterruptedException ie)
		{
		}
	}
	
	/**
	 * Will be invoked by the run method when the image has finished loading.
	 */
	protected abstract void completed();
}
