/*
 * Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which no registry
 * serves: the failure a custom action reports to the installer.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
	public InstallException(String pMessage)
	{
		super(pMessage);
	}
}
