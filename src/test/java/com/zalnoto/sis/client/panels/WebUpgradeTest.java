/*
 * Exercises Web Upgrade from the Tools panel in two tests that share one server and one client
 * logged in as the back-door user. One test copies an executable from the build's base folder into
 * powerupdate. It installs a security manager that permits everything but stops System.exit and
 * records its status, then waits for the exit and a log file. The other test deletes the
 * executable and expects a not-found message. upgrade performs the presses that both tests need.
 */
package com.zalnoto.sis.client.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.client.SISClient;
import com.zalnoto.sis.client.dialogs.UpgradeReminderDialog;
import com.zalnoto.sis.server.SISServer;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Web Upgrade from the Tools popup: it starts powerupdate/update.exe of the working folder and SIS ends. */
class WebUpgradeTest
{
	private static final File cUpdater = new File("powerupdate", "update.exe");

	private static SISServer sServer;
	private static SISClient sClient;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		sServer = SISTestSupport.startServer();
		// Marks the backup reminder as just given before the client logs in.
		sServer.getGeneralManager().setLastBackupReminder(System.currentTimeMillis());
		sClient = SISTestSupport.login(sServer, SISServer.cBACKDOOR_USER_NAME, "sis");
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void theUpdaterRunsAndSISEnds() throws Exception
	{
		cUpdater.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("basedir"), "stubs/powerupdate/update.exe").toPath(), cUpdater.toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		// Marks the copied file executable so it can be started as a process where execute bits
		// apply.
		cUpdater.setExecutable(true);
		File log = new File("powerupdate", "update.log");
		log.delete();
		// A one-slot array lets the anonymous manager write the status; -1 means no exit was
		// attempted, because the expected status is 0.
		final int[] exitStatus = {-1};
		System.setSecurityManager(new SecurityManager()
		{
			// With an empty checkPermission, installing this manager leaves every other action of
			// the test JVM allowed.
			public void checkPermission(Permission pPermission)
			{
			}

			public void checkExit(int pStatus)
			{
				exitStatus[0] = pStatus;
				// Throwing stops the exit, so the JVM running the tests continues after SIS tries
				// to end.
				throw new SecurityException("exit");
			}
		});
		try
		{
			upgrade();
			// Waits up to 10 s until both the exit attempt has been seen and the log file exists.
			for (int tries = 0; tries < 100 && (exitStatus[0] < 0 || !log.exists()); tries++)
				Thread.sleep(100);
		}
		finally
		{
			// The manager is removed in finally so a failed wait cannot leave exits blocked for
			// later tests.
			System.setSecurityManager(null);
		}
		assertEquals(0, exitStatus[0]);
		assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("up to date") >= 0);
	}

	@Test
	void withoutTheUpdaterItSaysSo() throws Exception
	{
		// Deleting the program makes it absent whichever test runs first; the other test copies it
		// back before use.
		cUpdater.delete();
		upgrade();
		assertEquals("Update software not found, please reinstall SIS.", SISTestSupport.answerMessage("OK"));
	}

	/** Presses Web Upgrade, answers Yes and closes the reminder that follows with OK. */
	private static void upgrade() throws Exception
	{
		SISTestSupport.press(sClient.getMainBar().getTools().getToolPanel(), "Web Upgrade");
		SISTestSupport.answerMessage("Yes");
		SISTestSupport.press(SISTestSupport.waitForWindow(UpgradeReminderDialog.class, null), "OK");
	}

}
