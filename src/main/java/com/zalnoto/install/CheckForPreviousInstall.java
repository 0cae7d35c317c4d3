/*
 * Reports whether a previous install exists by checking for two files at fixed Windows paths. Each
 * result is published to the installer as the string "TRUE" or "FALSE" in its own variable, and
 * uninstall does nothing.
 */
package com.zalnoto.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckForPreviousInstall extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "Checking for previous install...";
  private static final String UNINSTALL_MESSAGE = "";
  private static final String ERR_MSG = "";

  private static final String CHECK_VAR_NAME = "$PreviousInstallExists$";
  private static final String INI_CHECK_NAME = "$INIExists$";
  private static final String SIS_LOCATION = "c:\\program files\\sis2k\\sis.jar";
  private static final String INI_LOCATION = "c:\\program files\\sis2k\\sis.ini";
  /**
   * Makes install run at most once per instance; later calls return at once and leave the
   * variables as first set.
   */
  private boolean isLoaded = false;

  public CheckForPreviousInstall() {
  }

  public void install(InstallerProxy ip) throws InstallException {
    if (isLoaded)
      return;
    
    isLoaded = true;
    
    File sis = new File(SIS_LOCATION);
    if (sis.exists()) {
      // The variable holds the literal text "TRUE" or "FALSE", not a boolean, so installer
      // conditions must compare against those strings.
      ip.setVariable(CHECK_VAR_NAME, "TRUE");
    } else {
      ip.setVariable(CHECK_VAR_NAME, "FALSE");
    }

    // This check does not depend on the first one: a missing jar with an ini present gives
    // $PreviousInstallExists$ FALSE and $INIExists$ TRUE.
    File ini = new File(INI_LOCATION);
    if (ini.exists()) {
      ip.setVariable(INI_CHECK_NAME, "TRUE");
    } else {
      ip.setVariable(INI_CHECK_NAME, "FALSE");
    }
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

}
