/*
 * Stand-in for the TWAIN scanner library (SK.gnome.twain), which no registry serves:
 * what went wrong in the last acquisition.
 */
package SK.gnome.twain;

public class TwainException extends Exception
{
	public TwainException(String pMessage)
	{
		super(pMessage);
	}
}
