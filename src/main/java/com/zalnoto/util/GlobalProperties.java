/*
 * Stores arbitrary key-value settings in a map, with one shared instance from
 * getDefaultGlobalProperties and typed readers built on getProperty.
 */
package com.zalnoto.util;

import java.util.HashMap;

import javax.swing.JFrame;

public class GlobalProperties {
    
    private HashMap mProperties = new HashMap();
    
    private static final GlobalProperties mDefaultGlobalProperties = new GlobalProperties();
    
    public static GlobalProperties getDefaultGlobalProperties() {
        return mDefaultGlobalProperties;
    }
    
    public Object getProperty(Object pKey) {
        return mProperties.get(pKey);
    }
    
    /**
     * A key mapped to null is treated like a missing key and yields pDefault.
     */
    public Object getProperty(Object pKey, Object pDefault) {
        Object o = mProperties.get(pKey);
        if (o == null) {
            return pDefault;
        }
        return o;
    }
    
    public void setProperty(Object pKey, Object pValue) {
        mProperties.put(pKey,pValue);
    }

    public String getPropertyString(Object pKey) {
        Object o = mProperties.get(pKey);
        return ((o == null) ? null : o.toString());
    }

    /**
     * Calls toString on the result, so pDefault must be non-null whenever the key may be absent.
     */
    public String getPropertyString(Object pKey, Object pDefault) {
        return ((getProperty(pKey,pDefault)).toString());
    }
    
    /**
     * A missing key, or any text parseInt rejects such as "4x" or " 42", gives 0.
     */
    public int getPropertyInt(Object pKey) {
        try {
            return Integer.parseInt(getPropertyString(pKey));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
    
    /**
     * A value under MainFrame that is not a JFrame, or no value at all, yields null.
     */
    public JFrame getMainFrame() {
        Object o = getProperty("MainFrame");
        if (o instanceof JFrame) {
            return (JFrame)o;
        }
        return null;
    }
    
    public void setMainFrame(JFrame pMainFrame) {
        setProperty("MainFrame",pMainFrame);
    }
}
