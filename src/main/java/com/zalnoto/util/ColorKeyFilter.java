/*
 * Image filter that makes pixels transparent by comparing each with a key color: in cEQUALS mode
 * pixels close to the key lose their alpha, in cNOT_EQUALS mode all other pixels do. Closeness is
 * the squared RGB distance to the key, and the filtered array is passed on with setPixels.
 */
package com.zalnoto.util;

import com.sun.jimi.core.filters.RGBAllFilter;

import java.awt.Color;
import java.awt.image.ImageProducer;

public class ColorKeyFilter extends RGBAllFilter
{
    public static final int cNOT_EQUALS = 0;
    public static final int cEQUALS     = 1;
    
    private int mColorKey = Color.blue.getRGB();
    private int mComparisonTest = cEQUALS;
    private float mTolerance = 0.0f;
    private int  mColorKeyRed;
    private int  mColorKeyGreen;
    private int  mColorKeyBlue;
    
    /**
     * Keeps the cEQUALS test and tolerance 0, so only pixels equal to the key in all four channels
     * match, since no squared distance is below 0.
     */
    public ColorKeyFilter(ImageProducer pProducer, int pColorKey)
    {
        super(pProducer);
        mColorKey = pColorKey;
        // The key's channels are split once here for the distance test, which leaves alpha out.
        mColorKeyRed = (mColorKey & 0x00FF0000) >> 16;
        mColorKeyGreen = (mColorKey & 0x0000FF00) >> 8;
        mColorKeyBlue = (mColorKey & 0x000000FF) >> 0;
    }
    
    public ColorKeyFilter(ImageProducer pProducer, int pColorKey, int pComparisonTest, float pTolerance)
    {
        super(pProducer);
        mColorKey = pColorKey;
        mComparisonTest = pComparisonTest;
        mTolerance = pTolerance;
        mColorKeyRed = (mColorKey & 0x00FF0000) >> 16;
        mColorKeyGreen = (mColorKey & 0x0000FF00) >> 8;
        mColorKeyBlue = (mColorKey & 0x000000FF) >> 0;
    }
    
    public void filterRGBAll(int pWidth, int pHeight, int[][] pARGB)
    {
        for (int aX = 0; aX < pWidth; ++aX)
        {
            for (int aY = 0; aY < pHeight; ++aY)
            {
                int aValue = pARGB[aY][aX];
                // >> sign-extends, so an alpha of 0xFF comes out as -1, but shifting it back by 24
                // restores 0xFF000000, so the unchanged case rebuilds the same pixel.
                int aAlpha = (aValue & 0xFF000000) >> 24;
                int aRed   = (aValue & 0x00FF0000) >> 16;
                int aGreen = (aValue & 0x0000FF00) >> 8;
                int aBlue  = (aValue & 0x000000FF) >> 0;
                boolean aMatch = withinTolerance(aValue);
                if (aMatch && mComparisonTest == cEQUALS)
                {
                    pARGB[aY][aX] = 0 << 24 | aRed << 16 | aGreen << 8 | aBlue << 0;
                }
                else if (!aMatch && mComparisonTest == cNOT_EQUALS)
                {
                    pARGB[aY][aX] = 0 << 24 | aRed << 16 | aGreen << 8 | aBlue << 0;
                }
                else
                {
                    pARGB[aY][aX] = aAlpha << 24 | aRed << 16 | aGreen << 8 | aBlue << 0; 
                }
            }
        }
        setPixels(pWidth, pHeight, pARGB);
    }
    
    private boolean withinTolerance(int pValue)
    {
        if (pValue == mColorKey)
        {
            return true;
        }
        
        int aRed   = (pValue & 0x00FF0000) >> 16;
        int aGreen = (pValue & 0x0000FF00) >> 8;
        int aBlue  = (pValue & 0x000000FF) >> 0;
        int aRedDiff   = aRed - mColorKeyRed;
        int aGreenDiff = aGreen - mColorKeyGreen;
        int aBlueDiff  = aBlue - mColorKeyBlue;
        // Tolerance is compared with the squared distance: with tolerance 100 and key 0x0000FF, a
        // pixel with channels 3, 3, 252 differs by 3, 3, -3, giving 27, which matches.
        return (aRedDiff * aRedDiff + aGreenDiff * aGreenDiff + aBlueDiff * aBlueDiff) < mTolerance;
    }
}
