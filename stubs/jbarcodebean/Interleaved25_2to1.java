/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Interleaved 2 of 5 with wide elements twice the narrow ones.
 */
package jbarcodebean;

public class Interleaved25_2to1 extends Interleaved25
{
	public int[] encode(String pCode)
	{
		return encode25(pCode, 2);
	}
}
