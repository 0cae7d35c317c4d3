package com.zalnoto.util;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Static helpers: file name extensions, sorting, the clipboard image, pixels, fonts,
 * the XOR coding of the studio's info lines, and the native print library.
 * <br><br>
 * The native print library (<code>PLUtilities</code>, i.e. PLUtilities.dll on Windows) drives
 * the printer through <code>PLGraphics</code>. <code>isLibraryLoaded()</code> tries to load it
 * once; where it does not load, the program's own Java printing path runs.
 */
public class PLUtilities
{
    /** The name of the native print library. */
    public static final String cLIBRARY_NAME = "PLUtilities";

    /**
     * The key of the XOR coding of the info lines of Students.txt. Nothing in the program names
     * it, so it is a fixed byte chosen here: with its high bit set, coded plain (ASCII) text never
     * holds the '|' and '~' that frame an info line, nor a line break.
     */
    private static final byte cXOR_KEY = (byte) 0xA5;

    /**
     * Null until the first call to isLibraryLoaded, then TRUE or FALSE for the rest of the run, so
     * a failed load is never retried.
     */
    private static Boolean sLibraryLoaded = null;

    /**
     * Tries once to load the native print library.
     * @return <code>boolean</code> true when it is loaded
     */
    public static synchronized boolean isLibraryLoaded()
    {
        // The method is synchronized, so two threads making the first call cannot both try the
        // load.
        if (sLibraryLoaded == null)
        {
            // System.loadLibrary signals a missing library with UnsatisfiedLinkError, which is an
            // Error and not an Exception; catching Throwable turns that, or any other failure,
            // into FALSE.
            try
            {
                System.loadLibrary(cLIBRARY_NAME);
                sLibraryLoaded = Boolean.TRUE;
            }
            catch (Throwable t)
            {
                sLibraryLoaded = Boolean.FALSE;
            }
        }
        return sLibraryLoaded.booleanValue();
    }

