/*
 * Standalone window for picking an image file, turning it into a new image file with
 * ECImage.create, and checking a file with ECImage.validate. Choose stores the picked file in
 * mFile and enables Process and Check. Process asks for a destination and writes to it, then
 * disables both buttons and resets the name label whether or not a destination was chosen. Check
 * shows the validated image in mPic, or "Failed!" when validate returns null.
 */
package com.zalnoto.sis.lablogo;

import com.zalnoto.sis.ECImage;
import com.zalnoto.util.panels.GBPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class LabLogo
  extends JFrame
{
  private JLabel   mNameLabel = null;
  private JLabel   mPic = null;
  private JButton  mChooseFile = null;
  private JButton  mProcessFile = null;
  private JButton  mCheckFile = null;
  /**
   * Set only by Choose; it is not cleared when Process resets the window.
   */
  protected File   mFile = null;
  private JProgressBar mProgress = null;


  public LabLogo()
  {
    super("Lab Logo");
    create();
  }

  private void create()
  {
    GBPanel panel = new GBPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setInsets(new Insets(2, 3, 2, 3));

    mNameLabel = new JLabel("<please choose a file>");
    panel.addLast(mNameLabel, 3, 1);


    mPic = new JLabel();
    panel.setFill(GridBagConstraints.BOTH);
    panel.setWeight(100, 100);
    panel.addLast(mPic, 3, 1);

    panel.setFill(GridBagConstraints.HORIZONTAL);
    panel.setWeight(100, 0);
    mChooseFile = new JButton("Choose");
    mChooseFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        FileDialog fd = new FileDialog(
          LabLogo.this,
          "Choose Image",
          FileDialog.LOAD);
        fd.show();

        // A null file name means the dialog was cancelled, so the previous choice and button
        // states stay as they were.
        if (fd.getFile() == null) return;
        mFile = new File(fd.getDirectory(), fd.getFile());
        mNameLabel.setText(mFile.toString());
        mProcessFile.setEnabled(true);
        mCheckFile.setEnabled(true);
      }
    });
    panel.addNext(mChooseFile);

    mProcessFile = new JButton("Process");
    mProcessFile.setEnabled(false);
    mProcessFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        FileDialog fd = new FileDialog(
          LabLogo.this,
          "Choose Destination Image",
          FileDialog.SAVE);
        fd.show();

        if (fd.getFile() != null)
        {
          File output = new File(fd.getDirectory(), fd.getFile());
          try
          {
            ECImage.create(mFile, output);
          }
          catch (IOException e) { e.printStackTrace(); }
        }

        // Runs even when the save dialog was cancelled, so a cancelled Process still requires
        // choosing a file again.
        mProcessFile.setEnabled(false);
        mProgress.setEnabled(false);
        mCheckFile.setEnabled(false);
        mNameLabel.setText("<please choose a file>");
      }
    });
    panel.addNext(mProcessFile);

    mCheckFile = new JButton("Check");
    mCheckFile.setEnabled(false);
    mCheckFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          // An IOException is only printed, leaving mPic showing whatever it showed before.
          Image img = ECImage.validate(mFile);
          if (img != null)
          {
            mPic.setIcon(new ImageIcon(img));
            mPic.setText("");
          }
          else
          {
            mPic.setIcon(null);
            mPic.setText("Failed!");
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    });
    panel.addLast(mCheckFile);

    mProgress = new JProgressBar();
    mProgress.setEnabled(false);
    panel.addLast(mProgress, 3, 1);

    getContentPane().add(panel);
  }

  public static void main(String[] args)
  {
    LabLogo logo = new LabLogo();
    logo.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        System.exit(0);
      }
    });
    // The packed size is replaced right away: setBounds centers a fixed 320x420 window by
    // subtracting half its width and half its height from the screen center. For example, on a
    // 1920x1080 screen the top-left corner lands at 800, 330.
    logo.pack();
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

    logo.setBounds(size.width / 2 - 160,
                   size.height / 2 - 210,
                   320, 420);
    logo.show();
  }
}
