/*
 * Abstract base for template objects that show a single string. Subclasses fill mString in
 * buildString, and drawString and getTextSize then render and measure it with the template font
 * enlarged by 2 × 1.3333. The nested worker thread renders the text off screen and crops it to the
 * measured size. It then keys out the background colour, rotates the result by mRotation and
 * stores it as the render image and text image size. Finally it calls validateBounds and, back on
 * the Swing event thread, asks the work area for a full repaint.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.util.ColorKeyFilter;
import com.zalnoto.util.FocusRectangle;
import com.zalnoto.util.GlobalProperties;
import com.sun.jimi.core.filters.Flip;
import com.sun.jimi.core.filters.Rotate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class TemplateSimpleString extends TemplateObject
{
	TemplateSimpleString()
	{
	}
	
	protected String mString="";
	public void setString(String str)
	{
		mString=str;
	}
	public String getString()
	{
		return mString;
	}

	
	protected Image mRenderImage=null;
	/**
	 * Synchronized because the worker thread stores its finished image here while other threads
	 * may read it.
	 */
	public synchronized void setRenderImage(Image img)
	{
		mRenderImage=img;
	}
	protected TextProcessingThread mProcessingThread	=null;
	/**
	 * Size of the finished text image. It is written by the worker thread or by a subclass's
	 * layout, and validateBounds needs it to be non-null.
	 */
	protected Dimension mTextImageSize			=null;
	public Dimension getTextImageSize()
	{
		return mTextImageSize;
	}
	protected int mMultiplier=2;//generate string at a higher resolution for better quality
	

	public TemplateSimpleString(Template parent, TemplateObjectProperties props)
	{	
		super(parent,props);
	}
	public TemplateSimpleString(Template parent)
	{
		super(parent);
	}
    /**
     * Grows mBounds (never shrinks it) so that it holds the text image. The focus rectangle is
     * created lazily and is only re-bounded when a dimension actually grew, but its minimum size
     * is always set to the text size.
     */
    public void validateBounds()
    {
        Rectangle tempRect=null;
		if(mBounds.width < getTextImageSize().width)
		{
			mBounds.width=getTextImageSize().width;
            tempRect=mBounds;
		}
		if(mBounds.height < getTextImageSize().height)
		{
			mBounds.height=getTextImageSize().height;
            tempRect=mBounds;
		}
		
		if(mFocusRectangle==null)
		{
			mFocusRectangle=new FocusRectangle(mBounds);
		}
		if(tempRect!=null)
        {
            mFocusRectangle.setBounds(tempRect);
        }
		mFocusRectangle.setMinimumSize(new Dimension(getTextImageSize().width,getTextImageSize().height));
		
    }
	public abstract void buildString();
	public void drawString(Graphics gr)
	{
		// The point size is scaled by 2 × 1.3333 and truncated, so a 12-point font draws at
		// (int)31.9992 = 31. The baseline sits at the maximum ascent, so the tallest glyph touches
		// y = 0.
		gr.setFont(new Font(mFont.getName(), mFont.getStyle(), (int)(mFont.getSize()* 2.0f * 1.3333f)));
		gr.setColor(mPenColor);
		gr.drawString(mString,0,gr.getFontMetrics().getMaxAscent());
	}
	public Dimension getTextSize(Graphics gr)
	{
		gr.setFont(new Font(mFont.getName(), mFont.getStyle(), (int)(mFont.getSize()* 2.0f * 1.3333f)));
		// Height is max ascent plus max descent, so it matches the space drawString uses from y =
		// 0 down.
		return new Dimension(gr.getFontMetrics().stringWidth(mString), gr.getFontMetrics().getMaxAscent()+gr.getFontMetrics().getMaxDescent());
	}
	@Override
	public void drawTo(Graphics g2, int offX, int offY)
	{
		// Draws only the optional fill; subclasses draw the text on top.
		if(isVisible() == false)
		{
			return;
		}

		if(mIsFilled)
		{
			g2.setColor(mFillColor);
			g2.fillRect(mBounds.x+offX,mBounds.y+offY,mBounds.width,mBounds.height);
		}
	}
	/**
	 * Each step depends on the one before: createImage measures and paints, run crops, keys,
	 * rotates, publishes and then triggers the repaint.
	 */
	private class TextProcessingThread extends Thread
	{
		private Image mInternalImage=null;
		private Color mBackgroundColor=Color.white;
		private Dimension mTextSize=null;
		public TextProcessingThread(){}
		/**
		 * Measures through the main frame's Graphics and paints onto an image mMultiplier times
		 * larger, for example 100×40 text giving a 200×80 image.
		 */
		public void createImage()
		{
			try
			{
				buildString();
				

				JFrame mainFrame=GlobalProperties.getDefaultGlobalProperties().getMainFrame();
								
				Graphics gr=mainFrame.getGraphics();

				mTextSize=getTextSize(gr);
				// An empty string measures 0 wide. It falls back to the width of "width" in the
				// font that getTextSize just set, so createImage never gets a zero width.
				if(mTextSize.width==0)
				{
					mTextSize.width=gr.getFontMetrics().stringWidth("width");//must use fontmetrics of graphics object
				}

				mInternalImage=mainFrame.createImage(mTextSize.width*mMultiplier,mTextSize.height*mMultiplier);
				Graphics gr2=mInternalImage.getGraphics();

				//make sure the text doesnt have the background color in it of you will loose it in the cropfilter
				if(mBackgroundColor.getRGB() == mPenColor.getRGB())
				{
					// If the pen matches the white background, black is used instead, so the
					// colour key later removes only the background and not the glyphs.
					mBackgroundColor=Color.black;

				}

				gr2.setColor(mBackgroundColor);

				gr2.fillRect(0,0,mTextSize.width*mMultiplier,mTextSize.height*mMultiplier);
				
				drawString(gr2);
				
				gr2.dispose();
			


			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public void run()
		{
			try
			{
				Toolkit globalToolkit = Toolkit.getDefaultToolkit();
				globalToolkit.sync();
				
				createImage();
				
				//crop to the text size, then key out the background color
				Image filterImgBG=globalToolkit.createImage(new FilteredImageSource(mInternalImage.getSource(), new CropImageFilter(0,0,mTextSize.width,mTextSize.height)));
				Image filterImg=globalToolkit.createImage(new FilteredImageSource(filterImgBG.getSource(), new ColorKeyFilter(filterImgBG.getSource(), mBackgroundColor.getRGB(), 1, 0.0f)));
				filterImgBG.flush();
				filterImgBG=null;

				Image filterRotate=filterImg;
				// Multiples of 360 skip rotation, and 90, 180 and 270 go through Flip. Any other
				// angle uses Rotate with the negated angle.
				if(mRotation!=0 && mRotation%360!=0)//0 and 360 are the same
				{
					if(mRotation==90)
					{
						Flip rotateFlip=new Flip(filterImg.getSource(), 4);
						filterRotate=globalToolkit.createImage(new FilteredImageSource(filterImg.getSource(),rotateFlip));
						filterImg.flush();
						filterImg=null;
					}
					else if(mRotation==180)
					{
						Flip rotateFlip=new Flip(filterImg.getSource(), 6);
						filterRotate=globalToolkit.createImage(new FilteredImageSource(filterImg.getSource(),rotateFlip));
						filterImg.flush();
						filterImg=null;
					}
					else if(mRotation==270)
					{
						Flip rotateFlip=new Flip(filterImg.getSource(), 5);
						filterRotate=globalToolkit.createImage(new FilteredImageSource(filterImg.getSource(),rotateFlip));
						filterImg.flush();
						filterImg=null;
					}
					else
					{
						filterRotate=globalToolkit.createImage(new FilteredImageSource(filterImg.getSource(),new Rotate(-mRotation)));
						filterImg.flush();
						filterImg=null;
					}
				}

				// Taken from the rotated image, so a 90 or 270 rotation swaps width and height
				// before validateBounds runs.
				mTextImageSize=new Dimension(filterRotate.getWidth(null),filterRotate.getHeight(null));
			
				setRenderImage(filterRotate);					
				
				validateBounds();

				// The repaint runs on the event thread. The large intermediate image is flushed
				// only there, after the rest of run has finished.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						JFrame mainFrame=GlobalProperties.getDefaultGlobalProperties().getMainFrame();
						if(mainFrame instanceof TemplateBuilder)
						{						
							
							((TemplateBuilder)mainFrame).getWorkAreaPanel().repaintCompletely(true);
						}
						
						mInternalImage.flush();
						mInternalImage=null;

					}
				});
			}
			catch (Exception e)
			{
			}
		}
	}


}
