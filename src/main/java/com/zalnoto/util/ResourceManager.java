package com.zalnoto.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * This class manages locale for the images.
 * <br><br>
 * <pre>
 * <b>Hierarchy:</b>
 * java.lang.Object
 *   |
 *   +-com.zalnoto.util.ResourceManager
 * </pre>
 */
public class ResourceManager {
    /**
     * One shared instance, so a locale or icon location set through getDefaultRM applies to every
     * caller that uses it.
     */
    private static ResourceManager mDefaultRM = new ResourceManager();
    /**
     * Returns the default <code>ResourceManager</code>.
     *
     * @return <code>ResourceManager</code> instance
     */
    public static ResourceManager getDefaultRM() {
        return mDefaultRM;
    }

    /**
     * Prepended to resource names with no separator, so a directory prefix must end in "/", e.g.
     * "fr/".
     */
    private String mLocale = "";
    /**
     * Used to set the file name prefix based on locale.
     * @param l string to use
     */
    public void setLocale(String l){
        mLocale = l;
    }

    private String mButtonIconsLocation = "buttons/";
    /**
     * Used to set the location of the button icons.
     * @param l string to use
     */
    public void setButtonIconsLocation(String l){
        mButtonIconsLocation = l;
    }

    /**
     * A name without a leading "/" resolves relative to this class's package, com/zalnoto/util. A
     * leading "/" resolves from the classpath root.
     */
    private URL getMiscResource(String name) {
        return this.getClass().getResource(name);
    }

    /**
     * Returns the <code>URL</code> for a resource with given name. Note that the resource must be in
     * the classpath. If the resource does not exist in the classpath then try this name as a filename.
     * This permits using absolute and relative paths WITHOUT a leading file:///
     *
     * @param name filename of the resource
     * @return URL <code>URL</code> representing the resource.
     */
    public URL getResourceURL(String name) {
        // The leading "/" starts the lookup at the classpath root. The locale prefix is not
        // applied here.
        URL ret = getMiscResource("/"+name);
        if (ret == null) {
            try {
                ret = new URL("file:///"+name);
            }
            catch (MalformedURLException e) {
                return null;
            }
        }
        return ret;
    }

    private URL getResource(String name) {
        return getMiscResource(mLocale + name);
    }

    private ImageIcon getImageIcon(String name) {
        URL ret = getMiscResource(name);
        if (ret == null) {
            try {
                ret = new URL("file:///"+name);
            }
            catch (MalformedURLException e) {
            }
            return new ImageIcon(ret);
        }
        return new ImageIcon(ret);
    }

    /**
     * This method sets the button's icons (normal and pressed).
     * It resolves "file:///" or relative paths ("results/my.png") to actual filesystem lookups if the
     * classpath lookup is not successful.
     *
     * @param button <code>AbstractButton</code>
     * @param iconName <code>String</code> identifier of the icons for setting "normal" and "pressed" states.
     */
    public void initialize(AbstractButton button, String iconName) {
        // With locale "fr/" and the default location, icon "save.png" is looked up as
        // "fr/buttons/normal/save.png" under this class's package.
        button.setIcon(getImageIcon(mLocale+mButtonIconsLocation+"normal/"+iconName));
        // One icon serves both the pressed and the selected state.
        ImageIcon i = getImageIcon(mLocale+mButtonIconsLocation+"selected/"+iconName);
        button.setPressedIcon(i);
        button.setSelectedIcon(i);
    }

}
