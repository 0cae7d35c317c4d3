package com.zalnoto.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/******************************************************************************
**	An extension of the StringTokenizer class which adds the ability
**	to count tokens based on the state of the returnTokens flag. This
**	class has exactly the same functionality as the StringTokenizer class,
**	plus the ability to count tokens.
**/

public class DeluxeStringTokenizer implements Enumeration
{
	//***********************************************************************
	//	Attributes
	//***********************************************************************

	private int currentPosition;
	private int maxPosition;
	private String str;
	private String delimiters;
	private boolean retTokens;


	//***********************************************************************
	//	Operations
	//***********************************************************************

	public DeluxeStringTokenizer(String str, String delim, boolean returnDelims)
	{
		currentPosition = 0;
		this.str = str;
		// The string length is read once here, so a null string fails at construction.
		maxPosition = str.length();
		delimiters = delim;
		retTokens = returnDelims;
	}

	public DeluxeStringTokenizer(String str, String delim)
	{
		this(str, delim, false);
	}

	public DeluxeStringTokenizer(String str)
	{
		this(str, " \t\n\r", false);
	}

	/**
	 * When delimiters are returned, none are skipped; each delimiter then comes back from
	 * nextToken as a one-character token.
	 */
	private void skipDelimiters()
	{
		if (!retTokens)
			{
			while ((currentPosition < maxPosition) && (delimiters.indexOf(str.charAt(currentPosition)) >= 0))
			    {
					currentPosition++;
				}
			}
	}

	public boolean hasMoreTokens()
	{
		skipDelimiters();

		return (currentPosition < maxPosition);
	}

	public String nextToken()
	{
		int start = 0;

		skipDelimiters();

		if (currentPosition >= maxPosition)
			throw new NoSuchElementException();
		start = currentPosition;
		while ((currentPosition < maxPosition) &&
				(delimiters.indexOf(str.charAt(currentPosition)) < 0))
	    {
			currentPosition++;
		}
		// If we should return the delimiter, advance one character
		if ((retTokens) && (start == currentPosition))
			{
			currentPosition++;
			}
		return str.substring(start, currentPosition);
	}

	/**
	 * The new delimiter set replaces the old one for all later calls, not just this token.
	 */
	public String nextToken(String delim)
	{
		delimiters = delim;

		return nextToken();
	}

	public boolean hasMoreElements()
	{
		return hasMoreTokens();
	}
	public Object nextElement()
	{
		return nextToken();
	}

	/**
	 * Scans a copy of the position, so counting never consumes tokens. "a,,b" with "," gives 2, or
	 * 4 when delimiters are returned.
	 */
	public int countTokens()
	{
		int temp = 0;
		int count = 0;

		temp = currentPosition;

		while (temp < maxPosition)
			{
			// Scan past delimiters
			while ((!retTokens) && (temp < maxPosition) && (delimiters.indexOf(str.charAt(temp)) >= 0))
				{
				temp++;
				}

			// Were the delimiters at the end of the string
			if (temp >= maxPosition)
				break;

			// We are at the start of a token now scan up to the next delim
			int startTemp = temp;

			while ((temp < maxPosition) &&
					(delimiters.indexOf(str.charAt(temp)) < 0))
			    {
				temp++;
				}

			// If we should return the delimiter, advance one character
			if ((retTokens) && (startTemp == temp) && (delimiters.indexOf(str.charAt(temp)) >= 0))
				{
				temp++;
				}

			count++;
			}
		return count;
	}
}
