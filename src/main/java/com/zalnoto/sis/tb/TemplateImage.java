package com.zalnoto.sis.tb;

import com.zalnoto.sis.Field;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.util.ColorKeyFilter;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.ResourceManager;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.filters.Flip;
import com.sun.jimi.core.filters.Gray;
import com.sun.jimi.core.filters.Rotate;
import com.sun.jimi.core.util.GraphicsUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Subclass of TemplateObject that represents a TemplateImage object. This object
 * is used for two things in most cases; specifically student pictures and
 * logos for a school or system.
 */
public class TemplateImage extends TemplateObject
{
	/**
	 * Written by the processing thread and read by drawTo; null makes drawTo fall back to the
	 * shared default image.
	 */
	public Image mRenderImage = null;

	/**
	 * Thread that processes image options on internal mInternalImage.
	 */
	private ImageProcessingThread mProcessingThread = null;

	/** Internal static image of the object (possibly off the webserver) */
	private Image mInternalImage = null;

	/**
	 * Construct from template properties
	 */
	public TemplateImage(Template inTemplate, TemplateObjectProperties inProps)
	{
		super(inTemplate, inProps);
		mObjectType = 4;
	}

	/**
	 * Construct bound to a template
	 */
	public TemplateImage(Template inTemplate)
	{
		super(inTemplate);
		mObjectType = 4;
	}

