package com.zalnoto.sis;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * The encoded image (.eci) format of the studio's logo. The studio makes the
 * file with LabLogo (create) and puts it on the CD as support/lablogo.eci; the
 * program checks it on start (validateOnly) and shows it on the login (validate).
 * <pre>
 * offset  0: 4 bytes  magic 'E' 'C' 'I' '1'
 * offset  4: int      length N of the image file's bytes
 * offset  8: long     CRC32 of the image file's bytes
 * offset 16: N bytes  the image file's bytes, each XORed with cKEY
 * </pre>
 * A file is valid when the magic matches, its length is exactly 16 + N and
 * the decoded bytes give the checksum.
 */
public class ECImage
{
	private static final byte[] cMAGIC = {'E', 'C', 'I', '1'};
	private static final byte[] cKEY = "Zalnoto School Image Software".getBytes();
	private static final int cHEADER_LENGTH = 16;

	/**
	 * Encodes an image file into the .eci format.
	 * @param pImage the image file (JPEG, GIF, PNG, BMP).
	 * @param pECI the .eci file to write.
	 * @throws IOException thrown if a file cannot be read or written.
	 */
	public static void create(File pImage, File pECI)
		throws IOException
	{
		byte[] bytes = readFile(pImage);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		xor(bytes);

		DataOutputStream out = new DataOutputStream(new FileOutputStream(pECI));
		try
		{
			out.write(cMAGIC);
			out.writeInt(bytes.length);
			out.writeLong(crc.getValue());
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Decodes an .eci file into its image.
	 * @param pECI the .eci file.
	 * @return the image, or null if the file is not a valid .eci file.
	 * @throws IOException thrown if the file cannot be read.
	 */
	public static Image validate(File pECI)
		throws IOException
	{
		byte[] bytes = decode(pECI);
		if (bytes == null)
		{
			return null;
		}
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	/**
	 * Checks an .eci file without making its image.
	 * @param pECI the .eci file.
	 * @return true if the file is a valid .eci file.
	 * @throws IOException thrown if the file cannot be read.
	 */
	public static boolean validateOnly(File pECI)
		throws IOException
	{
		return decode(pECI) != null;
	}

	/** returns the image bytes of an .eci file, or null if it is not valid */
	private static byte[] decode(File pECI)
		throws IOException
	{
		byte[] file = readFile(pECI);
		if (file.length < cHEADER_LENGTH)
		{
			return null;
		}
		for (int i = 0; i < cMAGIC.length; i++)
		{
			if (file[i] != cMAGIC[i])
			{
				return null;
			}
		}

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(file, cMAGIC.length, cHEADER_LENGTH));
		int length = in.readInt();
		long checksum = in.readLong();
		if (length != file.length - cHEADER_LENGTH)
		{
			return null;
		}

		byte[] bytes = new byte[length];
		System.arraycopy(file, cHEADER_LENGTH, bytes, 0, length);
		xor(bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		if (crc.getValue() != checksum)
		{
			return null;
		}
		return bytes;
	}

	/** XORs the bytes with the key, in place (encodes and decodes) */
	private static void xor(byte[] pBytes)
	{
		for (int i = 0; i < pBytes.length; i++)
		{
			pBytes[i] ^= cKEY[i % cKEY.length];
		}
	}

	private static byte[] readFile(File pFile)
		throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(pFile));
		try
		{
			byte[] bytes = new byte[(int)pFile.length()];
			in.readFully(bytes);
			return bytes;
		}
		finally
		{
			in.close();
		}
	}
}
