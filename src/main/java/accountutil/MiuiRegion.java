/*
 * Reads a region string by reflectively calling a no-argument getRegion on a build class looked up
 * by name. Any failure returns null.
 */
package accountutil;

import java.lang.reflect.Method;

public class MiuiRegion {
    public static String getRegion() {
        try {
            Class<?> atfClass = Class.forName("miui.os.Build");
            Method method = atfClass.getDeclaredMethod("getRegion");
            Object object = null;
            return (String) method.invoke(object);
        } catch (Exception e) {

        }
        return null;
    }

}
