package com.zalnoto.sis.tb;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * Handles Color pick mouse events
 */
public abstract class ColorPickHandler {

	/**
	 * Field initializers run first, so the mask given here replaces the 0x0 default.
	 */
	public ColorPickHandler(int mouseButtonMask) {
		setButtonMask(mouseButtonMask);
	}
	
	
	/**
	 * @param event the mouse event, includes the location of the mouse event on the screen
	 * @param pickedColor the color which was picked, mouseEvent.getComponent() can be used
	 * to retrieve the object which was clicked, javax.swing.JComponent is a good bet
	 * @return true if the event has been handled, false if not
	 */
	public abstract boolean onColorPick(MouseEvent event, Color pickedColor);
	
	/**
	 * Only stored and returned here; this class does not test it against events.
	 */
	protected int mButtonMask = 0x0;
	public void setButtonMask(int buttonMask) {
		mButtonMask = buttonMask;	
	}
	public int getButtonMask() {
		return mButtonMask;
	}
}
