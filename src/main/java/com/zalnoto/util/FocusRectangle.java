/*
 * Keeps a rectangle with four square corner handles that can be hit-tested, drawn and dragged to
 * resize it. contains maps a point to the corner whose handle covers it. move takes that corner
 * code and a new point, clamps the point, then resizes. drawTo paints the outline and handles in
 * XOR mode. contains and drawTo both place the handles from mBounds, mInflation and cCPSIZE, so a
 * change to one placement formula must be made in both. The optional minimum and maximum sizes are
 * read only by move.
 */
package com.zalnoto.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class FocusRectangle {
    /**
     * Live bounds; getBounds hands out this same object, so a caller that edits the returned
     * Rectangle resizes the focus rectangle directly.
     */
    private DeluxeRectangle mBounds = new DeluxeRectangle();
    public Rectangle getBounds() {
        return mBounds;
    }
    public void setBounds(Rectangle pBounds) {
        // Replaces the bounds object instead of updating it, so a Rectangle fetched earlier from
        // getBounds no longer tracks this instance.
        mBounds = new DeluxeRectangle(pBounds);
    }
    private float mProportionRatio = (float)0.0;
    private boolean mConstrainProportions = false;
    /**
     * When turned on, the width is rederived at once from the current height and truncated: ratio
     * 1.5 and height 40 give width 60.
     */
    private void setConstrainProportions(boolean pState, float pRatio) {
        mConstrainProportions = pState;
        mProportionRatio = pRatio;
        if (mConstrainProportions) {
            mBounds.width = (int)(mBounds.height * mProportionRatio);
        }
    }
    private Dimension mMinimumSize = null;
    public void setMinimumSize(Dimension pSize) {
        mMinimumSize = pSize;
    }
    /**
     * Null means no upper limit; when set, move uses its width and height as the largest x and y a
     * dragged corner may reach, not as a size.
     */
    private Dimension mMaximumSize = null;
    public void setMaximumSize(Dimension pSize) {
        mMaximumSize = pSize;
    }
    /**
     * Pushes each handle outward from its corner by this many pixels; at zero the handles sit
     * centred on the corners.
     */
    private Dimension mInflation = new Dimension(0, 0);
    /**
     * Side of each square handle; subtracting half of it centres the handle, so a 6 by 6 handle
     * starts 3 pixels before its corner.
     */
    static final Dimension cCPSIZE = new Dimension(6, 6);
    public FocusRectangle(Rectangle pRect) {
        mBounds.setBounds(pRect);
        }
    /**
     * Returns the corner code whose handle holds pPoint, or -1 when none does. Handles are tested
     * top-left, top-right, bottom-right, bottom-left, and the first hit wins where handles
     * overlap. Example: bounds at 10,20 put the top-left handle at 7,17, so the point 9,19 returns
     * the top-left code.
     */
    public int contains(Point pPoint) {
        Rectangle rect = new Rectangle();
        rect.width  = cCPSIZE.width;
        rect.height = cCPSIZE.height;    
        rect.x = mBounds.x - cCPSIZE.width / 2 - mInflation.width;
        rect.y = mBounds.y - cCPSIZE.height / 2 - mInflation.height;
        if (rect.contains(pPoint)) {
            return DeluxeRectangle.cTOPLEFT;
        }
        rect.x = mBounds.x + mBounds.width - cCPSIZE.width / 2 + mInflation.width;
        rect.y = mBounds.y - cCPSIZE.height / 2 - mInflation.height;
        if (rect.contains(pPoint)) {
            return DeluxeRectangle.cTOPRIGHT;
        }
        rect.x = mBounds.x + mBounds.width - cCPSIZE.width / 2 - mInflation.height;
        rect.y = mBounds.y + mBounds.height - cCPSIZE.height / 2 + mInflation.height;
        if (rect.contains(pPoint)) {
            return DeluxeRectangle.cBOTTOMRIGHT;
        }
        rect.x = mBounds.x - cCPSIZE.width / 2 - mInflation.width;
        rect.y = mBounds.y + mBounds.height - cCPSIZE.height / 2 + mInflation.height;
        if (rect.contains(pPoint)) {
            return DeluxeRectangle.cBOTTOMLEFT;
        }
        return -1;
    }
    /**
     * XOR drawing against white means a second call with unchanged bounds erases what the first
     * drew; paint mode is restored at the end so later drawing on this Graphics is not XORed.
     */
    public void drawTo(Graphics g) {
        g.setXORMode(Color.white);
        g.setColor(Color.black);
        g.drawRect(mBounds.x, mBounds.y, mBounds.width, mBounds.height);
        Rectangle rect = new Rectangle();
        rect.width  = cCPSIZE.width;
        rect.height = cCPSIZE.height;
        rect.x = mBounds.x - cCPSIZE.width / 2 - mInflation.width;
        rect.y = mBounds.y - cCPSIZE.height / 2 - mInflation.height;
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        rect.x = mBounds.x + mBounds.width - cCPSIZE.width / 2 + mInflation.width;
        rect.y = mBounds.y - cCPSIZE.height / 2 - mInflation.height;
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        rect.x = mBounds.x + mBounds.width - cCPSIZE.width / 2 - mInflation.height;
        rect.y = mBounds.y + mBounds.height - cCPSIZE.height / 2 + mInflation.height;
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        rect.x = mBounds.x - cCPSIZE.width / 2 - mInflation.width;
        rect.y = mBounds.y + mBounds.height - cCPSIZE.height / 2 + mInflation.height;
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setPaintMode();
        }
    /**
     * Clamps pNewPoint in place, so the caller's Point is altered, then passes it to the matching
     * corner setter. Clamps run in order: not below zero, not past the maximum, at least 2 pixels
     * from the opposite edges, then the minimum size, which runs last and so overrides the others.
     */
    public void move(int pSelectedPoint, Point pNewPoint) {
        // -1 is the no-hit result of contains; 4 and above are rejected outright.
        if ((pSelectedPoint == -1) || (pSelectedPoint >= 4)) { return; }
        if (pNewPoint.x < 0) { pNewPoint.x = 0; }
        if (pNewPoint.y < 0) { pNewPoint.y = 0; }
        if (mMaximumSize != null) {
            if (pNewPoint.x > mMaximumSize.width) { pNewPoint.x = mMaximumSize.width; }
            if (pNewPoint.y > mMaximumSize.height) { pNewPoint.y = mMaximumSize.height; }
        }
        switch (pSelectedPoint) {
            case DeluxeRectangle.cTOPLEFT: { 
              if (mConstrainProportions) {
                  //  Does nothing at this point
              }
              // With x 10 and width 50 the right edge is 60, so a point at x 59 becomes 58,
              // leaving at least 2 pixels of width.
              if (pNewPoint.x > mBounds.x + mBounds.width - 2) {
                  pNewPoint.x = mBounds.x + mBounds.width - 2;
              }
              if (pNewPoint.y > mBounds.y + mBounds.height - 2) {
                  pNewPoint.y = mBounds.y + mBounds.height - 2;
              }
              if (mMinimumSize != null) {
                  // Continuing that case with a minimum width of 20, the width 10 - 58 + 50 = 2 is
                  // too small, so x becomes 60 - 20 = 40.
                  if (mBounds.x - pNewPoint.x + mBounds.width < mMinimumSize.width) {
                      pNewPoint.x = mBounds.x + mBounds.width - mMinimumSize.width;
                  }
                  if (mBounds.y - pNewPoint.y + mBounds.height < mMinimumSize.height) {
                      pNewPoint.y = mBounds.y + mBounds.height - mMinimumSize.height;
                  }
              }
              mBounds.setTopLeft(pNewPoint);
              break; }
            case DeluxeRectangle.cTOPRIGHT: {
              if (mConstrainProportions) {
                  //  Does nothing at this point
                  }
              if (pNewPoint.x < mBounds.x + 2) {
                  pNewPoint.x = mBounds.x + 2;
              }
              if (pNewPoint.y > mBounds.y + mBounds.height - 2) {
                  pNewPoint.y = mBounds.y + mBounds.height - 2;
              }
              if (mMinimumSize != null) {
                  if (pNewPoint.x - mBounds.x < mMinimumSize.width) {
                      pNewPoint.x = mMinimumSize.width + mBounds.x;
                  }
                  if (mBounds.y - pNewPoint.y + mBounds.height < mMinimumSize.height) {
                      pNewPoint.y = mBounds.y + mBounds.height - mMinimumSize.height;
                  }
              }
              mBounds.setTopRight(pNewPoint);
              break; }
            case DeluxeRectangle.cBOTTOMRIGHT: {
              if (mConstrainProportions) {
                  //  Does nothing at this point
              }
              if (pNewPoint.x < mBounds.x + 2) {
                  pNewPoint.x = mBounds.x + 2;
              }
              if (pNewPoint.y < mBounds.y + 2) {
                  pNewPoint.y = mBounds.y + 2;
              }
              if (mMinimumSize != null) {
                  if (pNewPoint.x - mBounds.x < mMinimumSize.width) {
                      pNewPoint.x = mMinimumSize.width + mBounds.x;
                  }
                  if (pNewPoint.y - mBounds.y < mMinimumSize.height) {
                      pNewPoint.y = mMinimumSize.height + mBounds.y;
                  }
              }
              mBounds.setBottomRight(pNewPoint);
              break; }
            case DeluxeRectangle.cBOTTOMLEFT: {
              if (mConstrainProportions) {
                  //  Does nothing at this point
              }
              if (pNewPoint.x > mBounds.x + mBounds.width - 2) {
                  pNewPoint.x = mBounds.x + mBounds.width - 2;
              }
              if (pNewPoint.y < mBounds.y + 2) {
                  pNewPoint.y = mBounds.y + 2;
              }
              if (mMinimumSize != null) {
                  if (mBounds.x - pNewPoint.x + mBounds.width < mMinimumSize.width) {
                      pNewPoint.x = mBounds.x + mBounds.width - mMinimumSize.width;
                  }
                  if (pNewPoint.y - mBounds.y < mMinimumSize.height) {
                      pNewPoint.y = mMinimumSize.height + mBounds.y;
                  }
              }
              mBounds.setBottomLeft(pNewPoint);
              break; }
            default: { break; }
        }
        return;
    }
}
