/*
 * Tests the installer's custom actions against a fake CD folder that makeCD builds once before the
 * tests. The first test runs CheckForPreviousInstall and then CopyDirectories in this process,
 * passing the CD and a fresh install folder as variables on an InstallerProxy. The second starts
 * CopyDirectories in a child Java process and passes the same variables as system properties. Both
 * tests share the "cd" folder in the working folder, and each empties its own install folder
 * first.
 */
package com.zalnoto.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The installer's custom actions. The InstallAnywhere host's part: it sets its variables on the
 * InstallerProxy and runs CheckForPreviousInstall and CopyDirectories, which copies the CD's
 * folders into the install folder.
 */
class InstallActionsTest
{
	/**
	 * Relative to the working folder; makeCD fills it and no test deletes it.
	 */
	private static final File cCD = new File("cd");

	@BeforeAll
	static void makeCD() throws Exception
	{
		String[] files = {"photos/Students.txt", "photos/amy.jpg", "graphics/default.gif", "templates/card.tpl",
			"manual/index.html", "support/CleanSIS.mdb"};
		for (int i = 0; i < files.length; i++)
		{
			File file = new File(cCD, files[i]);
			// FileOutputStream does not create missing folders, so the parents are made first.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Each file holds its own relative path, so every file has some content.
			out.write(files[i].getBytes());
			out.close();
		}
	}

	@Test
	void theInstallerSetsTheVariablesAndCopiesTheFolders() throws Exception
	{
		File installed = new File("installed");
		// Emptying the folder first keeps files left by an earlier run from making the existence
		// checks pass.
		deleteAll(installed);
		installed.mkdirs();
		InstallerProxy host = new InstallerProxy();
		host.setVariable("USER_INSTALL_DIR", installed.getAbsolutePath());
		host.setVariable("EXTRACTOR_DIR", cCD.getAbsolutePath());
		// With NO, the test expects Students.txt to be copied from photos while amy.jpg is left
		// behind.
		host.setVariable("COPY_PHOTOS_VAR", "NO");
		host.setVariable("SYSTEM", "/windows/system32");

		new CheckForPreviousInstall().install(host);
		assertEquals("FALSE", host.getVariable("$PreviousInstallExists$"));
		assertEquals("FALSE", host.getVariable("$INIExists$"));

		// The streams are saved and restored around the copy, so any redirection the action makes
		// does not outlive the call.
		PrintStream out = System.out;
		PrintStream err = System.err;
		new CopyDirectories().install(host);
		System.setOut(out);
		System.setErr(err);
		assertTrue(new File(installed, "photos/Students.txt").exists());
		assertFalse(new File(installed, "photos/amy.jpg").exists());
		assertTrue(new File(installed, "graphics/default.gif").exists());
		assertTrue(new File(installed, "support/CleanSIS.mdb").exists());
		// install.temp must hold exactly the CD's absolute path.
		assertEquals(cCD.getAbsolutePath(), new String(Files.readAllBytes(new File(installed, "install.temp").toPath())));
	}

	@Test
	void copyDirectoriesOwnMainCopiesWithTheVariablesItIsStartedWith() throws Exception
	{
		File installed = new File("installed-main");
		deleteAll(installed);
		installed.mkdirs();
		// The child process uses the same class path, and inheritIO sends its output to this
		// console.
		Process main = new ProcessBuilder(new String[] {
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			"-DUSER_INSTALL_DIR=" + installed.getAbsolutePath(), "-DEXTRACTOR_DIR=" + cCD.getAbsolutePath(),
			"-DCOPY_PHOTOS_VAR=YES", "-DSYSTEM=/windows/system32", CopyDirectories.class.getName()}).inheritIO().start();
		// waitFor returns false if the child is still running after 60 s, so the test fails
		// instead of hanging.
		assertTrue(main.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, main.exitValue());
		assertTrue(new File(installed, "photos/amy.jpg").exists());
		assertTrue(new File(installed, "templates/card.tpl").exists());
		assertTrue(new File(installed, "manual/index.html").exists());
	}

	/**
	 * Deletes depth first. listFiles gives null for a plain file or a missing path, so the
	 * recursion stops there.
	 */
	private static void deleteAll(File pFile)
	{
		File[] files = pFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteAll(files[i]);
		pFile.delete();
	}
}
