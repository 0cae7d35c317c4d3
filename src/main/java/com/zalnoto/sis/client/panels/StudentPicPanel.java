/*
 * Shows one student's photo above its name, loading the image on a background thread so the Swing
 * thread is not held up. populateThis clears the old picture, interrupts any earlier loader and
 * starts a new PicThread. The thread resolves the photo URL through the client session, loads and
 * scales the file, then hands the image to picDone on the event thread. The shared ImageIcon and
 * the photo name are written by the thread and read by picDone and populateStudent.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.NotCheckedOutException;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.StudentPopulatable;
import com.zalnoto.util.ResourceManager;
import com.zalnoto.util.panels.GBPanel;
import com.sun.jimi.core.Jimi;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class StudentPicPanel extends GBPanel implements StudentPopulatable
{
    /**
     * The picture box is 111 pixels wide (15*7+6) and 150 tall (20*7.5); the panel adds 8 to the
     * width and the caption height plus 2 to the height, giving 119 by 172.
     */
    private static final int cWidth = 15*7+6;
    private static final int cHeight = (int)(20*7.5);
    private static final int cTextHeight = 20;
    
    private static final String cNotFoundLoc = "graphics/notfound.jpg";
    private static final String cLoadingLoc = "graphics/default.gif";

    private static Image sNotFoundImage;
    private static Image sLoadingImage;
    /**
     * Set once the not-found image is loaded, so later panels reuse the static image.
     */
    private static boolean sInitialized = false;
    
    private JLabel          mPic;
    private ImageIcon       mIcon;
    private JTextArea		mText;
    private String          mPhoto;

	public void setPhoto(String theValue)
	{
		mPhoto = theValue;
	}

    private PicThread	    mPicThread = null;
    private SISClient 		mClient = null;

    public StudentPicPanel (SISClient theClient)
    { 
        if (!sInitialized)
        {
            sNotFoundImage = Jimi.getImage 
				(ResourceManager.getDefaultRM().getResourceURL("images/sis/notfound.jpg"));
	        sInitialized = true;
        }
    	mClient = theClient;

        setPreferredSize (new Dimension (cWidth+8, cHeight+cTextHeight+2));
        structure();
    }

    protected void doInit()
    {
        mIcon = new ImageIcon();
        mPic = new JLabel ("Loading . . .");
        mPic.setVerticalAlignment (SwingConstants.TOP);
        mPic.setVerticalTextPosition (SwingConstants.BOTTOM);
        mPic.setHorizontalTextPosition (SwingConstants.CENTER);
        mPic.setFont (new Font ("Arial", Font.PLAIN, 11));
        mPic.setIconTextGap (0);
        mText = new JTextArea();
		mText.setVisible(false);
		mText.setLineWrap (true);
		mText.setBackground (getBackground());
		mText.setEditable (false);
		mText.setWrapStyleWord (true);
		mText.setAlignmentX (CENTER_ALIGNMENT);
		mText.setFont (new Font ("Arial", Font.PLAIN, 11));
    }

    protected void makeLayout()
    {
    	setBorder (BorderFactory.createEtchedBorder());
        setFill (GridBagConstraints.BOTH);
        setAnchor (GridBagConstraints.NORTH);
        setWeight (100, 100);
        setInsets (new Insets (2,2,2,2));
        addNext (mText);
        setFill (GridBagConstraints.NONE);
        addLast (mPic);
    }

    protected void createListeners()
    {
    }

    public synchronized void populateThis (Student theStudent)
    {
        // Appending "old" makes the old value differ from the new one in most cases, so listeners
        // hear of the change even when the same photo name comes again.
        firePropertyChange("Photo", mPhoto+"old", theStudent.getPhoto());
		mText.setVisible(false);
        if (mPic.getIcon() != null)
        {
        	Image aImage = ((ImageIcon)mPic.getIcon()).getImage();
	        if (aImage != null)
    	    	aImage.flush();
    	    mPic.setIcon (null);
    	}
        if (((Integer)theStudent.getIdentity()).intValue() >= 0)
    		mPic.setText ("Loading . . .");
        else
    		mPic.setText ("Insert text here");
        mPic.setVisible (true);
        repaint();

        // An earlier loader sees the interrupt at its next sleep, if any remain, and leaves
        // through the empty InterruptedException handler without touching the icon.
        if (mPicThread != null && mPicThread.isAlive())
        	mPicThread.interrupt();

        mPicThread = new PicThread (this, mIcon, theStudent);
        mPicThread.start();
    }

    public void populateStudent (Student theStudent)
        throws NotCheckedOutException
    {
        // Stores the name the loader or setPhoto last wrote, which is still the previous student's
        // until the new thread has read it.
        theStudent.setPhoto (mPhoto);
    }
    
    public void picDone()
    {
		mPic.setText (mPhoto);
        mPic.setIcon (mIcon);
		// The gap puts the caption at the same depth under every picture: a 111-pixel-tall image
		// gets a gap of 39.
		mPic.setIconTextGap (cHeight-mIcon.getIconHeight());
        repaint();
	}

	public void setText(String theIn)
	{
		mPic.setVisible(false);
		mText.setText (theIn);
		mText.setVisible(true);
	}
	
    private class PicThread extends Thread
    {
		private ImageIcon   mIcon;
		private StudentPicPanel mPanel;
		private Student     mStudent;
        private Image		mImage = null;
        
        public PicThread (StudentPicPanel thePanel, ImageIcon theIcon, Student theStudent)
        {
        	mPanel = thePanel;
        	mIcon = theIcon;
        	mStudent = theStudent;
        }
                
        public void run()
        {
        	try
        	{
	        	MediaTracker aTracker = new MediaTracker (mPanel);
				mPhoto = mStudent.getPhoto(); 

				URL photoURL = mClient.getSession().getGeneralManager().getPhotoURL (mPhoto);
				if(photoURL != null)
				{
	        		sleep (10);
					try
					{
						// Drops the first six characters of the URL text, so file:/C:/pics/a.jpg
						// becomes C:/pics/a.jpg.
						String aTempstr = photoURL.toString().substring(6);
						File aTempFile = new File(aTempstr);
						if(aTempFile.exists())
						{
							mImage = Jimi.getImage (aTempFile.toString(), 18);
							aTracker.addImage (mImage, 0);
							// Polls every 5 ms until image id 0 has finished; the true argument
							// starts loading if it has not begun.
							while (!aTracker.checkID (0, true))
								sleep (5);
			                int aWidth = mImage.getWidth (null);
			                int aHeight = mImage.getHeight (null);
			                // scale to fit cWidth x cHeight, keeping the aspect ratio
			                if (cHeight / (float)aHeight * aWidth > cWidth)
			                {
				                aHeight = (int)(aHeight * (cWidth / (float)aWidth));
				                aWidth = cWidth;
			                }
			                else
			                {
				                aWidth = (int)(aWidth * (cHeight / (float)aHeight));
				                aHeight = cHeight;
			                }
			                mImage = mImage.getScaledInstance (aWidth, aHeight, Image.SCALE_DEFAULT);
			                aTracker.addImage (mImage, 1);
							while (!aTracker.checkID (1, true))
								sleep (5);
				        }
				        else
							mImage = sNotFoundImage;
				        // Swing components are touched only on the event thread, so setting the
				        // image and calling picDone are queued there.
				        SwingUtilities.invokeLater (new Runnable()
				        {
				            public void run()
				            {
 				            	mIcon.setImage (mImage);
				        		mPanel.picDone();
				            }
				        });
				    }
		    		catch(Exception e)
	    			{
		        		// A load failure is only printed and picDone is not called, so the caption
		        		// set by populateThis stays.
		        		e.printStackTrace();
	    			}
	        	}
				else
				{
					// no photo to look for: the not found picture, as for a missing file
					mImage = sNotFoundImage;
					SwingUtilities.invokeLater (new Runnable()
					{
						public void run()
						{
							mIcon.setImage (mImage);
							mPanel.picDone();
						}
					});
				}
	    	}
	    	catch(InterruptedException e) { }
				catch(RemoteException e)
		    	{
		    		e.printStackTrace();
		    	}
        }
    }
}
