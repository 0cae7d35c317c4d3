/*
 * Ruler that paints a grey footprint of each selected template object before its own painting.
 * Horizontal rulers fill a 12-pixel strip over the object's x span, and vertical rulers fill one
 * over its y span. The object list is static, so every ruler shares it, and nothing is drawn until
 * setTemplateObjects gives a non-null list.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.util.Ruler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.LinkedList;

public class TBRuler extends Ruler {

	/**
	 * Every element is cast to TemplateObject when painting, so the list must hold only those.
	 */
	private static LinkedList mTemplateObjects = null;
	public static void setTemplateObjects(LinkedList o) {
		mTemplateObjects = o;
	}
	private static final Color cSELECTION_RECT_COLOR = new Color(196, 196, 196);

	public TBRuler(int orientation) {
		super(orientation, TemplateObjectProperties.getDPI());
		setOpaque(false);
	}
	
	private void paintHorizontalSelectionFootprints(Graphics g) {
		if (mTemplateObjects == null) return;
		
		g.setColor(cSELECTION_RECT_COLOR);
		for (int i = 0; i < mTemplateObjects.size(); i++) {
			TemplateObject to = (TemplateObject)mTemplateObjects.get(i);
			if (to.isSelected()) {
				Rectangle rect = to.getFocusRectangle().getBounds();
				
				// Bounds at x 40 with width 100 fill columns 40 to 139, rows 0 to 11.
				g.fillRect(rect.x, 0, rect.width, 12);
			}
		}
	}
	
	private void paintVerticalSelectionFootprints(Graphics g) {
		if (mTemplateObjects == null) return;
		
		g.setColor(cSELECTION_RECT_COLOR);
		for (int i = 0; i < mTemplateObjects.size(); i++) {
			TemplateObject to = (TemplateObject)mTemplateObjects.get(i);
			if (to.isSelected()) {
				Rectangle rect = to.getFocusRectangle().getBounds();
				
				g.fillRect(0, rect.y, 12, rect.height);
			}
		}		
	}
	
	/**
	 * Background and footprints come first so the Ruler superclass painting lands on top of them.
	 */
	public void paintComponent(Graphics g) {
		paintBackground(g);		
		if (mOrientation == cHORIZONTAL) {
			paintHorizontalSelectionFootprints(g);
		} else {
			paintVerticalSelectionFootprints(g);
		}
		super.paintComponent(g);
	}
}