    /**
     * Prints what helps to tell one installation from another.
     */
    public static void dumpDebuggingInformation()
    {
        System.out.println("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        System.out.println("OS " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        // new File("") resolves against the working folder, so this prints the folder relative
        // names are read from.
        System.out.println("Working folder " + new File("").getAbsolutePath());
        // If the load has not been tried yet, this call tries it.
        System.out.println("Native print library loaded: " + isLibraryLoaded());
    }

    /**
     * Gives the name the extension, replacing the one it has ("a.tem", ".ini" gives "a.ini").
     * @param pName <code>String</code> a file name or path
     * @param pExtension <code>String</code> with its dot, e.g. ".ini"
     */
    public static String ensureExtension(String pName, String pExtension)
    {
        // The dot counts only in the last path part: "dir.v1/a" gives -1 here, so the result is
        // "dir.v1/a.ini".
        int dot = extensionDot(pName);
        if (dot >= 0)
            pName = pName.substring(0, dot);
        return pName + pExtension;
    }

    /**
     * Gives the name the extension only when it has none ("a.png" stays, "a" gives "a.jpg").
     * @param pName <code>String</code> a file name or path
     * @param pExtension <code>String</code> with its dot, e.g. ".jpg"
     */
    public static String ensureDefaultExtension(String pName, String pExtension)
    {
        // Any extension keeps the name, even one that differs from pExtension.
        if (extensionDot(pName) >= 0)
            return pName;
        return pName + pExtension;
    }

    /** The index of the dot of the name's extension (in its last path part), or -1. */
    private static int extensionDot(String pName)
    {
        int dot = pName.lastIndexOf('.');
        // Both separators count on every platform; when there is neither, separator is -1 and any
        // dot counts. "c:\\a.b\\c" has its dot at 4 and its separator at 5, so it has no
        // extension.
        int separator = Math.max(pName.lastIndexOf('/'), pName.lastIndexOf('\\'));
        if (dot > separator)
            return dot;
        return -1;
    }

    /**
     * Sorts the strings in place, alphabetically regardless of case.
     * @param pArray <code>String[]</code>
     */
    public static void sortArray(String[] pArray)
    {
        // Arrays.sort on objects is stable, so names that differ only in case keep their input
        // order. A null element throws NullPointerException.
        Arrays.sort(pArray, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * XOR codes the bytes with the fixed key; the same call codes and decodes.
     * @param pBytes <code>byte[]</code> left as they are
     * @return <code>byte[]</code> the coded bytes
     */
    public static byte[] xorDecryptBytes(byte[] pBytes)
    {
        // A new array, so the input is never changed; empty input gives an empty array.
        byte[] result = new byte[pBytes.length];
        for (int i = 0; i < pBytes.length; i++)
            result[i] = (byte) (pBytes[i] ^ cXOR_KEY);
        return result;
    }

    /**
     * @return <code>String[]</code> the names of the font families installed
     */
    public static String[] getFontList()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * Writes a font.properties file that makes each installed font family known by its name,
     * spaces written as underscores (the way templates name fonts).
     * @param pPath <code>String</code> the file to write
     * @return <code>boolean</code> whether the file was written
     */
    public static boolean makePropertiesFile(String pPath)
    {
        String[] fonts = getFontList();
        try
        {
            // FileOutputStream replaces any existing file. Only opening it can end in the catch;
            // PrintWriter keeps later write errors for checkError() and does not throw.
            PrintWriter out = new PrintWriter(new FileOutputStream(pPath));
            for (int i = 0; i < fonts.length; i++)
            {
                // "Times New Roman" gives the line "Times_New_Roman.0=Times New
                // Roman,ANSI_CHARSET".
                out.println(fonts[i].replace(' ', '_') + ".0=" + fonts[i] + ",ANSI_CHARSET");
            }
            out.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @return <code>Color</code> the colour of the image's pixel at x, y
     */
    public static Color getPixelAt(Image pImage, int pX, int pY)
    {
        int[] pixel = new int[1];
        // A 1 x 1 rectangle at x, y goes into pixel[0], with offset 0 and scan size 1; the grabber
        // delivers it as an ARGB int.
        PixelGrabber grabber = new PixelGrabber(pImage, pX, pY, 1, 1, pixel, 0, 1);
        try
        {
            grabber.grabPixels();
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
        }
        // Color(int) reads only the low 24 bits, so the pixel's alpha is dropped and the colour is
        // opaque.
        return new Color(pixel[0]);
    }

    public static void copyImageToClipboard(Image pImage)
    {
        // A null owner means there is no lostOwnership callback when another program takes the
        // clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(pImage), null);
    }

    public static boolean isImageAvailableOnClipboard()
    {
        // getContents gives null when the clipboard holds nothing.
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        return contents != null && contents.isDataFlavorSupported(DataFlavor.imageFlavor);
    }

    /**
     * @return <code>Image</code> the image on the clipboard, or null when there is none
     */
    public static Image getImageFromClipboard()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        // Callers must expect null; isImageAvailableOnClipboard runs the same check in advance.
        if (contents == null || !contents.isDataFlavorSupported(DataFlavor.imageFlavor))
            return null;
        try
        {
            // Another program can change the clipboard between the check and this read, which ends
            // in one of the catches and null.
            return (Image) contents.getTransferData(DataFlavor.imageFlavor);
        }
        catch (UnsupportedFlavorException ufe)
        {
            ufe.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return null;
    }

    /** An image on the clipboard. */
    private static class ImageSelection implements Transferable
    {
        /**
         * getTransferData returns this same object.
         */
        private Image mImage;

        public ImageSelection(Image pImage)
        {
            mImage = pImage;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor pFlavor)
        {
            // Only imageFlavor is accepted; a null flavor gives false.
            return DataFlavor.imageFlavor.equals(pFlavor);
        }

        public Object getTransferData(DataFlavor pFlavor) throws UnsupportedFlavorException
        {
            // Any other flavor throws; this implementation never throws the IOException that the
            // interface allows.
            if (!isDataFlavorSupported(pFlavor))
                throw new UnsupportedFlavorException(pFlavor);
            return mImage;
        }
    }
}
