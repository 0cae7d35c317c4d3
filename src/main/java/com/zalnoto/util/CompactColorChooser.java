/*
 * Small Swing swatch that shows the selected foreground color, or in dual mode the foreground
 * color overlapping the background color. The setters don't call repaint, so a change shows on the
 * next repaint.
 */
package com.zalnoto.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class CompactColorChooser
    extends JComponent
{
    private Color mSelectedForeColor = Color.black;
    public Color getSelectedForeColor()
    {
        return mSelectedForeColor;
    }
    public void setSelectedForeColor(Color pForeColor)
    {
        mSelectedForeColor = pForeColor;
    }
    
    private Color mSelectedBackColor = Color.white;
    public Color getSelectedBackColor()
    {
        return mSelectedBackColor;
    }
    public void setSelectedBackColor(Color pBackColor)
    {
        mSelectedBackColor = pBackColor;
    }
    
    private boolean mIsDualChooser = false;
    public boolean getIsDualChooser()
    {
        return mIsDualChooser;
    }
    public void setIsDualChooser(boolean pIsDualChooser)
    {
        mIsDualChooser = pIsDualChooser;
    }
    
    public CompactColorChooser(boolean pIsDualChooser)
    {
        super();
        mIsDualChooser = pIsDualChooser;
        addMouseListener(
            new MouseAdapter()
            {
                public void mouseReleased(MouseEvent pEvent)
                {
                    if (mIsDualChooser)
                    {
                        // @todo: launch async job to handle the launching of a
                        // color selector here.. and set the color within it
                        
                    }
                }
            }
        );
    }
    
    public void paintComponent(Graphics pG)
    {
        // Sizes derive from the clip rectangle, not the component size, shrunk by 1 pixel on each
        // side.
        Rectangle aCanvas = pG.getClipBounds();
        aCanvas.grow(-1, -1);
        // Both squares take three quarters of the width and height; the background one is offset
        // to the lower right and the foreground one, painted second, covers it at the top left.
        // For a 40 by 40 clip the area is 38 by 38 at 1,1, the background square 28 by 28 at 10,10
        // and the foreground 28 by 28 at 1,1.
        if (mIsDualChooser)
        {
            pG.setColor(mSelectedBackColor);
            pG.fillRect((int)(aCanvas.width * 0.25f) + aCanvas.x, (int)(aCanvas.height * 0.25f) + aCanvas.y, (int)(aCanvas.width * 0.75), (int)(aCanvas.height * 0.75f));
            pG.setColor(mSelectedForeColor);
            pG.fillRect(aCanvas.x, aCanvas.y, (int)(aCanvas.width * 0.75f), (int)(aCanvas.height * 0.75f));
        }
        else
        {
            pG.setColor(mSelectedForeColor);
            pG.fillRect(aCanvas.x, aCanvas.y, aCanvas.width, aCanvas.height);
        }
    }
    
    public Dimension getPreferredSize()
    {
        return new Dimension(40, 40);
    }
}
