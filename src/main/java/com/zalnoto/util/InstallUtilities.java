/*
 * Copies a directory tree file by file, and shows each file name in the title of the window that
 * holds a given label. On Mac systems each file is replicated through MacFileForker. Elsewhere,
 * copyFile streams the bytes, and when the target already exists, canOverwrite asks the user
 * through a modal OverwriteDialog. The dialog's owner and title come from the static sParent and
 * sTitle. A Yes to All or No to All answer is kept in static flags that answer every later prompt
 * without showing the dialog.
 */
package com.zalnoto.util;

import glguerin.mac.io.MacFileForker;
import glguerin.mac.io.MacFilePathname;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstallUtilities
{
	/**
	 * Returns false only when source does not exist or when the missing target directory cannot be
	 * created. Subdirectories are copied by recursion with the same label. The label's parent must
	 * be a Frame, because it is cast to one so its title can be set for each entry.
	 */
	public static boolean copyFolder(String source, String target, Label copyingLabel)
			throws IOException
	{

		// Check that source exists
		File srcFile = new File(source);
		File targetFile = new File(target);
		if (srcFile.exists())
		{
			String[] files = srcFile.list();

			// If the target directory doesn't exist, make it
			if (!targetFile.exists())
			{
				boolean created = targetFile.mkdirs();
				if (!created) return false; // Couldn't make directory
			}

			// Recurse for each file in the directory
			for (int i = 0; i < files.length; i++)
			{
				// Make new full pathnames
				File sourceFileI = new File(source, files[i]);
				File targetFileI = new File(target, files[i]);

				// Set the title to the filename
				((Frame) copyingLabel.getParent()).setTitle("Copying " + sourceFileI.getName() + "...");

				if (sourceFileI.isDirectory()) copyFolder(sourceFileI.toString(),
						targetFileI.toString(), copyingLabel);
				else
				{

					// An os.name such as "Mac OS X" takes this branch, which does not go through
					// copyFile, so no canOverwrite prompt is shown for these files.
					if (System.getProperty("os.name").startsWith("Mac"))
					{
						MacFileForker.SetFactoryName("glguerin.mac.io.imp.macos.JD2.JD2Forker");
						java.io.File srcFile2 = sourceFileI; // existing file, self-resolving sym link, or "tild"
																				 // pathname
						java.io.File dstFile2 = targetFileI; // replication target file
						MacFilePathname pathname = new MacFilePathname(srcFile2);
						MacFileForker forker = MacFileForker.MakeOne(pathname);
						forker.selfResolve();
						forker.replicateTo(true, new MacFilePathname(dstFile2), false, 1024 * 4);
					}
					else
					{
						// A failure on one file is printed and the loop goes on with the next
						// entry, so this level still reaches its return of true.
						try
						{
							copyFile(sourceFileI.toString(), targetFileI.toString());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		else
		{
			return false; // cannot copy from a non-existant directory
		}
		return true;
	}

	/**
	 * Does nothing when the target exists and canOverwrite declines. Otherwise it creates any
	 * missing parent directories and streams the source into the target, replacing the target's
	 * contents.
	 */
	public static void copyFile(String source, String target) throws FileNotFoundException,
			IOException
	{
		File targetFile = new File(target);
		File sourceFile = new File(source);
		// See if the file exists
		if (targetFile.exists())
		{
			// File exists, ask whether to overwrite it
			if (!canOverwrite(targetFile)) return;
		}
		// See if the target directory exists
		File targetDir = new File(targetFile.getParent());
		if (!targetDir.exists()) targetDir.mkdirs();

		FileInputStream fis = new FileInputStream(source);
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		int count = 0;
		int readCount = 1024 * 4;

		byte[] buf = new byte[readCount]; // Allocate a buffer for reading the file

		// Each read asks for the bytes reported available, capped at the 4096-byte buffer; with
		// 10000 bytes available the request is 4096. The loop stops when a read returns 0 or less.
		while ((numRead = bis.read(buf, 0, bis.available() > readCount ? readCount : bis.available())) > 0)
		{
			bos.write(buf, 0, numRead);
			count += numRead;

		}

		bos.flush();
		bis.close();
		bos.close();
	}

	/**
	 * Sticky answers from the dialog: once either flag is true, canOverwrite returns sYesToAll
	 * without asking. Being public, callers can reset them between runs.
	 */
	public static boolean sYesToAll = false;
	public static boolean sNoToAll = false;
	private static Frame sParent = null;
	public static String sTitle = null;

	/**
	 * Sets the frame that owns each later OverwriteDialog.
	 */
	public static void setParent(Frame parent)
	{
		sParent = parent;
	}

	/**
	 * Blocks on the modal dialog until a button hides it, then maps that button's label to an
	 * answer. Any result not matched, including plain No, gives false.
	 */
	public static boolean canOverwrite(File file)
	{
		if (sYesToAll || sNoToAll) return (sYesToAll);
		String buttonTitles[] =
		{ "Yes", "No", "Yes to All" };
		OverwriteDialog od = new OverwriteDialog(file.toString());
		od.show();
		String result = od.getResult();
		if (result.equals("Yes to All"))
		{
			sYesToAll = true;
			return true;
		}
		else if (result.equals("Yes"))
			return true;
		else if (result.equals("No to All"))
		{
			sNoToAll = true;
			return false;
		}
		// result.equals( "No" )
		return false;
	}

	private static class OverwriteDialog extends Dialog
	{

		private String mResult;

		String getResult()
		{
			return (mResult);
		}

		public OverwriteDialog(String filename)
		{
			super(InstallUtilities.sParent, InstallUtilities.sTitle, true);
			Label messageLabel = new Label("'" + filename.toString() + "' exists, overwrite?");
			Button button1 = new Button("Yes");
			Button button2 = new Button("No");
			Button button3 = new Button("Yes to All");
			Button button4 = new Button("No to All");

			// The message spans four columns on row 0, and row 1 holds Yes, Yes to All, No and No
			// to All in that order. Only the two outer buttons get weight, so they take the extra
			// width, and their east and west anchors keep the four buttons together in the middle.
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbConstraints = new GridBagConstraints();
			gbConstraints.insets = new Insets(2, 2, 2, 2);
			gbConstraints.gridwidth = 4;
			gbConstraints.gridy = 0;
			gbConstraints.anchor = GridBagConstraints.WEST;
			this.add(messageLabel, gbConstraints);

			gbConstraints.gridwidth = 1;
			gbConstraints.gridy = 1;
			gbConstraints.weightx = 1.0;
			gbConstraints.anchor = GridBagConstraints.CENTER;
			gbConstraints.weightx = 1.0;
			gbConstraints.anchor = GridBagConstraints.EAST;

			this.add(button1, gbConstraints);
			gbConstraints.weightx = 0.0;
			this.add(button3, gbConstraints);
			this.add(button2, gbConstraints);
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.weightx = 1.0;
			this.add(button4, gbConstraints);

			ActionListener buttonListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// A Button's action command defaults to its label, which is the string
					// canOverwrite compares against.
					mResult = ae.getActionCommand();
					setVisible(false);
				}
			};
			button1.addActionListener(buttonListener);
			button2.addActionListener(buttonListener);
			button3.addActionListener(buttonListener);
			button4.addActionListener(buttonListener);

			this.pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle thisRect = this.getBounds();
			// Centers the packed dialog on screen; a 300-pixel-wide dialog on a 1024-pixel-wide
			// screen sits at x = 362.
			this.setLocation((screenSize.width - thisRect.width) / 2,
					(screenSize.height - thisRect.height) / 2);

		}
	}
}
