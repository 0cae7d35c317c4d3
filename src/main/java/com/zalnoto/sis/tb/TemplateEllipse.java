/*
 * Draws an ellipse inscribed in its bounds, optionally filled, and tests whether a point lies
 * inside it; type code 2 is what Template's loaders use to create it.
 */
package com.zalnoto.sis.tb;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Ellipse template object
 */

public class TemplateEllipse extends TemplateObject
{
    public TemplateEllipse(Template templateParent, TemplateObjectProperties properties)
    {
        super(templateParent, properties);
        mObjectType = 2; // ellipse
    }

    public TemplateEllipse(Template templateParent)
    {
        super(templateParent);
        mObjectType = 2; // ellipse
    }

    public void drawTo(Graphics graphics, int offsetx, int offsety)
    {
        if (isVisible() == false)
            return;

        // fill shape, if applicable.
        if (mIsFilled == true)
        {
            // The fill goes first so the outline in the pen colour is drawn on top of it.
            graphics.setColor(mFillColor);
            graphics.fillOval(mBounds.x + offsetx, mBounds.y + offsety,
                Math.abs(mBounds.width), Math.abs(mBounds.height));
        }
        graphics.setColor(mPenColor);
        graphics.drawOval(mBounds.x + offsetx, mBounds.y + offsety,
            Math.abs(mBounds.width), Math.abs(mBounds.height));
    }

    /**
     * Uses the ellipse rule ((x - cx)/a)^2 + ((y - cy)/b)^2 < 1 with half-width a and half-height
     * b. For bounds at 0,0 sized 10 by 4, point (9,2) gives 16/25 and is inside, while (5,4) gives
     * exactly 1 and counts as outside.
     */
    public boolean contains(Point location)
    {
        float topY = mBounds.y;
        float leftX = mBounds.x;
        float bottomY = topY + mBounds.height;
        float rightX = leftX + mBounds.width;

        // determine if point is in this ellipse
        return ( ( (location.x - (leftX + rightX) / 2.0f) * (location.x -
            (leftX + rightX) / 2.0f)) /
                ((leftX - rightX) / 2.0f * ( (leftX - rightX) / 2.0f)) +
                ( (location.y - (topY + bottomY) / 2.0f) * (location.y -
                    (topY + bottomY) / 2.0f)) /
                ((topY - bottomY) / 2.0f * ( (topY - bottomY) / 2.0f)) <
                1.0f);
    }

}
