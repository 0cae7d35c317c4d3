package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BarcodeInterpreterTest
{
	/** Interleaved 2 of 5: start, a 0 to make the digits even, the code, the check digit (sum of the digits mod 10), stop. */
	@Test
	void interleavedCheckDigitSumsTheDigitValues()
	{
		// 0+1+2+3+4 = 10 gives check 0; 123 with check 6 is already even.
		assertEquals("a012340b", BarcodeInterpreter.convert("BC I25", "1234"));
		assertEquals("a1236b", BarcodeInterpreter.convert("BC Int2of5", "123"));
	}
}
