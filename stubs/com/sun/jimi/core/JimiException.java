/*
 * Stand-in for the Jimi image library (com.sun.jimi.core), which no registry serves:
 * the exception Jimi.putImage throws when an image cannot be written.
 */
package com.sun.jimi.core;

public class JimiException extends Exception
{
	public JimiException(String pMessage)
	{
		super(pMessage);
	}
}
