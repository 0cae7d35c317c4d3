/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * EAN-8 (7 digits, or 8 with the check digit); encoded by zxing core.
 */
package jbarcodebean;

import com.google.zxing.oned.EAN8Writer;

public class Ean8 extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return encode(new EAN8Writer(), pCode, 0);
	}
}
