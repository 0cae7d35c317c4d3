/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * Extended (full ASCII) Code 39: every ASCII character, the ones Code 39 lacks written as
 * two-character sequences of the full ASCII table ($A, %U, /A, +A ...), then encoded as
 * Code 39 by zxing core; wide elements three times the narrow ones.
 */
package jbarcodebean;

public class ExtendedCode39 extends AbstractBarcodeStrategy
{
	public int[] encode(String pCode)
	{
		return Code39.encode39(toFullAscii(pCode), 3);
	}

	/** Writes pCode in Code 39's own characters by the full ASCII table. */
	static String toFullAscii(String pCode)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < pCode.length(); i++)
		{
			char c = pCode.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || c == ' ' || c == '-' || c == '.')
				result.append(c);
			else if (c == 0)
				result.append("%U");
			else if (c <= 26)
				result.append('$').append((char)('A' + c - 1));
			else if (c <= 31)
				result.append('%').append((char)('A' + c - 27));
			else if (c <= ',')
				result.append('/').append((char)('A' + c - '!'));
			else if (c == '/')
				result.append("/O");
			else if (c == ':')
				result.append("/Z");
			else if (c <= '?')
				result.append('%').append((char)('F' + c - ';'));
			else if (c == '@')
				result.append("%V");
			else if (c <= '_')
				result.append('%').append((char)('K' + c - '['));
			else if (c == '`')
				result.append("%W");
			else if (c <= 'z')
				result.append('+').append((char)('A' + c - 'a'));
			else if (c <= 127)
				result.append('%').append((char)('P' + c - '{'));
			else
				throw new IllegalArgumentException("Not an ASCII character: " + c);
		}
		return result.toString();
	}
}
