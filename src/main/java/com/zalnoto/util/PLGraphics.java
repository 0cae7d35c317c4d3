/*
 * Declares a Graphics for printing whose every method, Graphics overrides and print job and page
 * calls alike, is native, so the class holds no Java fields and colour, font, clip and origin live
 * only on the native side. Nothing here loads a library, so each call throws UnsatisfiedLinkError
 * unless the library is already loaded. Methods not overridden, such as drawRect, drawChars and
 * the Polygon overloads, reach the native methods through the base Graphics code.
 */
package com.zalnoto.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * The <code>Graphics</code> of the native print library (see <code>PLUtilities</code>): a print
 * job whose pages are drawn by the library straight to the printer. Every method is native;
 * <code>client.SystemPrinterWrapper</code> uses this class only when
 * <code>PLUtilities.isLibraryLoaded()</code> is true. The library is a device driver that is
 * not part of this build.
 */
public class PLGraphics extends Graphics
{
    /**
     * These job and page methods are not part of Graphics, so a caller can reach them only through
     * a PLGraphics reference, not a plain Graphics one.
     */
    public native boolean startPrintJob(String pJobName, boolean pFargo);
    public native void endPrintJob();
    public native void startPage();
    public native void endPage();
    public native Dimension getPageDimension();
    public native int getPageResolution();

    /**
     * The base create(x, y, w, h) calls this create() and then translate(x, y) and clipRect(0, 0,
     * w, h), so it also ends up in native code.
     */
    public native Graphics create();
    public native void translate(int pX, int pY);
    public native Color getColor();
    public native void setColor(Color pColor);
    public native void setPaintMode();
    public native void setXORMode(Color pColor);
    public native Font getFont();
    public native void setFont(Font pFont);
    public native FontMetrics getFontMetrics(Font pFont);
    /**
     * The base hitClip and getClipBounds(Rectangle) call this method; a null result makes hitClip
     * return true.
     */
    public native Rectangle getClipBounds();
    public native void clipRect(int pX, int pY, int pWidth, int pHeight);
    public native void setClip(int pX, int pY, int pWidth, int pHeight);
    public native Shape getClip();
    public native void setClip(Shape pClip);
    public native void copyArea(int pX, int pY, int pWidth, int pHeight, int pDX, int pDY);
    /**
     * The base drawRect routes through here: drawRect(0, 0, 10, 5) becomes four drawLine calls
     * tracing the edges, and a zero width or height becomes a single line.
     */
    public native void drawLine(int pX1, int pY1, int pX2, int pY2);
    public native void fillRect(int pX, int pY, int pWidth, int pHeight);
    public native void clearRect(int pX, int pY, int pWidth, int pHeight);
    public native void drawRoundRect(int pX, int pY, int pWidth, int pHeight, int pArcWidth, int pArcHeight);
    public native void fillRoundRect(int pX, int pY, int pWidth, int pHeight, int pArcWidth, int pArcHeight);
    public native void drawOval(int pX, int pY, int pWidth, int pHeight);
    public native void fillOval(int pX, int pY, int pWidth, int pHeight);
    public native void drawArc(int pX, int pY, int pWidth, int pHeight, int pStartAngle, int pArcAngle);
    public native void fillArc(int pX, int pY, int pWidth, int pHeight, int pStartAngle, int pArcAngle);
    public native void drawPolyline(int[] pXPoints, int[] pYPoints, int pPoints);
    /**
     * The base drawPolygon(Polygon) passes the polygon's xpoints, ypoints and npoints to this
     * method.
     */
    public native void drawPolygon(int[] pXPoints, int[] pYPoints, int pPoints);
    public native void fillPolygon(int[] pXPoints, int[] pYPoints, int pPoints);
    /**
     * The base drawChars and drawBytes build a String and call this overload.
     */
    public native void drawString(String pString, int pX, int pY);
    public native void drawString(AttributedCharacterIterator pIterator, int pX, int pY);
    /**
     * None of these six overloads calls another in Java, so native code must handle each one.
     */
    public native boolean drawImage(Image pImage, int pX, int pY, ImageObserver pObserver);
    public native boolean drawImage(Image pImage, int pX, int pY, int pWidth, int pHeight, ImageObserver pObserver);
    public native boolean drawImage(Image pImage, int pX, int pY, Color pBackground, ImageObserver pObserver);
    public native boolean drawImage(Image pImage, int pX, int pY, int pWidth, int pHeight, Color pBackground, ImageObserver pObserver);
    public native boolean drawImage(Image pImage, int pDX1, int pDY1, int pDX2, int pDY2, int pSX1, int pSY1, int pSX2, int pSY2, ImageObserver pObserver);
    public native boolean drawImage(Image pImage, int pDX1, int pDY1, int pDX2, int pDY2, int pSX1, int pSY1, int pSX2, int pSY2, Color pBackground, ImageObserver pObserver);
    public native void dispose();
}
