package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.client.PagePrinter;
import com.zalnoto.sis.tb.TemplateObjectProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

/**
 * PreviewPanel is for previewing Pagelayouts. It overrides the paint method and calls PagePrinter's print method.
 * <p>LastDrawnPage keeps an already drawn page from being drawn again.
 */
public class PreviewPanel extends JLabel
{
	private final Font cSTANDBYFONT = new Font("Arial", Font.BOLD, 22);
	private Dimension mPageSize = null;
	private volatile Image mDoubleBuffer = null;
	private volatile int mLastDrawnPage = -1;

	public void setLastDrawnPage (int i) { mLastDrawnPage = i; }

	/** Currently drawing this page (if someone is spamming the Next button, don't draw until finished drawing) */
	public volatile boolean mDrawing = false;
	private RenderThread mRenderThread = null;
	private boolean mLandscape = false;
	public void setLandscape (boolean f)
	{
		if (mLandscape != f)
		{
			mDoubleBuffer = null;
			mLandscape = f;
			mPageSize = null;
			mLastDrawnPage = -1;
		}
	}
	private int mPage = 0;

	/** Sets Preview Page
	* @param i page index, 0 is the first page
	*/
	public void setPage(int i)
	{
		mPage = i;
	}

	/** Gets Preview Page
	* @return int Page 0 is preview of first page
	*/
	public int getPage()
	{
		return mPage;
	}
	private boolean mDirty = true;

	/** Sets whether the preview is dirty (to be drawn)
	* @param f dirty flag
	*/
	public void setDirty(boolean f)
	{
		mDirty = f;
	}
	private PagePrinter mPagePrinter = null;
	/** Code to run after paint */
	private Runnable mPostPaintingCode = null;

	/** Constructor
	* @param pagePrinter printer that draws the pages
	* @param paintingCode run this code after painting
	*/
	public PreviewPanel(PagePrinter pagePrinter, Runnable paintingCode)
	{
		mPagePrinter = pagePrinter;
		mPostPaintingCode = paintingCode;
		mLandscape = mPagePrinter.isLandscape();
		setOpaque(false);
	}
	public void paint(Graphics g)
	{
		Dimension d = getPreferredSize();
		g.setColor(Color.white);
		g.fillRect(0, 0, d.width, d.height);

		if (mDoubleBuffer == null)
		{
			mDoubleBuffer = createImage(d.width, d.height);
		}
		else
		{
			mDoubleBuffer.flush();
		}

		if ((mLastDrawnPage != mPage && !mDrawing) || (mDirty && !mDrawing))
		{
			mDrawing = true;
			mRenderThread = new RenderThread();
			mRenderThread.start();
			mDirty = false;
		}

		if (!mDrawing)
		{
			g.drawImage(mDoubleBuffer, 0, 0, this);
			g.setColor(Color.black);
			g.fillRect(0, mPageSize.height, mPageSize.width, 4);
			g.fillRect(mPageSize.width, 0, 4, mPageSize.height + 4);
			if (mPostPaintingCode != null)
			{
				mPostPaintingCode.run();
			}
		}
		else
		{
			String standByMsg = "Stand By. Drawing...";
			g.setFont(cSTANDBYFONT);
			g.setColor(Color.black);
			int len = g.getFontMetrics().stringWidth(standByMsg);
			g.drawString(standByMsg, (mPageSize.width / 2) - (len / 2), 100);
		}
	}

	/** Calculates PreferredSize of panel. Calculates the preferred size (Width and Height) based on a page
	* size of 8.5x11 or 11x8.5.
	*/
	public Dimension getPreferredSize()
	{
		if (mPageSize == null)
		{
			if( !mLandscape )
				mPageSize = new Dimension((int)(TemplateObjectProperties.getDPI() * 8.5f), (int)(TemplateObjectProperties.getDPI() * 11f));
			else
				mPageSize = new Dimension((int)(TemplateObjectProperties.getDPI() * 11f), (int)(TemplateObjectProperties.getDPI() * 8.5f));
		}

		return mPageSize;
	}
	class RenderThread extends Thread
	{
		/** The page and the buffer as paint asked for them: the page or the orientation may change while drawing */
		private int mRenderPage = mPage;
		private Image mRenderBuffer = mDoubleBuffer;

		public void run()
		{
			Graphics g = mRenderBuffer.getGraphics();	// Graphics from mDoubleBuffer
			g.setColor(Color.white);
			g.fillRect(0, 0, getPreferredSize().width, getPreferredSize().height);

			mPagePrinter.print(g, mRenderPage, getPreferredSize());

			if (mRenderBuffer == mDoubleBuffer)
				setLastDrawnPage(mRenderPage);
			mDrawing = false;
			repaint();
		}
	} // end inner class RenderThread
}
