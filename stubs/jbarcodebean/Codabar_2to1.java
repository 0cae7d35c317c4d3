/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Codabar with wide elements twice the narrow ones.
 */
package jbarcodebean;

import com.google.zxing.oned.CodaBarWriter;

public class Codabar_2to1 extends Codabar
{
	public int[] encode(String pCode)
	{
		return encode(new CodaBarWriter(), pCode, 2);
	}
}
