/*
 * Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which no registry
 * serves: the installer as a custom action sees it, here just its variables. A variable is
 * named with or without its $ signs ("$USER_INSTALL_DIR$" or "USER_INSTALL_DIR"). A variable
 * not set on it is the system property of that name, so that an action started on its own
 * (CopyDirectories' main) gets the installer's variables as -DUSER_INSTALL_DIR=... and so on.
 */
package com.zerog.ia.api.pub;

import java.util.Hashtable;

public class InstallerProxy
{
	private Hashtable mVariables = new Hashtable();

	public InstallerProxy()
	{
	}

	public void setVariable(String pName, Object pValue)
	{
		mVariables.put(bareName(pName), pValue);
	}

	/** The value of the variable, or null when it is not set (nor a system property). */
	public Object getVariable(String pName)
	{
		String name = bareName(pName);
		Object value = mVariables.get(name);
		if (value == null && name.length() > 0)
			value = System.getProperty(name);
		return value;
	}

	/** pText with each $NAME$ of a set variable replaced by its value; others are left as they are. */
	public String substitute(String pText)
	{
		StringBuffer result = new StringBuffer();
		int position = 0;
		while (true)
		{
			int start = pText.indexOf('$', position);
			int end = start < 0 ? -1 : pText.indexOf('$', start + 1);
			if (end < 0)
				break;
			Object value = getVariable(pText.substring(start + 1, end));
			if (value == null)
			{
				result.append(pText.substring(position, end));
				position = end;
			}
			else
			{
				result.append(pText.substring(position, start)).append(value);
				position = end + 1;
			}
		}
		result.append(pText.substring(position));
		return result.toString();
	}

	private static String bareName(String pName)
	{
		if (pName.length() > 1 && pName.startsWith("$") && pName.endsWith("$"))
			return pName.substring(1, pName.length() - 1);
		return pName;
	}
}
