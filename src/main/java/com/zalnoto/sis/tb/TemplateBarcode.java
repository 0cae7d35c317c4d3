/*
 * Draws a template field as an Extended Code 39 barcode through JBarcodeBean. buildString
 * assembles the text, and drawTo sizes it, rotates a copy of the Graphics2D transform about the
 * object's bounds, and paints the bean's bars into it before restoring the transform. Type code 5
 * is what Template's loaders switch on to create this class.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.sis.Field;
import com.zalnoto.util.GlobalProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jbarcodebean.ExtendedCode39;
import jbarcodebean.JBarcodeBean;

/**
 * Barcode template object
 */

public class TemplateBarcode extends TemplateSimpleString
{
	/**
	 * Kept per object, so the non-Graphics2D warning appears at most once for each barcode rather
	 * than on every repaint.
	 */
	private boolean mErrorMessageShown = false;

    public TemplateBarcode(Template templateParent, TemplateObjectProperties properties)
    {
        super(templateParent, properties);
        mObjectType = 5; // barcode
    }

    public TemplateBarcode(Template templateParent)
    {
        super(templateParent);
        mObjectType = 5; // barcode
        mFillColor = Color.white; // the bars' background, black by default
    }

    public void drawTo(Graphics graphics, int offsetx, int offsety)
    {
        if (isVisible() == false)
            return;

        super.drawTo(graphics, offsetx, offsety);

        // buildString refreshes mString from the current student on every draw, so the bars follow
        // the record being drawn.
        buildString();
        if (mString == null)
        {
            mString = "";
        }

        graphics.setFont(mFont);
        // build a FontMetrics for the graphics, to decide width/height
        FontMetrics metrics = graphics.getFontMetrics(mFont);
        System.out.println("Barcode font: " + mFont);

        // record dimensions of text
        int width, height;
        // For 90 and 270 degrees the bars are laid out with bounds width and height swapped and
        // then turned by the transform; the text size is swapped the same way.
        if (mRotation == 90 || mRotation == 270) // swap w/h for vertical baseline
        {
            mTextImageSize = new Dimension(metrics.getMaxAscent() +
                metrics.getMaxDescent(), metrics.stringWidth(mString));
            width = mBounds.height;
            height = mBounds.width;
        }
        else
        {
            mTextImageSize = new Dimension(metrics.stringWidth(mString),
                metrics.getMaxAscent() + metrics.getMaxDescent());
            width = mBounds.width;
            height = mBounds.height;
        }
        validateBounds();

        int startX = 0, startY = 0;
        int printWidth = metrics.stringWidth(mString), printHeight = 0;
        switch (mRotation % 360)
        {
            case 90:
            {
                // Both shifts are half the difference between the sides; for example, bounds 50
                // wide and 200 tall give 75 on each axis.
                startY = (mBounds.height - mBounds.width) / 2;
                startX = (mBounds.height - mBounds.width) / 2;
                break;
            }
            case 270:
            {
                startY = (mBounds.height - mBounds.width) / 2;
                startX = (mBounds.height - mBounds.width) / 2;
                break;
            }
            default:
            {
                break;
            }
        }
        System.out.println("Barcode printing, graphics class: " + graphics.getClass().getCanonicalName());
        if (graphics instanceof Graphics2D)
        {
          Graphics2D g2d = (Graphics2D)graphics;
          AffineTransform old = g2d.getTransform();
          // A clone is changed and the original kept, so setTransform(old) at the end leaves later
          // drawing on this Graphics unaffected.
          AffineTransform clone = (AffineTransform)old.clone();
          clone.rotate(Math.toRadians(mRotation),
                                        mBounds.x + offsetx + width / 2,
                                        mBounds.y + offsety + height / 2);
          g2d.setTransform(clone);
          g2d.translate(mBounds.x + offsetx + startX,
                        mBounds.y + offsety + startY);
          JBarcodeBean barcode = new JBarcodeBean();
          // The bean sits in a packed frame only for this paint; the frame is disposed straight
          // after, so every draw creates and discards one.
          JFrame g2dFrame = new JFrame();
          g2dFrame.getContentPane().add(barcode, BorderLayout.CENTER);
          g2dFrame.pack();
          // Set JBarcodeBean parameters
          barcode.setCodeType(new ExtendedCode39());
          // With text hidden only the bars are painted, stretched to the full layout height by
          // setBarcodeHeight.
          barcode.setShowText(false);
          barcode.setCode(mString);
          barcode.setBounds(0, 0, width, height);
          barcode.setBarcodeHeight(height);
          barcode.setBarcodeBackground(mFillColor);
          barcode.setBackground(mFillColor);
          barcode.setForeground(mPenColor);
          barcode.paint(g2d);
          g2dFrame.dispose();
          g2d.setTransform(old);
        }
        else
        {
			// Without Graphics2D the bean is never used; the warning dialog shows once per object.
			if (!mErrorMessageShown)
			{
				JOptionPane.showMessageDialog(null, "Error, Barcode Graphics Object not Graphics2D", "Graphics Error", JOptionPane.ERROR_MESSAGE );
				mErrorMessageShown = true;
			}
			// draw in the font
			graphics.setColor(mPenColor);
			// loop over the number of times to draw it to create the bold thickness
			for (int i = startY; i < printHeight; i++)
			{
				graphics.drawString(mString, mBounds.x + startX + offsetx, mBounds.y + i + offsety);
			}
		}
        System.out.println("Graphics object: " + graphics.getClass().getName());
    }

    /**
     * Builds the barcode text. With no student attached it is the fixed sample "123456". Otherwise
     * it is the global "BarcodePrefix" property, the static text, the student's value for data
     * field 1 when that index is above zero, and the separator, in that order. For example, prefix
     * "X", static text "ID", field value "42" and an empty separator give "XID42".
     */
    public void buildString()
    {
        String newString = "";

        if (mStudent == null)
        {
            newString = "123456";
        }
        else
        {
            // get the prefix code
            String codePrefix = GlobalProperties.getDefaultGlobalProperties().getPropertyString("BarcodePrefix","");
            // construct the string
            String tempString = mStaticText;
            if (mDataField1 > 0)
            {
                tempString = tempString + mStudent.getFieldValue(Field.getTBIndex(mDataField1));
            }
            tempString = tempString + mFieldSeparator;
            newString = codePrefix + tempString;
        }
        mString = newString;
    }
}
