package com.zalnoto.sis.tb;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Subclass of TemplateObject that represents a Line object.
 */
public class TemplateLine extends TemplateObject
{
	/**
	 * Construct from template properties
	 */
	public TemplateLine(Template inTemplate, TemplateObjectProperties inProps)
	{
		super(inTemplate, inProps);
		mObjectType = 0;
	}
	
	/**
	 * Basic constructor
	 */
	public TemplateLine(Template inTemplate)
	{
		super(inTemplate);
		mObjectType = 0;
	}

	/**
	 * Draw this object to screen
	 */
	public void drawTo(Graphics inGraphics, int inX, int inY)
	{
		if(isVisible() == false) return;
		inGraphics.setColor(mPenColor);
		// Near-vertical or near-horizontal lines are drawn straight. Example: at 300 DPI, a width
		// up to 9 draws a vertical line.
		if(mBounds.width <= cSnapStraightPercent * this.getDPI())
			inGraphics.drawLine(mBounds.x + inX, mBounds.y + inY, mBounds.x + inX, mBounds.y + mBounds.height + inY);
		else if(mBounds.height <= cSnapStraightPercent * this.getDPI())
			inGraphics.drawLine(mBounds.x + inX, mBounds.y + inY, mBounds.x + mBounds.width + inX, mBounds.y + inY);
		else
			inGraphics.drawLine(mBounds.x + inX, mBounds.y + inY, mBounds.x + mBounds.width + inX, mBounds.y + mBounds.height + inY);
	}

	private static final float cSnapStraightPercent = .03f;
	
	/**
	 * Overriding contains or reimplementing it because we need to be able to
	 * `hit' the line too. Uses the determinant to get the distance of the
	 * point from the line.
	 */
	public boolean contains(Point inPoint)
	{
		double ax, ay, bx, xPrime, yPrime;
		
		// The distance is measured to the infinite line through both corners, so points past
		// either end within the limit also hit.
		ax = mBounds.x - (mBounds.x + mBounds.width);
		ay = mBounds.y - (mBounds.y + mBounds.height);
		xPrime = inPoint.x - mBounds.x;
		yPrime = inPoint.y - mBounds.y;
		
		double vectorLength = Math.sqrt(ax * ax + ay * ay);
		// Cross product divided by length is the perpendicular distance. Example: a line from
		// (0,0) to (10,0) and point (5,3) give |-30| / 10 = 3, a hit.
		bx = ax * yPrime - ay * xPrime; // get the determinant
		bx = Math.abs(bx / vectorLength); // get the unit vector times the
		// magnitude
		
		return bx < 10;
	}
}
