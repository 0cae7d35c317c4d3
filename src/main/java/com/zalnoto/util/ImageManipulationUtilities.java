/*
 * Blends, color-keys, rotates and flips images. Pixels are grabbed as ARGB ints with PixelGrabber
 * and turned back into Images through MemoryImageSource with the default RGB color model. Blending
 * mixes each color channel separately, using the red, green and blue of an alpha Color as three
 * independent weights, and writes opaque results. blendString renders text on a background,
 * records that background as the shared transparent color, and passes its image to
 * blendTransparent, which drops those pixels; that static color stays set for later calls. The
 * array routines treat pixels as row-major, width times height, and return new arrays.
 */
package com.zalnoto.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageManipulationUtilities {
    /**
     * Exact ARGB value blendTransparent treats as see-through; process-wide and overwritten by
     * blendString.
     */
    private static Color mTransparentColor = Color.white;
    public static void setTransparentColor(Color pTransparentColor) {
        mTransparentColor = pTransparentColor;
    }

    private static ColorModel defaultColorModel = ColorModel.getRGBdefault();
    
    private static ColorModel readColorModel    = ColorModel.getRGBdefault();

    /**
     * Linear mix of two 0 to 255 channel values, weighting p2 by pAlpha and p1 by the rest. Alpha
     * 0.5 mixes 100 and 200 into about 150; the cast truncates, so a float result just under a
     * whole number drops one below it.
     */
    private static int alphaFunction(int p1, int p2, float pAlpha) {
        return (int)(((1 - pAlpha) * ((float)p1/255.0f) + pAlpha * ((float)p2/255.0f)) * 255.0f); 
    }

    /**
     * Returns only the pBounds-sized region, not the whole bottom image: the top image is read
     * from its own origin and the bottom from pBounds.x, pBounds.y. Each pAlpha channel weights
     * the top image, so red 255 takes the top's red outright and red 0 keeps the bottom's.
     */
    public static Image blend(Image pBottomImage,
                              Image pTopImage,
                              Color pAlpha,
                              Rectangle pBounds) 
                              throws InterruptedException
    {
        new Profile(true);
        
        int[] pixels1 = new int[pBounds.width * pBounds.height]; 
        PixelGrabber pg1 = new PixelGrabber(pTopImage, 0, 0,
                                            pBounds.width, pBounds.height,
                                            pixels1, 0, pBounds.width);
        // grabPixels blocks until the pixels arrive and throws InterruptedException if the thread
        // is interrupted, which this method passes on.
        pg1.grabPixels();

        int[] pixels2 = new int[pBounds.width * pBounds.height]; 
        PixelGrabber pg2 = new PixelGrabber(pBottomImage, pBounds.x, pBounds.y,
                                            pBounds.width, pBounds.height,
                                            pixels2, 0, pBounds.width);
        pg2.grabPixels();

        float alphaR = pAlpha.getRed()/255.0f;
        float alphaG = pAlpha.getGreen()/255.0f;
        float alphaB = pAlpha.getBlue()/255.0f;

        for( int i = 0; i < pBounds.width * pBounds.height; i++) {
            
            float r1 = ((pixels2[i] >> 16) & 0xff)/255.0f;
            float r2 = ((pixels1[i] >> 16) & 0xff)/255.0f;
            int blendRed = (int)(((1 - alphaR) * r1 + alphaR * r2)* 255);

            float g1 = ((pixels2[i] >> 8) & 0xff)/255.0f;
            float g2 = ((pixels1[i] >> 8) & 0xff)/255.0f;
            int blendGreen = (int)(((1 - alphaG) * g1 + alphaG * g2)* 255);
            
            float b1 = ((pixels2[i] >> 0) & 0xff)/255.0f;
            float b2 = ((pixels1[i] >> 0) & 0xff)/255.0f;
            int blendBlue = (int)(((1 - alphaB) * b1 + alphaB * b2)* 255);
            
            // Alpha is forced to 255, so the result is opaque whatever the inputs held.
            pixels2[i] =  0xff000000 |
                           ((blendRed &0xff) << 16) |
                           ((blendGreen &0xff) << 8) |
                           (blendBlue&0xff) << 0;
        }

        return Toolkit.getDefaultToolkit().
                     createImage(new MemoryImageSource(pBounds.width, 
                                                       pBounds.height, 
                                                       defaultColorModel, 
                                                       pixels2, 0,
                                                       pBounds.width));

    }

    /**
     * Tints the pBounds region of the bottom image with one flat color, each channel weighted
     * toward pColor by the matching pAlpha channel; like blend, it returns just the region.
     */
    public static Image blendRectangle(Image pBottomImage,
                                       Color pColor,
                                       Color pAlpha,
                                       Rectangle pBounds) 
                                       throws InterruptedException
    {
                
        int[] pixels2 = new int[pBounds.width * pBounds.height]; 
        PixelGrabber pg2 = new PixelGrabber(pBottomImage, pBounds.x, pBounds.y,
                                            pBounds.width, pBounds.height,
                                            pixels2, 0, pBounds.width);
        pg2.grabPixels();

        float alphaR = pAlpha.getRed()/255.0f;
        float alphaG = pAlpha.getGreen()/255.0f;
        float alphaB = pAlpha.getBlue()/255.0f;

        for( int i = 0; i < pBounds.width * pBounds.height; i++) {
            int R = alphaFunction(readColorModel.getRed(pixels2[i]),
                                  pColor.getRed(), 
                                  alphaR);
            int G = alphaFunction(readColorModel.getGreen(pixels2[i]),
                                  pColor.getGreen(), 
                                  alphaG);
            int B = alphaFunction(readColorModel.getBlue(pixels2[i]),
                                  pColor.getBlue(), 
                                  alphaB);
            pixels2[i] =  0xff000000 |
                           ((R &0xff) << 16) |
                           ((G &0xff) << 8) |
                           (B&0xff) << 0;
        }

        return Toolkit.getDefaultToolkit().
                createImage(new MemoryImageSource(pBounds.width, 
                        pBounds.height, 
                            defaultColorModel, 
                            pixels2, 0,
                            pBounds.width));

    }

    /**
     * The work image is as wide as the text and as tall as the font ascent, and the text is drawn
     * with that bottom edge as baseline, so descenders fall outside it. The background gets a
     * color computed from pColor and stored as the shared transparent color, so blendTransparent
     * drops every background pixel; text pixels equal to that color drop out too.
     */
    public static Image blendString(Image pBottomImage,
                                    String pString,
                                    Color pColor,
                                    Font pFont,
                                    FontMetrics pFontMetrics,
                                    Color pAlpha,
                                    Point pLocation,
                                    Component pComponent) 
                                    throws InterruptedException
    {
            
        Rectangle bounds = new Rectangle(pLocation.x,
                pLocation.y,
                pFontMetrics.stringWidth(pString),
                pFontMetrics.getAscent());
        Image topImage = pComponent.createImage(bounds.width, 
                bounds.height);
        Graphics g = topImage.getGraphics();
        setTransparentColor(new Color(1-(float)pColor.getRed()/255.0f,1.0f,1.0f));
        g.setColor(mTransparentColor);
        g.fillRect(0,0,bounds.width,bounds.height);
        g.setColor(pColor);
        g.setFont(pFont);
        g.drawString(pString,0,bounds.height);
        return blendTransparent(pBottomImage, 
                                      topImage, 
                                      pAlpha, 
                                      bounds);
    }

    /**
     * Unlike blend, each pAlpha channel here weights the bottom image and the rest goes to the
     * top, so alpha 0 shows the top pixel. Top pixels equal to the transparent color become zero,
     * fully transparent, in the result rather than showing the bottom image.
     */
    public static Image blendTransparent(Image pBottomImage,
                                         Image pTopImage,
                                         Color pAlpha,
                                         Rectangle pBounds) 
                                         throws InterruptedException {
        
 
        int[] pixels1 = new int[pBounds.width * pBounds.height]; 
        PixelGrabber pg1 = new PixelGrabber(pTopImage, 
                0, 0,
                pBounds.width, pBounds.height,
                pixels1, 0, pBounds.width);
        pg1.grabPixels();
        
        int[] pixels2 = new int[pBounds.width * pBounds.height]; 
        PixelGrabber pg2 = new PixelGrabber(pBottomImage, 
                                            pBounds.x, pBounds.y,
                                            pBounds.width, pBounds.height,
                                            pixels2, 0, pBounds.width);
        pg2.grabPixels();
        
        float alphaR = pAlpha.getRed()/255.0f;
        float alphaG = pAlpha.getGreen()/255.0f;
        float alphaB = pAlpha.getBlue()/255.0f;
        
        for( int i = 0; i < pBounds.width * pBounds.height; i++) {
            
            // Compares the whole ARGB word, so a pixel must match the color exactly, alpha
            // included.
            if (pixels1[i] == mTransparentColor.getRGB()) {
                pixels1[i] = 0; //  transparent 
                continue;
            }
            
            int blendRed = alphaFunction(readColorModel.getRed(pixels1[i]),
                                         readColorModel.getRed(pixels2[i]), 
                                         alphaR);
            
            int blendGreen = alphaFunction(readColorModel.getGreen(pixels1[i]),
                                         readColorModel.getGreen(pixels2[i]), 
                                         alphaG);
            
            int blendBlue = alphaFunction(readColorModel.getBlue(pixels1[i]),
                                         readColorModel.getBlue(pixels2[i]), 
                                         alphaB);
            
            pixels1[i] =  0xff000000 |
                           ((blendRed &0xff) << 16) |
                           ((blendGreen &0xff) << 8) |
                           (blendBlue&0xff) << 0;
            
        }
        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(pBounds.width, 
                                      pBounds.height, 
                                      defaultColorModel, 
                                      pixels1, 0,
                                      pBounds.width));
    }

    /**
     * Makes pixels equal to pKey's full ARGB value transparent while keeping their color bits, and
     * makes every other pixel opaque; a null key makes the whole image opaque. Size is read with a
     * null observer, so the image must already be loaded.
     */
    public static Image colorKey(Image pImage, Color pKey) throws InterruptedException {
        int[] pixels = new int[pImage.getWidth(null) * pImage.getHeight(null)]; 
        PixelGrabber pg = new PixelGrabber(pImage, 0, 0,
                pImage.getWidth(null), 
                pImage.getHeight(null),
                pixels, 0, pImage.getWidth(null));
        pg.grabPixels();
        
        for (int i=0; i < pixels.length; i++) {
            if (pKey == null) {
                pixels[i] = 0xff000000 | ( (pixels[i]) & 0x00ffffff );
                continue;
            }
            if (pixels[i] == pKey.getRGB()) {
                pixels[i] =  0 | ( (pixels[i]) & 0x00ffffff );
                continue;
            }
            pixels[i] =  0xff000000 | ( (pixels[i]) & 0x00ffffff );
            }

        return Toolkit.getDefaultToolkit().createImage(
                                new MemoryImageSource(pImage.getWidth(null), 
                                                      pImage.getHeight(null), 
                                                      defaultColorModel, 
                                                      pixels, 0, 
                                                      pImage.getWidth(null)));
    }
    
    /**
     * Same keying as the Image version on a raw pixel array, writing into a new array and leaving
     * pPixels as it was.
     */
    public static int[] colorKey(int[] pPixels, Color pKey) throws InterruptedException {
        int[] lPixels = new int[pPixels.length]; 
        for (int i = 0; i < pPixels.length; i++) {
            if (pKey == null) {
                lPixels[i] = 0xff000000 | ( (pPixels[i]) & 0x00ffffff );
                continue;
            }
            if (pPixels[i] == pKey.getRGB()) {
                lPixels[i] =  0 | ( (pPixels[i]) & 0x00ffffff );
                continue;
            }
            lPixels[i] =  0xff000000 | ( (pPixels[i]) & 0x00ffffff );
            }
        return(lPixels);
        }
    
    /**
     * Rotates by pDegrees into a canvas of pNewSize by inverse mapping: each destination pixel is
     * rotated back about both centres to a source position and sampled bilinearly. Destination
     * pixels whose source falls outside the original get 0, which is transparent in the default
     * model.
     */
    public static int[] rotateInterpolated(int[] pPixels, 
            								int pWidth, 
            								int pHeight, 
            								int pDegrees, 
            								Dimension pNewSize) {
        
        double centerx = pWidth/2.0;
        double centery = pHeight/2.0;
        
		double maxx = pNewSize.width - 1;
		
		// Degrees to radians, negated because the mapping runs from destination back to source; 90
		// gives minus pi over 2, so cos 0 and sin -1.
		double theta = -pDegrees/(180.0/Math.PI);
		double costheta = Math.cos(theta);
		double sintheta = Math.sin(theta);
		
		// Source offset of the destination's top-left corner from the source centre: the corner at
		// minus half the new width and height, rotated by theta.
		double stx = pNewSize.height/2.0 * sintheta - pNewSize.width/2.0 * costheta;
		double sty = -pNewSize.width/2.0 * sintheta - pNewSize.height/2.0 * costheta;
		
		int [] newPixels = new int[pNewSize.width * pNewSize.height];
		for (int h=0; h< pNewSize.height; h++) {
			int datumIndex = h * pNewSize.width;
			
			// Start of row h in source coordinates; one row down steps by (-sin, cos) and one
			// column right by (cos, sin).
			double hStartX = stx - (double)(h) * sintheta + centerx;
			double hStartY = sty + (double)(h) * costheta + centery;
			
			for (int w=0; w<= maxx; w++) {
				double x = w * costheta + hStartX;
				double y = w * sintheta + hStartY;

				// The bounds test keeps the sampled position inside the array before
				// getInterpolatedPixel indexes it.
				if(x>=0 && x<pWidth && y>=0 && y<pHeight){
					newPixels[datumIndex++] = getInterpolatedPixel(x, y, pPixels, pWidth, pHeight);
				} else {
				    newPixels[datumIndex++] = 0;
				}
			}
		}
	
        
        
        return (newPixels);
        
        
    }

    
    /**
     * Rotates 90 degrees counterclockwise; the result is pHeight wide and pWidth tall. Source
     * column w becomes row pWidth - w - 1 and source row h becomes the column: in a 3 wide, 2 tall
     * image the pixel at w 0, h 0 lands at row 2, column 0, index 4.
     */
    public static int[] rotateLeft(int[] pPixels, int pWidth, int pHeight) { 
        int[] lNewPixels = new int[pWidth * pHeight];
        for (int h = 0; h < pHeight; h++) {
            int iInverted = h;
            for (int w = 0; w < pWidth; w++) {
                int j = (pWidth - w - 1) * pHeight + iInverted;
                lNewPixels[j] = pPixels[h * pWidth + w];
            }
        }
        return(lNewPixels);
        }
    
    /**
     * Rotates 90 degrees clockwise into a pHeight wide, pWidth tall array: source column w becomes
     * row w and row h becomes column pHeight - h - 1.
     */
    public static int[] rotateRight(int[] pPixels, int pWidth, int pHeight) { 
        int[] lNewPixels = new int[pWidth * pHeight];
        for (int h = 0; h < pHeight; h++) {
            for (int w = 0; w < pWidth; w++) {
                int j = w * pHeight + pHeight - h - 1;
                lNewPixels[j] = pPixels[h * pWidth + w];
                }
            }
        return(lNewPixels);
        }
    
    /**
     * Mirrors rows top to bottom by swapping each row h in the top half with row pHeight - h - 1.
     */
    public static int[] flipVertical(int[] pPixels, int pWidth, int pHeight) {
        int[] lNewPixels = new int[pWidth * pHeight];
        for (int h = 0; h<(pHeight)/2; h++) {
            for (int w = 0; w<pWidth; w++) {
                int tempPixel = pPixels[ h * pWidth + w ];
                lNewPixels[ h * pWidth + w ] = pPixels[ (pHeight-h-1) * pWidth + w ];
                lNewPixels[ (pHeight - h - 1) * pWidth + w ] = tempPixel;
            	}
            }
        //  With an odd height the middle row stays in place
        if (pHeight % 2 == 1 && pPixels != null && pPixels.length >= lNewPixels.length) {
            int middle = pHeight / 2;
            System.arraycopy(pPixels, middle * pWidth, lNewPixels, middle * pWidth, pWidth);
        }
        return(lNewPixels);
    }
    
    /**
     * Samples at fractional x, y by blending the four surrounding pixels: each channel is mixed
     * across the top pair and the bottom pair by the x fraction, then between those by the y
     * fraction, rounded to nearest. Example: vx 0.5, vy 0 with R00 0 and R10 100 gives red 50.
     * Callers must keep x and y inside the image.
     */
    private static final int getInterpolatedPixel(double x, 
    											  double y,
    											  int[] pPixels,
    											  int pWidth,
    											  int pHeight){
		int a0, a1, a2, r1, rgb;
		int x0 = (int) x;
		int y0 = (int) y;

		// Fractional distances from the top-left neighbour, each from 0 up to but not including 1.
		double vx = x - x0;
		double vy = y - y0;

		int i = y0 * pWidth + x0;
		int v00 = pPixels[i];

		//  Bilinear interpolation needs the right and lower neighbours;
		//  on the last column or row the pixel is returned unchanged.
		if (x0 < pWidth - 1 && y0 < pHeight - 1) {
			int R00 = (v00 & 0x00ff0000) >> 16;
			int G00 = (v00 & 0x0000ff00) >> 8;
			int B00 = (v00 & 0x000000ff) >> 0;

			int v10 = pPixels[i + 1];
			int R10 = (v10 & 0x00ff0000) >> 16;
			int G10 = (v10 & 0x0000ff00) >> 8;
			int B10 = (v10 & 0x000000ff) >> 0;

			int v11 = pPixels[i + pWidth + 1];
			int R11 = (v11 & 0x00ff0000) >> 16;
			int G11 = (v11 & 0x0000ff00) >> 8;
			int B11 = (v11 & 0x000000ff) >> 0;

			int v01 = pPixels[i + pWidth];
			int R01 = (v01 & 0x00ff0000) >> 16;
			int G01 = (v01 & 0x0000ff00) >> 8;
			int B01 = (v01 & 0x000000ff) >> 0;

			double bottomR = R01 + vx * (R11 - R01);
			double topR = R00 + vx * (R10 - R00);
			a0 = (int) (topR + vy * (bottomR - topR) + 0.5);

			double bottomG = G01 + vx * (G11 - G01);
			double topG = G00 + vx * (G10 - G00);
			a1 = (int) (topG + vy * (bottomG - topG) + 0.5);

			double bottomB = B01 + vx * (B11 - B01);
			double topB = B00 + vx * (B10 - B00);
			a2 = (int) (topB + vy * (bottomB - topB) + 0.5);

			r1 = (a0 & 0x000000ff) << 16;
			int g = (a1 & 0x000000ff) << 8;
			int b = a2 & 0x000000ff;
			// Interpolated pixels come back opaque, while the edge case below returns the source
			// pixel with its own alpha.
			rgb = 0xff000000 | r1 | g | b;

			return rgb;
		}

		return v00;
		
	}
}
