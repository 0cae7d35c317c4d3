/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Code 39 with wide elements twice the narrow ones; encoded by zxing core.
 */
package jbarcodebean;

public class Code39_2to1 extends Code39
{
	public int[] encode(String pCode)
	{
		return encode39(pCode, 2);
	}
}
