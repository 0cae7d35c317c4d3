package com.zalnoto.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/******************************************************************************
**	A Rectangle that can return the locations of the four corners
**/

public class DeluxeRectangle extends Rectangle
{
	//***********************************************************************
	//	Constants
	//***********************************************************************
	
	public static final int cTOPLEFT = 0;
	/**
	 * Corner ids run clockwise from top left, 0 to 3; getCorner maps each to its getter and
	 * rejects any other value.
	 */
	public static final int cTOPRIGHT = 1;
	public static final int cBOTTOMRIGHT = 2;
	public static final int cBOTTOMLEFT = 3;

	//***********************************************************************
	//	Operations
	//***********************************************************************

	/**
	**	Creates a default rectangle.
	**/
	public DeluxeRectangle()
	{
		super();
	}

	/**
	**	Creates a rectangle using specified values for x, y, w,
	**	and h.
	**/
	public DeluxeRectangle(int inX, int inY, int inWidth, int inHeight)
	{
		super(inX, inY, inWidth, inHeight);
	}

	/**
	**	Creates a rectangle using the specified values for width and
	**	height. The x and y values are set to zero.
	**/
	public DeluxeRectangle(int inWidth, int inHeight)
	{
		super(inWidth, inHeight);
	}

	/**
	**	Creates a rectangle using the specified point and dimension
	**	values.
	**/
	public DeluxeRectangle(Point inPoint, Dimension inDimension)
	{
		super(inPoint, inDimension);
	}

	/**
	**	Creates a rectangle using the specified point values as top
	**	left and bottom right corners, respectively.
	**/
	public DeluxeRectangle(Point inTopLeft, Point inBottomRight)
	{
		// Width and height are the coordinate differences, so (2,3) and (10,7) give x 2, y 3,
		// width 8, height 4. A second point left of or above the first yields a negative width or
		// height; nothing reorders the points.
		super(inTopLeft.x, inTopLeft.y, inBottomRight.x - inTopLeft.x, inBottomRight.y - inTopLeft.y);
	}

	/**
	**	Creates a rectangle using the specified rectangle point and
	**	dimension values.
	**/
	public DeluxeRectangle(Rectangle inRectangle)
	{
		super(inRectangle);
	}

	/**
	**	Gets the top left corner point.
	**/
	public Point getTopLeft()
	{
		return new Point(x, y);
	}

	/**
	**	Gets the top right corner point.
	**/
	public Point getTopRight()
	{
		// Right and bottom corners are x + width and y + height, the far edges as
		// java.awt.Rectangle measures them.
		return new Point(x + width, y);
	}

	/**
	**	Gets the bottom right corner point.
	**/
	public Point getBottomRight()
	{
		return new Point(x + width, y + height);
	}

	/**
	**	Gets the bottom left corner point.
	**/
	public Point getBottomLeft()
	{
		return new Point(x, y + height);
	}

	/**
	**	Gets the top left corner x value.
	**/
	public int getTopLeftX()
	{
		return x;
	}

	/**
	**	Gets the top left corner y value.
	**/
	public int getTopLeftY()
	{
		return y;
	}

	/**
	**	Gets the top right corner x value.
	**/
	public int getTopRightX()
	{
		return x + width;
	}

	/**
	**	Gets the top right corner y value.
	**/
	public int getTopRightY()
	{
		return y;
	}

	/**
	**	Gets the bottom right corner x value.
	**/
	public int getBottomRightX()
	{
		return x + width;
	}

	/**
	**	Gets the bottom right corner y value.
	**/
	public int getBottomRightY()
	{
		return y + height;
	}

	/**
	**	Gets the bottom left corner x value.
	**/
	public int getBottomLeftX()
	{
		return x;
	}

	/**
	**	Gets the bottom left corner y value.
	**/
	public int getBottomLeftY()
	{
		return y + height;
	}

	/**
	**	Sets the top left corner to a new position, adjusting the
	**	width and height accordingly. The bottom right corner is
	**	pinned.
	**/
	public void setTopLeft(int inNewX, int inNewY)
	{
		// Width and height must be adjusted while x and y still hold their old values, so the
		// assignments come last. With x 10, width 20 and a new x of 4, width becomes 26 and the
		// right edge stays at 30.
		width += x - inNewX;
		height += y - inNewY;
		x = inNewX;
		y = inNewY;
	}

