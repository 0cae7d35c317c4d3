package com.zalnoto.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.ProgressMonitor;

/******************************************************************************
**	FileTransferThread handles offloading file server work to a separate thread.
**/


public class FileTransferThread extends Thread
	{
	//***********************************************************************
	//	Attributes
	//***********************************************************************

	private File 									mFile						= null;
	/**
	 * A null host means the thread listens on mPort instead of connecting out.
	 */
	private String 								mHostAddress 			= null;
	private int 									mPort						= 0;
	private boolean 								mSending 				= false; 
	private ProgressMonitor  					mProgressMonitor 		= null;

	// buffer size for sending files
	private final int 							cBUFFER_SIZE 			= 8 * 1024; // 8k buffer

	//***********************************************************************
	//	Operations
	//***********************************************************************

	public FileTransferThread(File inFile, String inHostAddress, int inPort, boolean inSending, ProgressMonitor inProgressMonitor)
		{
		// save off inputs
		mFile = inFile;
		mHostAddress = inHostAddress;
		mPort = inPort;
		mSending = inSending;
		mProgressMonitor = inProgressMonitor;
		}

	/**
	 * This form always listens and accepts one incoming connection.
	 */
	public FileTransferThread(File inFile, int inPort, boolean inSending, ProgressMonitor inProgressMonitor)
		{
		// save off inputs
		mFile = inFile;
		mHostAddress = null;
		mPort = inPort;
		mSending = inSending;
		mProgressMonitor = inProgressMonitor;
		}

	//***********************************************************************
	//	Data connections
	//***********************************************************************

	/**
	** 	The data connection socket.
	**/
	private Socket	mDataSock	= null;
	
	/**
	** 	run processes the data socket connection.
	**/
	@Override
	public void run()
		{
		/**
		*	Accept or open a data socket
		*	Caution: uses blocking mode...
		**/
		try
			{
			if (mHostAddress == null)
				{
				// accept the data socket connection
				ServerSocket lServerSocket;
				// The listening socket serves a single connection and is closed in finally, so a
				// timeout frees the port too.
				lServerSocket = new ServerSocket(mPort);
				try
					{
					// Waits at most 5 seconds. A timeout is an IOException, caught below, and the
					// thread ends without transferring anything.
					lServerSocket.setSoTimeout(5000);
					mDataSock = lServerSocket.accept();	
					}
				finally
					{
					lServerSocket.close();
					}
				}
			else
				{
				// open the data socket connection
				mDataSock = new Socket(mHostAddress, mPort);
				}
	
			// send or receive the file


			if (mSending)
				sendFile();
			else
				receiveFile();

			// close the data socket
			mDataSock.close();

			}
		catch (IOException exc)
			{
			// Failures end the thread; only the stack trace reports them.
			exc.printStackTrace();
			}
		
		}

	/**
	** 	sendFile sends a file on the DataSocket
	**/
	private void sendFile()
		{
		// Progress is kept in int, so the counts hold only for files under 2^31 bytes.
		int totalBytesSent = 0;
		try 
			{
			// set the progress monitor
			if (mProgressMonitor != null)
    			mProgressMonitor.setMaximum((int)mFile.length());

			// all network packets beneath this one are flushed 
			BufferedOutputStream outStream = new BufferedOutputStream(mDataSock.getOutputStream());  

			// all disk packets beneath this one are flushed
			FileInputStream fileStream = new  FileInputStream(mFile);
			BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
			
			// retrieve file data from the stream in packets 
			byte[] abReadBuff = new byte[cBUFFER_SIZE];
			int bytesRead;
			do 
				{
				// The loop ends on a read of -1 at end of file, or 0.
				bytesRead = bufferedStream.read( abReadBuff);
				if (bytesRead > 0)					
					{
					totalBytesSent += bytesRead;
					// send the packet to the client
					outStream.write(abReadBuff, 0, bytesRead);
					// Each chunk is pushed to the socket at once, so the receiver sees data as it
					// is read from disk.
					outStream.flush();
					}
				// Also runs after the last read, so the final call reports the full total.
				if (mProgressMonitor != null)
    				mProgressMonitor.setProgress(totalBytesSent);
			} while( bytesRead > 0);
			// Closing the socket's output stream closes the socket, which the receiver sees as end
			// of data.
			outStream.flush();		

			// we are done with I/O on the data socket
			outStream.close();
			fileStream.close();
		} 
		catch( IOException e) 
			{
			e.printStackTrace();
		}
	}

	/**
	** 	receiveFile retrieves a file on the DataSocket
	**/
	private void receiveFile()
		{
		try 
			{
			// all disk packets beneath this one are flushed
			FileOutputStream fileStream = new  FileOutputStream(mFile);
			// An existing file at mFile is overwritten.
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
			
			// retrieve file data from the stream in packets 
			byte[] abReadBuff = new byte[cBUFFER_SIZE];
			int totalBytesReceived = 0;
			int bytesRead;  
			BufferedInputStream inStream = new BufferedInputStream(mDataSock.getInputStream());  
			do 
				{
				// There is no length header; receiving stops only when the sender closes and read
				// returns -1.
				bytesRead = inStream.read( abReadBuff);
				if (bytesRead > 0)					
					{
					// send the packet to disk
					bufferedStream.write(abReadBuff, 0, bytesRead);
					// Every chunk is flushed, so closing the underlying file stream afterwards
					// loses nothing.
					bufferedStream.flush();
					}
			} while (bytesRead > 0);
			// we are done with I/O on the data socket
			inStream.close();
			fileStream.close();
		} 
		catch( IOException e) 
			{
			e.printStackTrace();
		}
	}
}
