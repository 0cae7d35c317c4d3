package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class DeluxeRectangleTest
{
	/** Each single-value setter moves one edge, as the two-value setters of its corner do. */
	@Test
	void singleValueSettersPinTheOppositeEdges()
	{
		DeluxeRectangle rect = new DeluxeRectangle(10, 10, 50, 50);
		rect.setTopLeftX(0);
		rect.setTopLeftY(0);
		rect.setTopRightY(-10);
		rect.setBottomLeftX(5);
		// Right and bottom stay at 60, so left 5 and top -10 give 55 by 70.
		assertEquals(new Rectangle(5, -10, 55, 70), rect);
	}
}