	/**
	**	Sets the top right corner to a new position, adjusting the
	**	width and height accordingly. The bottom left corner is
	**	pinned.
	**/
	public void setTopRight(int inNewX, int inNewY)
	{
		// x stays put, so width is measured from it directly; y moves and must be used before it
		// is overwritten.
		width = inNewX - x;
		height += y - inNewY;
		y = inNewY;
	}

	/**
	**	Sets the bottom right corner to a new position, adjusting the
	**	width and height accordingly. The top left corner is pinned.
	**/
	public void setBottomRight(int inNewX, int inNewY)
	{
		// Only width and height change because the top left corner is x and y itself.
		width = inNewX - x;
		height = inNewY - y;
	}

	/**
	**	Sets the bottom left corner to a new position, adjusting the
	**	width and height accordingly. The top right corner is pinned.
	**/
	public void setBottomLeft(int inNewX, int inNewY)
	{
		// Uses the old x before assigning the new one, keeping the right edge fixed.
		width += x - inNewX;
		height = inNewY - y;
		x = inNewX;
	}

	/**
	**	Sets the top left corner to a new position, adjusting the
	**	width and height accordingly. The bottom right corner is
	**	pinned.
	**/
	public void setTopLeft(Point inNewPoint)
	{
		setTopLeft(inNewPoint.x, inNewPoint.y);
	}

	/**
	**	Sets the top right corner to a new position, adjusting the
	**	width and height accordingly. The bottom left corner is
	**	pinned.
	**/
	public void setTopRight(Point inNewPoint)
	{
		setTopRight(inNewPoint.x, inNewPoint.y);
	}

	/**
	**	Sets the bottom right corner to a new position, adjusting the
	**	width and height accordingly. The top left corner is pinned.
	**/
	public void setBottomRight(Point inNewPoint)
	{
		setBottomRight(inNewPoint.x, inNewPoint.y);
	}

	/**
	**	Sets the bottom left corner to a new position, adjusting the
	**	width and height accordingly. The top right corner is pinned.
	**/
	public void setBottomLeft(Point inNewPoint)
	{
		setBottomLeft(inNewPoint.x, inNewPoint.y);
	}

	/**
	**	Sets the top left corner x value.
	**/
	public void setTopLeftX(int inNewX)
	{
		// Setting either left-corner x moves the left edge with the right edge fixed, so
		// setTopLeftX and setBottomLeftX do the same thing.
		width += x - inNewX;
		x = inNewX;
	}

	/**
	**	Sets the top left corner y value.
	**/
	public void setTopLeftY(int inNewY)
	{
		height += y - inNewY;
		y = inNewY;
	}

	/**
	**	Sets the top right corner x value.
	**/
	public void setTopRightX(int inNewX)
	{
		// Only the right edge moves; x is left alone.
		width = inNewX - x;
	}

	/**
	**	Sets the top right corner y value.
	**/
	public void setTopRightY(int inNewY)
	{
		height += y - inNewY;
		y = inNewY;
	}

	/**
	**	Sets the bottom right corner x value.
	**/
	public void setBottomRightX(int inNewX)
	{
		width = inNewX - x;
	}

	/**
	**	Sets the bottom right corner y value.
	**/
	public void setBottomRightY(int inNewY)
	{
		height = inNewY - y;
	}

	/**
	**	Sets the bottom left corner x value.
	**/
	public void setBottomLeftX(int inNewX)
	{
		width += x - inNewX;
		x = inNewX;
	}

	/**
	**	Sets the bottom left corner y value.
	**/
	public void setBottomLeftY(int inNewY)
	{
		// Only the bottom edge moves; y is left alone.
		height = inNewY - y;
	}

	/**
	**	Returns the specified corner point.
	**/
	public Point getCorner(int inCorner)
		throws IllegalArgumentException
	{
		// Each call returns a new Point, so changing it does not move the rectangle.
		switch (inCorner)
			{
			case cTOPLEFT:
				return getTopLeft();
			case cTOPRIGHT:
				return getTopRight();
			case cBOTTOMRIGHT:
				return getBottomRight();
			case cBOTTOMLEFT:
				return getBottomLeft();
			default:
				throw new IllegalArgumentException("DeluxeRectangle: Unknown corner specifier!");
			}
	}

}
