/*
 * Starts the server on a freshly made folder through SchoolImageServer.start rather than the test
 * support's startServer. It then checks what the first run produced, and how logins behave,
 * through the session manager directly with no client window. All three tests share that server,
 * and each logs out the sessions it opens so their counts do not carry into another test.
 */
package com.zalnoto.sis.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.InvalidLoginException;
import com.zalnoto.sis.Permissions;
import com.zalnoto.sis.SISTestSupport;
import com.zalnoto.sis.Session;
import com.zalnoto.sis.Student;
import com.zalnoto.sis.User;
import com.zalnoto.sis.client.Manager;
import com.zalnoto.sis.client.SessionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The first run on an empty working folder: the database is made, the studio's
 * photos/Students.txt imported, and the first user can log in.
 */
class FirstRunTest
{
	private static SISServer sServer;

	@BeforeAll
	static void startOnAnEmptyFolder() throws Exception
	{
		SISTestSupport.newFolder(SISTestSupport.cThreeStudents);
		sServer = SchoolImageServer.start(true);
	}

	@AfterAll
	static void stop()
	{
		sServer.finalize();
	}

	@Test
	void firstRunImportsStudentsTxtAndTheFirstUserLogsIn() throws Exception
	{
		// getDBInfo is compared as the three strings that the import of the fixture folder leaves.
		assertArrayEquals(new String[] {"Bright Lab", "Elm School", "2004 Bright Lab"}, sServer.getGeneralManager().getDBInfo());

		SessionManager sessions = sServer.getSessionManager();
		Session session = sessions.login(SISServer.cBACKDOOR_USER_NAME, "sis");
		Permissions permissions = session.getUser().getPermissions();
		// The back-door user must hold all three rights: editing users, deleting students, and
		// update and setup.
		assertTrue(permissions.canEditUsers() && permissions.canDeleteStudents() && permissions.canUpdateAndSetup());

		Manager students = session.getStudentManager();
		IdentityList identities = students.getIdentities(session.getIdentity());
		// The fixture folder has three students, and all three are imported.
		assertEquals(3, identities.size());
		Student first = (Student) students.get(identities.get(0), session.getIdentity());
		assertEquals("Amy Adams S1", first.getFirst() + " " + first.getLast() + " " + first.getId());
		// The seventh custom field is included to show that the custom columns are imported too.
		assertEquals("Jones 4 10 1 amy.jpg x6", first.getTeacher() + " " + first.getGrade() + " " + first.getRoom() + " "
			+ first.getPeriod() + " " + first.getPhoto() + " " + first.getCustomFields()[6]);
		sessions.logout(session);
	}

	@Test
	void aWrongPasswordLogsNobodyIn() throws Exception
	{
		SessionManager sessions = sServer.getSessionManager();
		Session session = sessions.login(SISServer.cBACKDOOR_USER_NAME, "sis");
		// The count is taken before the failed attempt so the attempt can be shown to leave it
		// unchanged.
		int loggedIn = session.getUser().getNumberLoggedIn();

		InvalidLoginException e = assertThrows(InvalidLoginException.class, () -> sessions.login(SISServer.cBACKDOOR_USER_NAME, "wrong"));
		assertEquals("Invalid username or password.", e.getMessage());
		assertEquals(loggedIn, session.getUser().getNumberLoggedIn());
		sessions.logout(session);
	}

	@Test
	void aUserWithoutMultipleLoginsLogsInOnce() throws Exception
	{
		SessionManager sessions = sServer.getSessionManager();
		Session admin = sessions.login(SISServer.cBACKDOOR_USER_NAME, "sis");
		// The clerk gets the admin's permissions; this test relies on the flags passed here
		// allowing only one clerk session at a time.
		admin.getUserManager().add(new User(null, "clerk", "pw", admin.getUser().getPermissions(), 3, true, false), admin.getIdentity());

		Session clerk = sessions.login("clerk", "pw");
		// A second login while the first clerk session is open is refused.
		assertThrows(InvalidLoginException.class, () -> sessions.login("clerk", "pw"));
		sessions.logout(clerk);
		// After logout the same login succeeds again, which ties the refusal to the open session
		// and not to the password.
		sessions.logout(sessions.login("clerk", "pw"));
		sessions.logout(admin);
	}
}
