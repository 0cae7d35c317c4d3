/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Extended (full ASCII) Code 39 with wide elements twice the narrow ones.
 */
package jbarcodebean;

public class ExtendedCode39_2to1 extends ExtendedCode39
{
	public int[] encode(String pCode)
	{
		return Code39.encode39(toFullAscii(pCode), 2);
	}
}
