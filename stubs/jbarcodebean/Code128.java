/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Code 128; zxing core chooses the code sets and adds the check character.
 */
package jbarcodebean;

import com.google.zxing.oned.Code128Writer;

public class Code128 extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return encode(new Code128Writer(), pCode, 0);
	}
}
