package com.zalnoto.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * This class generates rulers for panels.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-javax.swing.JComponent
 *       |
 *       +-com.zalnoto.util.Ruler
 * </pre>
 */
public class Ruler extends JComponent
{
    /**
     * Thickness in pixels across the ruler. The longest tick, 8, fits inside it.
     */
    protected final static int cSIZE = 13;
    public static final int cHORIZONTAL = 0;
    public static final int cVERTICAL = 1;
    /**
     * Any value other than cHORIZONTAL is painted as vertical.
     */
    protected int mOrientation = -1;
    protected float mResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * Static, so every Ruler shares one tracking location.
     */
    protected static Point mMouseLocation = null;
    /**
     * used to set the mouse location
     * @param p Point
     */
    public void setMouseLocation(Point p)
    {
	mMouseLocation = p;
    }
    private float mPrecision = 0;

    /**
     * Constructs a new <code>Ruler</code> object with pixel resolution
     * @param orientation Ruler.cHORIZONTAL or Ruler.cVERTICAL
     */
    public Ruler (int orientation)
    {
	super();
	mOrientation = orientation;
	// Sixteen ticks per inch. At 96 dpi the ticks are 6 pixels apart.
	mPrecision = mResolution/16.0f;
    }

    /**
     * Constructs a new <code>Ruler</code> object with a specific resolution
     * @param orientation Ruler.cHORIZONTAL or Ruler.cVERTICAL
     * @param resolution the resolution of the image
     */
    public Ruler (int orientation, float resolution)
    {
	super();
	mOrientation = orientation;
	mResolution = resolution;
	mPrecision = mResolution/16.0f;
    }

    /**
     * Sets the preferred height for the ruler. Use this method only if the ruler is vertical.
     * @param y int y value
     */
    public void setPreferredHeight(int y)
    {
	setPreferredSize(new Dimension(cSIZE, y));
    }

    /**
     * Sets the preferred width for the ruler. Use this method only if the ruler is horizontal.
     * @param x int x value
     */
    public void setPreferredWidth(int x)
    {
	setPreferredSize(new Dimension(x, cSIZE));
    }

    /**
     * Indexed by tick position within an inch: 0 is the inch mark, 8 the half, 4 and 12 the
     * quarters, and odd indices the sixteenths.
     */
    private static final int[] cTICKLENGTHSINCH = 
		{8,  2, 4, 2,  6, 2, 4, 2,  7, 2, 4, 2,  6, 2, 4, 2};
    private static final Font cLABELFONT =
    		new Font( "SansSerif", Font.PLAIN, 8 );
    public void paintBackground(Graphics g)
    {
	Rectangle clip = g.getClipBounds();
	// white out background
	g.setColor(Color.white);
	g.fillRect(clip.x, clip.y, clip.width, clip.height);
	
	// draw border
	g.setColor(Color.black);
	// The border goes on the clip's last row or column, which is the component's edge when the
	// whole ruler repaints.
	if (mOrientation == cHORIZONTAL)
	{
	    g.drawLine (clip.x, clip.y+clip.height-1, clip.x+clip.width-1, clip.y+clip.height-1);
	}
	else
	{
	    g.drawLine (clip.x+clip.width-1, clip.y, clip.x+clip.width-1, clip.y+clip.height-1);
	}
    }
    public void paintComponent(Graphics g)
    {
	Rectangle clip = g.getClipBounds();
	if(isOpaque())paintBackground(g);

	g.setFont(cLABELFONT);

	float ll = 0;   // first tick on left or top border
	float lu = 0;  // last tick (invisible) on right or bottom border
	Rectangle tickLabel = null;  // invisible tick label
	int counter = 0;
	if (mOrientation == cHORIZONTAL)
	{
	    // Snaps the start down to a tick and the end one tick past the clip, so partly visible
	    // ticks are drawn. At 6 pixels per tick, a clip from 20 to 50 gives ll 18 and lu 54.
	    ll = ((int)(clip.x / mPrecision)) * mPrecision;
	    lu = ((int)(1+((float)(clip.x+clip.width)) / mPrecision)) * mPrecision;
	}
	else
	{
	    ll = ((int)(clip.y / mPrecision)) * mPrecision;
	    lu = ((int)(1+((float)(clip.y+clip.height)) / mPrecision)) * mPrecision;
	}
	// Keeps the tick pattern aligned with whole inches however far the clip starts.
	int current = (int)(ll / mPrecision) % 16;
	tickLabel = null;

	g.setColor(Color.black);
	if (mOrientation == cHORIZONTAL)
	{
	    for (float i=ll; i<lu; i+=mPrecision)
	    {
		g.drawLine((int)(i), 0, (int)(i), cTICKLENGTHSINCH[current]);

		// draw labels
		if ((i % (int)mResolution) == 0)
		{
		    // Reached only where i is a whole multiple of the integer resolution. The label is the
		    // inch count.
		    g.drawString(Integer.toString ((int)(i/mResolution)), (int)(i)+2,
			cTICKLENGTHSINCH[current]+2+1);
		}
		current++;
		if (current >= cTICKLENGTHSINCH.length) current = 0;
	    }
	    // draw tracking mark
	    g.setColor(Color.red);
	    if (mMouseLocation != null)
	    {
		// Only x of the shared location is used here; the vertical ruler uses only y.
		g.drawLine(mMouseLocation.x, 0, mMouseLocation.x, cSIZE-1);
	    }
 	}
	else
	{
	    for (float i=ll; i<lu; i+=mPrecision)
	    {
		g.drawLine(0, (int)(i), cTICKLENGTHSINCH[current], (int)(i));

		// draw labels
		if ((i % (int)mResolution) == 0)
		{
		    String s = Integer.toString ((int)(i/mResolution));
		    // Right-aligns the label on the tick's end and puts its baseline just below the tick.
		    g.drawString(s, cTICKLENGTHSINCH[current]-g.getFontMetrics().stringWidth(s),
				 ((int)i)+(g.getFontMetrics().getMaxAscent())+2);
		}

		current++;
		if (current >= cTICKLENGTHSINCH.length) current = 0;
	    }
	    // draw tracking mark
	    g.setColor(Color.red);
	    if (mMouseLocation != null)
	    {
		g.drawLine(0, mMouseLocation.y, cSIZE-1, mMouseLocation.y);
	    }
	}
   }
}
