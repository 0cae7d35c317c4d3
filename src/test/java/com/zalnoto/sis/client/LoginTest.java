/*
 * Starts a server on the three-student folder. A wrong backdoor password must bring the
 * invalid-login message and leave the login showing, and the right one must open the main window
 * with Amy Adams on screen.
 */
package com.zalnoto.sis.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.server.SISServer;

import java.awt.Component;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start behind the CD check: first run, the login window, the main window. */
class LoginTest
{
	private static SISServer sServer;

	@BeforeAll
	static void start() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		sServer = SISTestSupport.startServer();
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void aWrongPasswordSaysSoAndTheLoginStaysThenTheFirstUserOpensTheMainWindow() throws Exception
	{
		SISLogin login = SISTestSupport.openLogin(sServer);
		SISTestSupport.typeLogin(login, SISServer.cBACKDOOR_USER_NAME, "wrong");
		assertEquals("Invalid username or password.", SISTestSupport.answerMessage());
		assertTrue(login.isShowing());

		SISTestSupport.typeLogin(login, SISServer.cBACKDOOR_USER_NAME, "sis");
		SISClient client = (SISClient) SISTestSupport.waitForWindow(SISClient.class, null);
		// The fields fill after the window appears, so this fixed pause comes before they are
		// read.
		Thread.sleep(1000);
		// The buffer starts with a bar and each text ends with one, so "|Amy|" matches only a
		// field whose whole text is Amy.
		StringBuffer shown = new StringBuffer("|");
		Component[] texts = SISTestSupport.findAll(client, JTextComponent.class);
		for (int i = 0; i < texts.length; i++)
			shown.append(((JTextComponent) texts[i]).getText()).append('|');
		assertTrue(shown.indexOf("|Amy|") >= 0 && shown.indexOf("|Adams|") >= 0, shown.toString());
	}
}
