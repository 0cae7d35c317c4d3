package com.zalnoto.sis.server;

/**
 *  Contains and provides access to information about fields,
 *  such as that fact that a field of "MOO" should be displayed as "Moo"
 *  and that the integer index for this field is 12, etc.
 */

class FieldInfo
{
	public String getDisplayName()
	{
		return mDisplayName;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public short getIndex()
	{
		return mIndex;
	}
	
	private String mName, mDisplayName;
	private short mIndex;

	// Construct given name and index.
	public FieldInfo(String name, short index)
	{
		// Set my data.
		mIndex = index;
		mDisplayName = makeDisplayName(name);
		mName = name;
	}

	/**
	 * "FIRST_NAME" becomes "FirstName". In "A__B" the second '_' follows a '_', so it is kept and
	 * "A_B" results.
	 */
	public static String makeDisplayName(String name)
	{
		// First letter of name and char that follows a '_' are made upper
		// all others are lower, other '_' are dropped.
		StringBuffer sb = new StringBuffer();
		char[] display_name_a = name.toCharArray();
		for (int i = 0; i < display_name_a.length; i++)
		{
			if (i == 0 || display_name_a[i - 1] == '_')
				sb.append(Character.toUpperCase(display_name_a[i]));
			else
			{
				if (display_name_a[i] != '_')
					sb.append(Character.toLowerCase(display_name_a[i]));
			}
		}
		return sb.toString();
	}

	public static String translate(String name)
	{
		// The match ignores case, so "ident" and "Ident" both map to "IDENTIFIER".
		if ("IDENT".equals(name.toUpperCase()))
			return "IDENTIFIER";
		return name;
	}
}
