/*
 * Tests PLUtilities' file-name helpers, its case-insensitive sort and its XOR byte coding together
 * with SISDatabase.readInfoLine. The last test writes coded lines, each framed by "~|" and
 * "|~\r\n", into Students.txt in a temporary folder. It then reads each one back with readInfoLine
 * and decodes the payload.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalnoto.sis.server.SISDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PLUtilitiesTest
{
	@TempDir
	Path mDir;

	@Test
	void ensureExtensionReplacesTheExtension()
	{
		// The existing .tem is replaced by .ini.
		assertEquals("report.ini", PLUtilities.ensureExtension("report.tem", ".ini"));
		// The dot in the folder v1.2 is not taken for an extension, so .tem is added after report.
		assertEquals("v1.2/report.tem", PLUtilities.ensureExtension("v1.2/report", ".tem"));
	}

	@Test
	void ensureDefaultExtensionAddsOneOnlyWhenThereIsNone()
	{
		assertEquals("photo.png", PLUtilities.ensureDefaultExtension("photo.png", ".jpg"));
		assertEquals("photo.jpg", PLUtilities.ensureDefaultExtension("photo", ".jpg"));
	}

	@Test
	void sortArrayIgnoresCase()
	{
		// Plain String order would put "C" before "a" and "b"; ignoring case gives a, b, C.
		String[] names = { "b", "C", "a" };
		PLUtilities.sortArray(names);
		assertArrayEquals(new String[] { "a", "b", "C" }, names);
	}

	/** Coded info lines, framed as in Students.txt, read back by SISDatabase.readInfoLine. */
	@Test
	void xorCodedInfoLinesReadBack() throws Exception
	{
		// The first line holds ~|~, the framing characters, inside its own text; readInfoLine's
		// last argument is true only for that first line.
		String[] info = { "Lab ~|~ Photo", "Lincoln School", "(c) 2004 Lab" };
		File file = new File(mDir.toFile(), "Students.txt");
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < info.length; i++)
		{
			out.write("~|".getBytes());
			// The same call codes the bytes here and decodes them on reading, and the assertion
			// checks that this gives back the text.
			out.write(PLUtilities.xorDecryptBytes(info[i].getBytes()));
			out.write("|~\r\n".getBytes());
		}
		out.close();

		FileInputStream in = new FileInputStream(file);
		for (int i = 0; i < info.length; i++)
		{
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			// Each call takes one framed line from the shared stream, so the lines are read back
			// in the order written; the second stream's output is not checked.
			SISDatabase.readInfoLine(in, payload, new ByteArrayOutputStream(), i == 0);
			assertEquals(info[i], new String(PLUtilities.xorDecryptBytes(payload.toByteArray())));
		}
		in.close();
	}
}
