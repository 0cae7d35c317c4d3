/*
 * Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which no registry
 * serves: the uninstaller as a custom action sees it (the program's actions use none of it).
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy
{
}
