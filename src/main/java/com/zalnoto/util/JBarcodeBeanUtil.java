/*
 * Maps display names to jbarcodebean barcode strategy objects, builds the map once on the first
 * call to getFontsMap and shares it after that, and supplies the names in sorted order for lists.
 */
package com.zalnoto.util;

import java.util.Arrays;
import java.util.HashMap;

import jbarcodebean.AbstractBarcodeStrategy;
import jbarcodebean.Codabar;
import jbarcodebean.Codabar_2to1;
import jbarcodebean.Code128;
import jbarcodebean.Code39;
import jbarcodebean.Code39_2to1;
import jbarcodebean.Ean13;
import jbarcodebean.Ean8;
import jbarcodebean.ExtendedCode39;
import jbarcodebean.ExtendedCode39_2to1;
import jbarcodebean.Interleaved25;
import jbarcodebean.Interleaved25_2to1;
import jbarcodebean.MSI;

public class JBarcodeBeanUtil {

	/**
	 * Stays null until getFontsMap fills it; after that, every caller gets the same map and the
	 * same strategy instances.
	 */
	protected static HashMap<String,AbstractBarcodeStrategy> mFonts = null;
	
	public static HashMap<String, AbstractBarcodeStrategy> getFontsMap() 
	{
		if (mFonts == null)
		{
			mFonts = new HashMap<String,AbstractBarcodeStrategy>();
			mFonts.put("Code 128", new Code128());
			mFonts.put("Code 39", new Code39());
			mFonts.put("Code 39 2 to 1", new Code39_2to1());
			mFonts.put("Extended Code 39", new ExtendedCode39());
			mFonts.put("Extended Code 39 2 to 1", new ExtendedCode39_2to1());
			mFonts.put("Interleaved 25", new Interleaved25());
			mFonts.put("Interleaved 25 2 to 1", new Interleaved25_2to1());
			mFonts.put("Codabar", new Codabar());
			mFonts.put("Codabar 2 to 1", new Codabar_2to1());
			mFonts.put("MSI", new MSI());
			mFonts.put("Ean 8", new Ean8());
			mFonts.put("Ean 13", new Ean13());
		}
		
		return mFonts;
	}

	/**
	 * Returns a new sorted array on each call, using String's natural order. So "Codabar" comes
	 * before "Code 128", and "Code 128" comes before "Code 39" because '1' sorts before '3'.
	 */
	public static String[] getFontNames()
	{
		String[] result;
		Object[] jbFonts = getFontsMap().keySet().toArray();
		
		result = new String[jbFonts.length];
		for (int i = 0; i < jbFonts.length; i++)
		{
			result[i] = (String)jbFonts[i];
		}
		Arrays.sort(result);
		
		return result;
	}
}