	/**
	 * Draw this object to screen
	 */
	public void drawTo(Graphics inGraphics, int inX, int inY)
	{
		if(isVisible() == false) return;

		Dimension newSize = new Dimension(mBounds.width, mBounds.height);
		Image renderImage = mRenderImage;

		// fall back to the default image when nothing has been rendered yet
		if(mRenderImage == null)
			renderImage = cDEFAULT_IMAGE;

		// fit to width
		if(mConstrainProportions == true)
		{
			// Scales to the bounds width, then to the height if too tall. Example: a 200x100 image
			// in 300x120 bounds gives 300x150, which is too tall, so it becomes 240x120.
			newSize.width = mBounds.width; // fill
			// width
			newSize.height = (int)((float)renderImage.getHeight(null) / (float)renderImage.getWidth(null) * mBounds.width);

			// fit to bounds.height
			if(mBounds.height < newSize.height)
			{
				newSize.height = mBounds.height;
				newSize.width = (int)((float)(renderImage.getWidth(null)) / (float)(renderImage.getHeight(null)) * mBounds.height);
			}
		}

		try
		{
			if(renderImage != null)
			{
				inGraphics.drawImage(renderImage, mBounds.x + inX, mBounds.y + inY, newSize.width, newSize.height, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when the object needs to be re-processed and redrawn
	 */
	public void invalidate(boolean inWaitForCompletion)
	{
		if(isVisible() == false) return;
		// now we spawn the processing thread to deal with the option changes
		// if there is one running we kill it
		if(mProcessingThread != null)
		{
			if(mProcessingThread.isAlive())
			{
				// Interrupt only sets a flag; run never checks it, so the earlier thread still
				// runs to the end and assigns mRenderImage.
				mProcessingThread.interrupt();
			}
		}
		mProcessingThread = new ImageProcessingThread();
		mProcessingThread.start();

		try
		{
			// TemplateObject.drawTo with a student passes true, so the draw that follows sees the
			// image processed for that student.
			if(inWaitForCompletion)
				mProcessingThread.join();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void drawTo(Graphics inGraphics, int inX, int inY, Student inStudent)
	{
		super.drawTo(inGraphics, inX, inY, inStudent);
		// Drops the student-specific result once drawn, so a later plain draw shows the default
		// image until the next invalidate.
		mRenderImage = null;
	}

	/**
	 * Image processing thread (spawned when options change in object)
	 */
	class ImageProcessingThread extends Thread
	{
		public ImageProcessingThread()
		{
			super();
		}

		public void run()
		{
			loadImage();
			
			// do all the transparency magic here
			Image tempImage = mInternalImage;

			if(mTemplate.getTransparencyEnabled())
			{
				Toolkit tk = Toolkit.getDefaultToolkit();
				// Example: a tolerance of 128 gives 128 * 195075 / 256 = 97537.5.
				ColorKeyFilter filter = new ColorKeyFilter(mInternalImage.getSource(), mTemplate.getTransparentColor().getRGB(), 1,
						mTemplate.getTransparencyTolerance() * 195075.0F / 256.0F);
				// temp image is now the transparent mutant image
				tempImage = tk.createImage(new FilteredImageSource(mInternalImage.getSource(), filter));
				
				GraphicsUtils.waitForImage(tempImage);
				
				// Forces loadImage to reload the source next run. With transparency off the source
				// stays cached and is reused by the student static-file branch.
				mInternalImage = null;
			}

			// monochrome operation (if applicable)
			if(mIsColor == false)
			{
				Toolkit tk = Toolkit.getDefaultToolkit();
				tempImage = tk.createImage(new FilteredImageSource(tempImage.getSource(), new Gray()));

				GraphicsUtils.waitForImage(tempImage);
			}

			// rotation
			Toolkit tk = Toolkit.getDefaultToolkit();
			// Only exact 90, 180 and 270 take the Flip path; any other angle, including 450 or
			// -90, goes through Rotate with the sign reversed.
			if(mRotation != 0 && mRotation % 360 != 0)
			{
				if(mRotation == 90)
					tempImage = tk.createImage(new FilteredImageSource(tempImage.getSource(), new Flip(tempImage.getSource(), 4)));
				else if(mRotation == 180)
					tempImage = tk.createImage(new FilteredImageSource(tempImage.getSource(), new Flip(tempImage.getSource(), 6)));
				else if(mRotation == 270)
					tempImage = tk.createImage(new FilteredImageSource(tempImage.getSource(), new Flip(tempImage.getSource(), 5)));
				else
					// image is the regular rotate operation
					tempImage = tk.createImage(new FilteredImageSource(tempImage.getSource(), new Rotate(-mRotation)));
			}
			
			// Waits for the pixels to be ready so drawTo gets valid sizes from getWidth and
			// getHeight.
			GraphicsUtils.waitForImage(tempImage);
			// commit to processed image
			mRenderImage = tempImage;
			
			// request main frame to repaint canvas if it is an instance of
			// TemplateBuilder
			JFrame mf = GlobalProperties.getDefaultGlobalProperties().getMainFrame();
			if(mf instanceof TemplateBuilder)
			{
				// This runs on the worker thread, so the repaint is handed to the Swing event
				// thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						((TemplateBuilder)mf).getWorkAreaPanel().repaintCompletely(true);
					}
				});
			}

		}

		/**
		 * Loads the image from the student's data field or the static file,
		 * falling back to a default image, and stores it in mInternalImage.
		 */
		public void loadImage()
		{
			try
			{
				if(mStudent != null)
				{
					try
					{
						if(mDataField1 > 0)
						{ // pulling from the server
							GeneralManager generalManager = (GeneralManager)GlobalProperties.getDefaultGlobalProperties().getProperty("Session.GeneralManager");
							// A positive mDataField1 selects a student field that holds the photo
							// key; zero or less uses the static file.
							URL addr = generalManager.getPhotoURL(mStudent.getFieldValue(Field.getPrunedIndex(mDataField1) - 1));
							// A zero or unknown content length leaves the image null, so the
							// notfound image below is used instead.
							if(addr.openConnection().getContentLength() > 0)
							{
								mInternalImage = Jimi.getImage(addr, 1);
							}
							else
							{
								mInternalImage = null;
							}
						}
						else
						{ // student but no field loaded therefore loading a
							// static file
							if(mInternalImage == null)
							{
								File fileLoc = new File("graphics", mStaticText);
								if(fileLoc.exists())
								{
									mInternalImage = Jimi.getImage(fileLoc.toString(), 1);
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						// if its STILL null we try and load the static
						// defaultImage
						if(mInternalImage == null)
						{
							mInternalImage = Jimi.getImage(ResourceManager.getDefaultRM().getResourceURL("images/sis/notfound.jpg"), 1);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{ // loading full static image for main mStaticText file
					File file = new File("graphics", mStaticText);
					if(file.exists())
					{
						mInternalImage = Jimi.getImage(file.toString(), 1);
					}
					else
					{
						String path = new File("graphics", "default.gif").toString();
						mInternalImage = Jimi.getImage(path, 1);
					}
				}

				GraphicsUtils.waitForImage(mInternalImage);
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Flushes and releases the cached images.
	 */
	public void finalize()
	{
		if(mInternalImage != null)
		{
			mInternalImage.flush();
			mInternalImage = null;
		}
		if(mRenderImage != null)
		{
			mRenderImage.flush();
			mRenderImage = null;
		}
	}
}
