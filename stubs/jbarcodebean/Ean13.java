/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * EAN-13 (12 digits, or 13 with the check digit); encoded by zxing core.
 */
package jbarcodebean;

import com.google.zxing.oned.EAN13Writer;

public class Ean13 extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return encode(new EAN13Writer(), pCode, 0);
	}
}
