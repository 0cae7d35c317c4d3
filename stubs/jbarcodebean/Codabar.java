/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Codabar (digits and - $ : / . +, start/stop A-D, A when none is given), wide elements three
 * times the narrow ones; encoded by zxing core.
 */
package jbarcodebean;

import com.google.zxing.oned.CodaBarWriter;

public class Codabar extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return encode(new CodaBarWriter(), pCode, 3);
	}
}
