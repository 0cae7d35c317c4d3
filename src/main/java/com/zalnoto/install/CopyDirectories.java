/*
 * Copies content folders from the installer's extractor directory into the install directory while
 * a small status window is shown. install first reads installer variables and records the
 * extractor path in install.temp inside the destination. It then copies photos (the whole folder
 * or only Students.txt), graphics, templates, manual and support. On Windows it also copies fonts
 * and powerupdate; on Mac it copies the mac folder and fonts. The static InstallUtilities fields
 * sYesToAll, sNoToAll and sTitle keep their values between calls, so they are set again before
 * each copyFolder call.
 */
package com.zalnoto.install;

import com.apple.mrj.MRJFileUtils;
import com.zalnoto.util.InstallUtilities;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CopyDirectories extends CustomCodeAction {

  public void install(InstallerProxy ip) {
    Label label = new Label("Getting ready to copy folders, please wait");
    label.setBackground(Color.gray);
    
    Frame dialog = new Frame("Getting ready to copy folders, please wait");
    dialog.setLayout(new BorderLayout());
    dialog.add(label, BorderLayout.CENTER);
    dialog.pack();
    Dimension dim = dialog.getSize();
    // The width is fixed at 400 pixels after pack, and the bounds read below for centering reflect
    // this new size.
    dim.width = 400;
    dim.height = 0;
    dialog.setSize(dim);

    // Hands this frame to InstallUtilities before any copy starts.
    InstallUtilities.setParent(dialog);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle frameSize = dialog.getBounds();
    // Centers the window; for example, a 1024-wide screen and a 400-wide frame give x = (1024 -
    // 400) / 2 = 312.
    dialog.setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);
    
    dialog.show();

    FileOutputStream fos = null;
    try {
      // From here on, System.out and System.err, including the stack traces from every later
      // catch, go to this autoflushing log file; if opening it fails, output stays on the console
      // and fos stays null.
      fos = new FileOutputStream("c:\\folder.log");			
      System.setOut(new PrintStream(fos, true));
      System.setErr(new PrintStream(fos, true));
    } catch(IOException e) {
      e.printStackTrace();
    }
    String destinationDir = null;
    String sourceDir = null;
    String copyPhotos = null;
    String windowsDir = null;
    
    try {
      destinationDir = ip.substitute("$USER_INSTALL_DIR$");
      sourceDir = ip.substitute("$EXTRACTOR_DIR$");
      copyPhotos = ip.substitute("$COPY_PHOTOS_VAR$");
      // windowsDir is the parent of the $SYSTEM$ path, so C:\Windows\System32 gives C:\Windows; if
      // any substitution throws, that variable and the ones after it stay null.
      windowsDir = new File(ip.substitute("$SYSTEM$")).getParent().toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    System.err.println("windowsDir: " + windowsDir);
    System.err.println("os.name: " + System.getProperty("os.name"));
    
    try {
      // Remember the extractor directory in the install folder
      File f = new File(destinationDir, "install.temp");
      if (f.exists()) {
        f.delete();
      }
      
      FileOutputStream fos2 = new FileOutputStream(f);
      DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos2));
      // writeBytes keeps only the low eight bits of each char and adds no length or terminator, so
      // the file holds just the path text.
      dos.writeBytes(sourceDir);
      dos.close();
      System.out.println("wrote ed: " + sourceDir);
      fos2.close();

    } catch(IOException e) {
      e.printStackTrace();
    }
    
    try {
      System.err.println(copyPhotos);
      // Any value containing "YES" copies the whole photos folder; otherwise only Students.txt is
      // copied, and a failure there is logged without stopping the later copies.
      if (copyPhotos.indexOf("YES") != -1) {
        InstallUtilities.sYesToAll = false;
        InstallUtilities.sNoToAll = false;
        InstallUtilities.sTitle = "Photos";
        InstallUtilities.copyFolder(sourceDir + File.separator + "photos", destinationDir + File.separator + "photos", label);
        dialog.setTitle("Copying photos... (This may take a while)");
      } else {
        try {
          InstallUtilities.copyFile(sourceDir + File.separator + "photos" + File.separator + "Students.txt", destinationDir + File.separator + "photos" + File.separator + "Students.txt");
        } catch(IOException e2) {
          e2.printStackTrace();
        }
      }

      // The flags are reset before each copy because they still hold whatever the previous step
      // set.
      InstallUtilities.sYesToAll = false;
      InstallUtilities.sNoToAll = false;
      InstallUtilities.sTitle = "Graphics";
      InstallUtilities.copyFolder(sourceDir + File.separator + "graphics", destinationDir + File.separator + "graphics", label);
      dialog.setTitle("Copying graphics...");
      
      InstallUtilities.sYesToAll = false;
      InstallUtilities.sNoToAll = false;
      InstallUtilities.sTitle = "Templates";
      InstallUtilities.copyFolder(sourceDir + File.separator + "templates", destinationDir + File.separator + "templates", label);
      dialog.setTitle("Copying templates...");
      
      // For manual and support, sYesToAll starts true instead of false, and sTitle is not
      // assigned, so it still reads "Templates".
      InstallUtilities.sYesToAll = true;
      InstallUtilities.sNoToAll = false;
      InstallUtilities.copyFolder(sourceDir + File.separator + "manual", destinationDir + File.separator + "manual", label);
      dialog.setTitle("Copying manual...");
      
      InstallUtilities.sYesToAll = true;
      InstallUtilities.sNoToAll = false;
      InstallUtilities.copyFolder(sourceDir + File.separator + "support", destinationDir + File.separator + "support", label);
      dialog.setTitle("Copying support...");
      
      // The Windows test ignores case and matches "WIN" anywhere in os.name; the Mac test is a
      // case-sensitive prefix match.
      if (System.getProperty("os.name").toUpperCase().indexOf("WIN") != -1) {
        try {
          InstallUtilities.sYesToAll = false;
          InstallUtilities.sNoToAll = false;
          InstallUtilities.sTitle = "Fonts";
          // Fonts and powerupdate each have their own try, so a failure in one is logged and the
          // other still runs.
          InstallUtilities.copyFolder(sourceDir + File.separator + "fonts", windowsDir + File.separator + "fonts", label);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
          InstallUtilities.sYesToAll = true;
          InstallUtilities.sNoToAll = false;
          InstallUtilities.copyFolder(sourceDir + File.separator + "powerupdate", destinationDir + File.separator + "powerupdate", label);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
      } else if (System.getProperty("os.name").startsWith("Mac")) {
          // The mac folder's contents go directly into the install directory root, not into a
          // subfolder.
          InstallUtilities.copyFolder(sourceDir + File.separator + "mac", destinationDir, label);
          
          // On Mac the fonts target comes from MRJFileUtils, not from an installer variable.
          File systemFolder = MRJFileUtils.findFolder(MRJFileUtils.kFontsFolderType);
          InstallUtilities.copyFolder(sourceDir + File.separator + "fonts", systemFolder.toString(), label);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
    
    try {
      // Close the dialog and the log file
      dialog.dispose();
      // fos is null only when the log file could not be opened above.
      if (fos != null) {
        fos.close();
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  public void uninstall(UninstallerProxy up) {
  }

  public String getInstallStatusMessage() {
    return "Copying folders...";
  }

  public String getUninstallStatusMessage() {
    return "";
  }
  
  public void actionPerformed(ActionEvent event) {
    // Expects the event source to be a Button whose direct parent is a Frame; any other layout
    // makes the casts throw ClassCastException.
    Frame frame = (Frame) ((Button)event.getSource()).getParent();
    frame.dispose();
  }
  
  public static void main(String[] args) {
    CopyDirectories cd = new CopyDirectories();
    // Runs install with a newly constructed InstallerProxy, outside a running installer.
    cd.install(new InstallerProxy());
  }

}
