/*
 * With support/lablogo.eci deleted, starting the program must show the invalid-CD message, exit
 * with status 0 and create no students.script. The start runs on its own thread so that this
 * thread can answer the message.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalnoto.sis.SISTestSupport;

import java.io.File;
import java.security.Permission;

import org.junit.jupiter.api.Test;

/** Without a valid support/lablogo.eci the program says so and ends before it opens anything. */
class CDCheckTest
{
	@Test
	void withoutAValidCDTheProgramRefusesToStart() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		new File("support", "lablogo.eci").delete();
		final int[] exitStatus = {-1};
		// Every permission but exit is allowed. The thrown exception ends the start thread instead
		// of the JVM, and the -1 above shows whether exit was reached at all.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission pPermission)
			{
			}

			public void checkExit(int pStatus)
			{
				exitStatus[0] = pStatus;
				throw new SecurityException("exit");
			}
		});
		Thread start = new Thread()
		{
			public void run()
			{
				SchoolImageSoftware.start(true);
			}
		};
		start.start();
		assertEquals("This is not a valid School Image Software CD, contact your studio or photographer.", SISTestSupport.answerMessage());
		start.join(10000);
		System.setSecurityManager(null);
		assertEquals(0, exitStatus[0]);
		assertFalse(new File("students.script").exists());
	}
}
