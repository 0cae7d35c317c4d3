/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Interleaved 2 of 5 (digits, in pairs: an odd count gets a leading 0), wide elements three
 * times the narrow ones; encoded by zxing core.
 */
package jbarcodebean;

import com.google.zxing.oned.ITFWriter;

public class Interleaved25 extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return encode25(pCode, 3);
	}

	static int[] encode25(String pCode, int pWide)
	{
		if (pCode.length() % 2 != 0)
			pCode = "0" + pCode;
		return encode(new ITFWriter(), pCode, pWide);
	}
}
