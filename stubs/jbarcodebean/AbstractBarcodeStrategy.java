/*
 * Stand-in for JBarcodeBean (package jbarcodebean), which no registry serves:
 * the base of the code types. A code type turns the text of a code into the widths of its
 * bars and spaces; zxing core does this for the symbologies it has.
 */
package jbarcodebean;

import com.google.zxing.oned.OneDimensionalCodeWriter;

public abstract class AbstractBarcodeStrategy
{
	/**
	 * Returns the widths, in modules (narrow bars), of the bars and spaces that encode pCode,
	 * starting and ending with a bar, without quiet zones.
	 * Throws IllegalArgumentException when pCode cannot be encoded in this code type.
	 */
	public abstract int[] encode(String pCode);

	/**
	 * Runs zxing's pWriter on pCode and turns its modules into bar and space widths.
	 * When pWide is not 0 the symbology has two widths only: every wide element becomes pWide
	 * modules (the wide to narrow ratio).
	 */
	protected static int[] encode(OneDimensionalCodeWriter pWriter, String pCode, int pWide)
	{
		boolean[] modules = pWriter.encode(pCode);
		int first = 0;
		int last = modules.length - 1;
		while (first <= last && !modules[first])
			first++;
		while (last >= first && !modules[last])
			last--;

		int[] runs = new int[last - first + 1];
		int count = 0;
		int i = first;
		while (i <= last)
		{
			int start = i;
			while (i <= last && modules[i] == modules[start])
				i++;
			int width = i - start;
			runs[count++] = (pWide != 0 && width > 1) ? pWide : width;
		}
		int[] result = new int[count];
		System.arraycopy(runs, 0, result, 0, count);
		return result;
	}
}
