/*
 * Checks that GlobalProperties returns null as the string and 0 as the int for a key never set,
 * and reads a set "12" back as the int 12.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class GlobalPropertiesTest
{
	@Test
	void keyNeverSetHasNoStringAndIntZero()
	{
		GlobalProperties properties = new GlobalProperties();
		assertNull(properties.getPropertyString("Unset"));
		assertEquals(0, properties.getPropertyInt("Unset"));
		properties.setProperty("Count", "12");
		assertEquals(12, properties.getPropertyInt("Count"));
	}
}
