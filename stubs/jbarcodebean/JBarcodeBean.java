/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * a Swing component that paints its code as bars in the chosen code type, the bars spread
 * over the component's width (with a quiet zone of ten modules on each side), the text of the
 * code under them when asked. A code the type cannot encode paints no bars.
 */
package jbarcodebean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class JBarcodeBean extends JComponent
{
	private static final int cQUIET_ZONE = 10;
	private static final int cPREFERRED_MODULE_WIDTH = 2;

	private AbstractBarcodeStrategy mCodeType = new Code39();
	private String mCode = "";
	private boolean mShowText = true;
	private int mBarcodeHeight = 40;
	private Color mBarcodeBackground = Color.white;

	public JBarcodeBean()
	{
		setForeground(Color.black);
		setBackground(Color.white);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		// painted straight onto print and template graphics: no back buffer
		setDoubleBuffered(false);
		setSize(getPreferredSize());
	}

	public void setCodeType(AbstractBarcodeStrategy pCodeType)
	{
		mCodeType = pCodeType;
		fitSize();
	}

	public void setCode(String pCode)
	{
		mCode = pCode;
		fitSize();
	}

	public void setShowText(boolean pShowText)
	{
		mShowText = pShowText;
		fitSize();
	}

	public void setBarcodeHeight(int pBarcodeHeight)
	{
		mBarcodeHeight = pBarcodeHeight;
		repaint();
	}

	public Color getBarcodeBackground()
	{
		return mBarcodeBackground;
	}

	public void setBarcodeBackground(Color pBarcodeBackground)
	{
		mBarcodeBackground = pBarcodeBackground;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		int modules = 2 * cQUIET_ZONE;
		int[] widths = bars();
		for (int i = 0; i < widths.length; i++)
			modules += widths[i];
		return new Dimension(modules * cPREFERRED_MODULE_WIDTH, mBarcodeHeight + textHeight());
	}

	protected void paintComponent(Graphics pGraphics)
	{
		Graphics2D g = (Graphics2D)pGraphics;
		int width = getWidth();
		int height = getHeight();
		if (mBarcodeBackground != null)
		{
			g.setColor(mBarcodeBackground);
			g.fillRect(0, 0, width, height);
		}

		int[] widths = bars();
		int modules = 2 * cQUIET_ZONE;
		for (int i = 0; i < widths.length; i++)
			modules += widths[i];
		double module = (double)width / modules;
		int barHeight = Math.min(mBarcodeHeight, height - textHeight());

		g.setColor(getForeground());
		double x = cQUIET_ZONE * module;
		for (int i = 0; i < widths.length; i++)
		{
			if (i % 2 == 0)
				g.fill(new Rectangle2D.Double(x, 0, widths[i] * module, barHeight));
			x += widths[i] * module;
		}

		if (mShowText)
		{
			g.setFont(getFont());
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(mCode, (width - metrics.stringWidth(mCode)) / 2, barHeight + metrics.getAscent());
		}
	}

	/** The bar and space widths of the code, none when the code type cannot encode it. */
	private int[] bars()
	{
		try
		{
			return mCodeType.encode(mCode);
		}
		catch (IllegalArgumentException e)
		{
			return new int[0];
		}
	}

	private int textHeight()
	{
		if (!mShowText || getFont() == null)
			return 0;
		return getFontMetrics(getFont()).getHeight();
	}

	/** Takes the size the code needs (a layout manager, or setBounds afterwards, overrides it). */
	private void fitSize()
	{
		setSize(getPreferredSize());
		revalidate();
		repaint();
	}
}
