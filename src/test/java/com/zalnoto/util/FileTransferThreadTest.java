/*
 * Checks that FileTransferThread, receiving into a file on a port, releases the port both after a
 * sender delivers data and after a wait with no sender. Binding a new ServerSocket to the port
 * proves that it is free again.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferThreadTest
{
	@TempDir
	Path mDir;

	/** The port is free again after a file came in, and after none came in for five seconds. */
	@Test
	void receivingLetsThePortGo() throws Exception
	{
		// Port 0 makes the system choose a free port; closing this socket leaves that number free
		// for the receiver.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File file = new File(mDir.toFile(), "photo.jpg");
		FileTransferThread receiver = new FileTransferThread(file, port, false, null);
		receiver.start();
		Socket sender = null;
		// Retries up to 100 times, 50 ms apart, which is about 5 s, until the receiver is
		// listening.
		for (int tries = 0; tries < 100 && sender == null; tries++)
		{
			try
			{
				sender = new Socket("localhost", port);
			}
			catch (IOException notListeningYet)
			{
				Thread.sleep(50);
			}
		}
		sender.getOutputStream().write("photo".getBytes());
		sender.close();
		receiver.join();
		// The file holds the 5 bytes of "photo".
		assertEquals(5, file.length());
		new ServerSocket(port).close();

		receiver = new FileTransferThread(file, port, false, null);
		receiver.start();
		// With no sender, join returns only once the receiver stops waiting.
		receiver.join();
		new ServerSocket(port).close();
	}
}
