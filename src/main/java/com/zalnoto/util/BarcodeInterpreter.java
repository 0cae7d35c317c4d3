/*
 * Turns a raw code into the text form for one of three barcode formats, picked by characters of a
 * type string, and returns the code unchanged when no format matches. The converters are built on
 * first call and kept in a static map. The static flag switches the Codabar check character on or
 * off for every caller.
 */
package com.zalnoto.util;

import java.util.HashMap;

public class BarcodeInterpreter
{
    private static abstract class BarcodeFormat
    {
        public abstract String convert(String pCode)
            throws IllegalArgumentException;
    }
    
    private static HashMap mFormatConvertersMap = null;
    
    private static final String cCodabarChars = "0123456789-$:/.+ABCD";
    
    private static boolean sCodabarCheck = true;
    
    public static boolean isCodabarCheck()
    {
        return sCodabarCheck;
    }
    
    public static void setCodabarCheck(boolean pNewCodabarCheck)
    {
        sCodabarCheck = pNewCodabarCheck;
    }

    public static String convert(String pType, String pCode)
        throws IllegalArgumentException
    {
        if (mFormatConvertersMap == null)
        {
            mFormatConvertersMap = new HashMap();
            BarcodeFormat aFormat;
            
            // @todo: verify that this subset actually works right
            aFormat = new BarcodeFormat() {
                public String convert(String pCode)
                    throws IllegalArgumentException
                {
                    // Only asterisks are added around the code: 123 becomes *123*.
                    return "*" + pCode + "*";
                }
            };
            mFormatConvertersMap.put("C39", aFormat);
            mFormatConvertersMap.put("Code39", aFormat);
            
            aFormat = new BarcodeFormat() {
                public String convert(String pCode)
                    throws IllegalArgumentException
                {
                    char aDigit;
                    int     aCheck = 0;
                    
                    for (int aCurrent = 0; aCurrent < pCode.length(); ++aCurrent)
                    {
                        aDigit = pCode.charAt(aCurrent);
                        if (Character.isDigit(aDigit))
                        {
                            aCheck += Character.digit(aDigit, 10);
                        }
                    }
                    
                    aCheck %= 10;
                    // A 0 is prefixed when the code length is even, so code plus check digit
                    // always has an even count: 1234 sums to 10, check 0, giving 012340, and 123
                    // sums to 6, giving 1236; the result is framed by two fixed characters.
                    return new Character((char)97).toString() + (((pCode.length() + 1) % 2 == 1) ? "0" : "") + pCode + aCheck + new Character((char)98).toString(); 
                }
            };
            mFormatConvertersMap.put("I25", aFormat);
            mFormatConvertersMap.put("Int2of", aFormat);
            
            aFormat = new BarcodeFormat() {
                public String convert(String pCode)
                    throws IllegalArgumentException
                {
                    String aMessage = "A" + pCode;
                    int    aCheck   = 16;
    
                    for (int aCurrent = 0; aCurrent < aMessage.length(); ++aCurrent)
                    {
                        // A has index 16 and the sum starts at 16, both multiples of 16, so only
                        // the code's own characters affect the remainder. For code 12: 16 + 16 + 1
                        // + 2 = 35, 35 % 16 = 3, 16 - 3 = 13, which is /, giving A12/A.
                        aCheck = aCheck + cCodabarChars.indexOf(aMessage.charAt(aCurrent));
                    }
                    aCheck = aCheck % 16;
                    if (aCheck != 0)
                    {
                        aCheck = 16 - aCheck;
                    }
                    if (sCodabarCheck)
                    {
                        aMessage += cCodabarChars.charAt(aCheck);
                    }
                    
                    aMessage += "A";
                    
                    return aMessage;
                }
            };
            mFormatConvertersMap.put("CBa", aFormat);
            mFormatConvertersMap.put("Codaba", aFormat);
        }
        
        // Characters 3 to 5 are tried first against the short keys, then characters 3 to 8 against
        // the long ones; a type too short for a step stops the search there, so abcCode39 misses
        // on Cod and matches on Code39.
        if (pType.length() < 6)
            return pCode;
        
        BarcodeFormat aFormat = (BarcodeFormat)mFormatConvertersMap.get(pType.substring(3, 6));
        if (aFormat != null)
            return aFormat.convert(pCode);
        
        if (pType.length() < 9)
            return pCode;
        
        aFormat = (BarcodeFormat)mFormatConvertersMap.get(pType.substring(3, 9));
        if (aFormat != null)
            return aFormat.convert(pCode);
       
        return pCode;
    }
}
