package com.zalnoto.util;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A Metal theme read from a properties file (theme.properties). Its keys are the six colours of
 * a Metal theme, each a colour as <code>Color.decode</code> reads it:
 * <pre>
 * primary1=#666699
 * primary2=#9999CC
 * primary3=#CCCCFF
 * secondary1=#666666
 * secondary2=#999999
 * secondary3=#CCCCCC
 * </pre>
 * A key that is missing keeps the colour of the default Metal theme.
 */
public class CustomTheme extends DefaultMetalTheme
{
    private ColorUIResource mPrimary1;
    private ColorUIResource mPrimary2;
    private ColorUIResource mPrimary3;
    private ColorUIResource mSecondary1;
    private ColorUIResource mSecondary2;
    private ColorUIResource mSecondary3;

    /**
     * Reads the theme from the stream, and closes it.
     * @param pStream <code>InputStream</code> of a properties file
     */
    public CustomTheme(InputStream pStream) throws IOException
    {
        Properties properties = new Properties();
        try
        {
            properties.load(pStream);
        }
        finally
        {
            pStream.close();
        }
        mPrimary1 = color(properties, "primary1", super.getPrimary1());
        mPrimary2 = color(properties, "primary2", super.getPrimary2());
        mPrimary3 = color(properties, "primary3", super.getPrimary3());
        mSecondary1 = color(properties, "secondary1", super.getSecondary1());
        mSecondary2 = color(properties, "secondary2", super.getSecondary2());
        mSecondary3 = color(properties, "secondary3", super.getSecondary3());
    }

    private static ColorUIResource color(Properties pProperties, String pKey, ColorUIResource pDefault)
    {
        String value = pProperties.getProperty(pKey);
        if (value == null)
            return pDefault;
        return new ColorUIResource(Color.decode(value.trim()));
    }

    protected ColorUIResource getPrimary1()
    {
        return mPrimary1;
    }

    protected ColorUIResource getPrimary2()
    {
        return mPrimary2;
    }

    protected ColorUIResource getPrimary3()
    {
        return mPrimary3;
    }

    protected ColorUIResource getSecondary1()
    {
        return mSecondary1;
    }

    protected ColorUIResource getSecondary2()
    {
        return mSecondary2;
    }

    protected ColorUIResource getSecondary3()
    {
        return mSecondary3;
    }
}
