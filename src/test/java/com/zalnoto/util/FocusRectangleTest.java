/*
 * Checks that dragging a FocusRectangle handle to a point resizes it with no maximum size in the
 * way.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class FocusRectangleTest
{
	@Test
	void handleIsDraggedWithoutAMaximumSize()
	{
		FocusRectangle focus = new FocusRectangle(new Rectangle(10, 10, 50, 50));
		// The expected bounds show handle 2 pulling the bottom-right corner: with the top-left
		// kept at (10,10), the width is 100-10=90 and the height is 80-10=70.
		focus.move(2, new Point(100, 80));
		assertEquals(new Rectangle(10, 10, 90, 70), focus.getBounds());
	}
}
