/*
 * Checks ExportOptions in two tests. The first saves options with every field set, opens the file
 * again and compares each value. The second runs exportImage with dynamic proxies in place of
 * GeneralManager and ResultSet and checks the name and size of the written image.
 */
package com.zalnoto.sis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.client.GeneralManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportOptionsTest
{
	@TempDir
	Path mDir;

	@Test
	void savedOptionsOpenTheSame() throws Exception
	{
		ExportOptions options = new ExportOptions();
		options.mExportDir = "/tmp/out";
		options.mFilename = "kids.txt";
		options.mDelim = '\t';
		options.mExportImages = true;
		options.mImageFormat = "PNG";
		options.mResX = 100;
		options.mResY = 120;
		options.mColor = false;
		options.mRenameImages = true;
		options.mText1 = "a";
		options.mField1 = 2;
		options.mText2 = "b";
		options.mField2 = 1;
		options.mText3 = "c";
		options.mAddSequenceNum = true;
		options.mPadSeqDigits = 3;
		// A negative start is set so that the test covers a sign surviving the round trip.
		options.mPadSeqStart = -5;
		options.mSeparateImageDirEnabled = true;
		options.mSeparateImageDir = "/tmp/img";
		options.mFields.addElement(new Field("Last Name", 3, 3, true, null));
		// The second field is given index -1, and the test checks that it reads back as -1.
		options.mFields.addElement(new Field("Classes", -1, -1, true, null));
		File file = new File(mDir.toFile(), "export.dat");
		options.save(file);

		// open is given the column names, and "Last Name" must come back with index 3, which is
		// its position in this array.
		ExportOptions read = new ExportOptions().open(file, new String[] {"Ident", "First Name", "Middle", "Last Name"});
		// describe joins the fields with '|', so the tab delimiter appears literally between
		// "kids.txt" and "true".
		assertEquals("/tmp/out|kids.txt|\t|true|PNG|100|120|false|true|a|2|b|1|c|true|3|-5|true|/tmp/img",
			describe(read));
		assertEquals(2, read.getFields().size());
		assertEquals("Last Name", ((Field)read.getFields().elementAt(0)).getName());
		assertEquals(3, ((Field)read.getFields().elementAt(0)).getIndex());
		assertEquals(-1, ((Field)read.getFields().elementAt(1)).getIndex());
	}

	private static String describe(ExportOptions o)
	{
		return o.mExportDir + "|" + o.mFilename + "|" + o.mDelim + "|" + o.mExportImages + "|" + o.mImageFormat
			+ "|" + o.mResX + "|" + o.mResY + "|" + o.mColor + "|" + o.mRenameImages + "|" + o.mText1 + "|" + o.mField1
			+ "|" + o.mText2 + "|" + o.mField2 + "|" + o.mText3 + "|" + o.mAddSequenceNum + "|" + o.mPadSeqDigits
			+ "|" + o.mPadSeqStart + "|" + o.mSeparateImageDirEnabled + "|" + o.mSeparateImageDir;
	}

	@Test
	void exportImageWritesRenamedScaledImage() throws Exception
	{
		final File photo = new File(mDir.toFile(), "kid.jpg");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		File out = new File(mDir.toFile(), "out");
		out.mkdir();

		ExportOptions options = new ExportOptions();
		// getPhotoURL gives a file URL to the test JPEG, and every other call gets the column-name
		// array.
		options.mGeneralManager = (GeneralManager)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {GeneralManager.class}, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Exception
				{
					if (method.getName().equals("getPhotoURL"))
						return new URL("file:///" + photo.getPath());
					return new String[] {"Ident", "Unknown: 1", "First Name", "Last Name"};
				}
			});
		// Each ResultSet call is answered by its first argument taken as an Integer: 4 gives
		// "Smith" and any other value gives "?".
		ResultSet row = (ResultSet)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {ResultSet.class}, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					return ((Integer)args[0]).intValue() == 4 ? "Smith" : "?";
				}
			});
		options.mExportDir = out.getPath();
		options.mExportImages = true;
		options.mImageFormat = "PNG";
		options.mResX = 20;
		options.mResY = 20;
		options.mRenameImages = true;
		options.mText1 = "S-";
		options.mField1 = 2;
		options.mText2 = "_";
		options.mAddSequenceNum = true;
		options.mPadSeqDigits = 3;
		options.mPadSeqStart = 5;

		// The second argument is 2. With mPadSeqStart 5 the sequence number is 5 + 2 = 7, and
		// padded to 3 digits it becomes 007.
		options.exportImage("kid.jpg", 2, row);

		// The name is built from "S-", then "Smith" from column 4 of the row, then "_", then 007,
		// then the PNG extension.
		File written = new File(out, "S-Smith_007.png");
		assertTrue(written.exists());
		BufferedImage image = ImageIO.read(written);
		// A 40x20 photo scaled to fit 20x20 with its shape kept comes out 20 wide and 10 high.
		assertEquals(20, image.getWidth());
		assertEquals(10, image.getHeight());
	}
}
