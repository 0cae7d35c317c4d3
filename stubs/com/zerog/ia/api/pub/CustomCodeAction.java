/*
 * Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which no registry
 * serves: a custom action the installer runs while installing and uninstalling.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
	public abstract void install(InstallerProxy pInstaller) throws InstallException;

	public abstract void uninstall(UninstallerProxy pUninstaller) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
