/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * MSI (Modified Plessey), which zxing core lacks, encoded from its published rules: digits
 * followed by a modulo 10 check digit; start bar, each digit as four bits (high bit first),
 * a 1 bit as a wide bar and a narrow space, a 0 bit as a narrow bar and a wide space
 * (wide = 2 modules), stop bar-space-bar.
 */
package jbarcodebean;

public class MSI extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		String digits = pCode + checkDigit(pCode);
		int[] result = new int[2 + digits.length() * 8 + 3];
		int count = 0;
		result[count++] = 2;
		result[count++] = 1;
		for (int i = 0; i < digits.length(); i++)
		{
			int digit = digits.charAt(i) - '0';
			for (int bit = 3; bit >= 0; bit--)
			{
				boolean one = ((digit >> bit) & 1) != 0;
				result[count++] = one ? 2 : 1;
				result[count++] = one ? 1 : 2;
			}
		}
		result[count++] = 1;
		result[count++] = 2;
		result[count++] = 1;
		return result;
	}

	/** Modulo 10: from the right, every other digit (starting with the last) doubled, digit sums added. */
	private static int checkDigit(String pCode)
	{
		int sum = 0;
		boolean doubled = true;
		for (int i = pCode.length() - 1; i >= 0; i--)
		{
			char c = pCode.charAt(i);
			if (c < '0' || c > '9')
				throw new IllegalArgumentException("Not an MSI character: " + c);
			int value = c - '0';
			if (doubled)
			{
				value *= 2;
				value = value / 10 + value % 10;
			}
			sum += value;
			doubled = !doubled;
		}
		return (10 - sum % 10) % 10;
	}
}
