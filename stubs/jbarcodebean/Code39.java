/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Code 39 (digits, capitals, space and - . $ / + %), wide elements three times the narrow
 * ones; encoded by zxing core.
 */
package jbarcodebean;

import com.google.zxing.oned.Code39Writer;

public class Code39 extends AbstractBarcodeStrategy
{
	static final String cCHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

	public int[] encode(String pCode)
	{
		return encode39(pCode, 3);
	}

	static int[] encode39(String pCode, int pWide)
	{
		for (int i = 0; i < pCode.length(); i++)
		{
			if (cCHARACTERS.indexOf(pCode.charAt(i)) < 0)
				throw new IllegalArgumentException("Not a Code 39 character: " + pCode.charAt(i));
		}
		return encode(new Code39Writer(), pCode, pWide);
	}
}
