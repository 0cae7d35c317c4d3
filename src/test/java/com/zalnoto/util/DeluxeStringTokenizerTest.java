/*
 * Checks that DeluxeStringTokenizer, when delimiters are returned, yields each comma as its own
 * token and no empty token between two adjacent ones.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class DeluxeStringTokenizerTest
{
	@Test
	void delimitersAreReturnedOneEachAsTokens()
	{
		DeluxeStringTokenizer tokens = new DeluxeStringTokenizer("a,,bc", ",", true);
		Vector found = new Vector();
		// The cap of 10 ends the loop even if hasMoreTokens never turns false.
		while (tokens.hasMoreTokens() && found.size() < 10)
			found.add(tokens.nextToken());
		assertEquals("[a, ,, ,, bc]", found.toString());
	}
}
