package com.zalnoto.sis.tb;

import java.awt.Graphics;

/**
 * <code>TemplateRectangle</code> implements a rectangle-like object
 * on the screen for a <code>Template</code>.
 */
public class TemplateRectangle extends TemplateObject
{
	/**
	 * Constructor, which takes one parameter.<br>
	 * 
	 * @param	pTemplate		reference to the <code>Template</code> that this
	 *							object will belong to.
	 */
	public TemplateRectangle(Template pTemplate)
	{
		// call constructor of super
		super(pTemplate);
		
		// set the object type (1 = rectangle)
		mObjectType = 1;
	}


	/**
	 * Constructor, which takes two parameters.<br>
	 * 
	 * @param	pTemplate			reference to the <code>Template</code> that this
	 * 								object will belong to.
	 * @param	pProperties			reference to a {@link TemplateObjectProperties}
	 *								object to use to initialize the object.
	 */
	public TemplateRectangle(Template pTemplate, TemplateObjectProperties pProperties)
	{
		// call constructor of super
		super(pTemplate, pProperties);
		
		// set the object type (1 = rectangle)
		mObjectType = 1;
	}


	/**
	 * Draws the object to the specified <code>Graphics</code>, optionally offset
	 * from the origin of the object by the offset parameters.<br>
	 *
	 * @param	pGraphics		the <code>Graphics</code> object to draw to
	 * @param	pOffsetX		the x offset from the origin of the object to apply to the point
	 * @param	pOffsetY		the y offset from the origin of the object to apply to the point
	 */
	@Override
	public void drawTo(Graphics pGraphics, int pOffsetX, int pOffsetY)
	{
		// not visible?
		if (isVisible() == false)
		{
			return;
		}

		// The fill is painted before the outline so the pen color stays on top. Math.abs flips a
		// negative width or height but not the origin, so such a rectangle extends right and down
		// from x, y rather than left or up. drawRect covers one pixel more than fillRect in each
		// direction.
		if (mIsFilled == true)
		{
			pGraphics.setColor(mFillColor);
			pGraphics.fillRect(mBounds.x + pOffsetX,
								mBounds.y + pOffsetY,
								Math.abs(mBounds.width),
								Math.abs(mBounds.height));
		}
		
		pGraphics.setColor(mPenColor);
		pGraphics.drawRect(mBounds.x + pOffsetX,
							mBounds.y + pOffsetY,
							Math.abs(mBounds.width),
							Math.abs(mBounds.height));
	}


	/**
	 * Returns a clone of this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// clone using this method within TemplateObject and return it
		return super.clone();
	}
	
}
