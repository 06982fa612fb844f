/*
 * Exposes the IS_INTERNATIONAL_BUILD flag of miui.os.Build as a static method.
 */
package app.bluetooth;

import miui.os.Build;

public class BuildUtils {
    public static boolean isInternationalBuild() {
        return Build.IS_INTERNATIONAL_BUILD;
    }
}
