/*
 * Stand-in for the Jimi image library (com.sun.jimi.core.util), which no registry serves:
 * waits until an image is completely loaded.
 */
package com.sun.jimi.core.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;

public class GraphicsUtils
{
	private static final Component cTRACKER_COMPONENT = new Component() {};

	/** Blocks until pImage is loaded (or has failed to load). */
	public static void waitForImage(Image pImage)
	{
		if (pImage == null)
			return;
		MediaTracker tracker = new MediaTracker(cTRACKER_COMPONENT);
		tracker.addImage(pImage, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
