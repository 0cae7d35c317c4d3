/*
 * Answers AWT font measurement queries from values fixed at construction, not from a rendered
 * font. Characters below 256 are measured from the widths table, which the constructor stores as
 * given and which must hold at least 256 entries for such lookups. Any other character is measured
 * as the widest entry in the table.
 */
package com.zalnoto.util;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 *	FontMetrics built from a fixed ascent, descent, leading and
 *	per-character width table
 */
public class PLFontMetrics extends FontMetrics 
{
	private int mAscent;
	private int mDescent;
	private int mLeading;
	private int[] mWidths;
	/**
	 * The value -1 means not yet computed; getMaxAdvance fills this in on its first call.
	 */
	private int mMaxAdvance;
	
	public PLFontMetrics(Font font, int ascent, int descent, int leading, int[] widths) 
	{
		super(font);
		mAscent = ascent;
		mDescent = descent;
		mLeading = leading;
		mWidths = widths;
		mMaxAdvance = -1;
	}

	public Font getFont() 
	{
		return font;
	}
	
	public int getLeading() 
	{
		return mLeading;
	}

	public int getAscent() 
	{
		return mAscent;
	}

	public int getDescent() 
	{
		return mDescent;
	}

	public int getHeight() 
	{
		// Height is the sum of the three fixed values; for example, ascent 10, descent 3 and
		// leading 2 give 15.
		return (getLeading() + getAscent() + getDescent());
	}

	public int getMaxAscent() 
	{
		return (getAscent());
	}

	public int getMaxDescent() 
	{
		return (getDescent());
	}

	public int getMaxDecent() 
	{
		return (getMaxDescent());
	}

	/**
	 * Scans the table once and caches the largest width; for widths {5, 9, 7} it returns 9 on
	 * every call.
	 */
	public int getMaxAdvance() 
	{
		if (mMaxAdvance == -1) 
		{
			for (int x = 0; x < mWidths.length; ++x) 
			{
				if( mWidths[x] > mMaxAdvance )
					mMaxAdvance = mWidths[x];
			}
		}
		return (mMaxAdvance);
	}
	
	public int charWidth(int ch) 
	{
		return (charWidth((char) ch));
	}

	public int charWidth(char ch) 
	{
		if (ch < 256)
		{
			return (getWidths()[ch]);
		}
		return (charsWidth(new char[] { ch }, 0, 1));
	}
	

	public int stringWidth(String str) 
	{
		int len = str.length();
		char array[] = new char[len];
		str.getChars(0, len, array, 0);
		return (charsWidth(array, 0, len));
	}

	public int charsWidth(char chars[], int off, int len) 
	{
		int tw = 0;
		for (int x = off; x < (off + len); ++x) 
		{
			char ch = chars[x];
			if (ch < 256)
				tw += mWidths[ch];
			else
				tw += getMaxAdvance();
		}
		return (tw);
	}
	
	/**
	 * The four-argument String constructor with a high byte of 0 turns each byte into the
	 * character with the same value from 0 to 255, so every byte is measured through the table.
	 */
	public int bytesWidth(byte data[], int off, int len) 
	{
		return (stringWidth(new String(data, 0, off, len)));
	}

	public int[] getWidths() 
	{
		return(mWidths);
	}
	
	public String toString() 
	{
		return(getClass().getName() + "[font=" +
			   getFont() + "ascent=" + getAscent() +
			   ", descent=" + getDescent() + 
			   ", height=" + getHeight() + "]");
	}
}
