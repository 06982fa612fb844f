/*
 * Exposes build-type, device and region flags taken from the MIUI build class, plus the UI version
 * name read from a system property.
 */
package app.device.common;

public class RegionConfig {

    /**
     * The static final flags are read once when the class is initialised; getRegion, checkRegion
     * and getMiuiUiVersionName instead query on every call.
     */
    public static final boolean isTablet = miui.os.Build.IS_TABLET;

    public static final String getMiuiUiVersionName() {
        return android.os.SystemProperties.get("ro.miui.ui.version.name");
    }

    public static final boolean isInternationalBuild = miui.os.Build.IS_INTERNATIONAL_BUILD;

    public static final String getRegion() {
        return miui.os.Build.getRegion();
    }

    public static boolean checkRegion(String str) {
        return miui.os.Build.checkRegion(str);
    }

    public static final boolean isPrivateBuild = miui.os.Build.IS_PRIVATE_BUILD;

    public static final boolean isStableVersion = miui.os.Build.IS_STABLE_VERSION;

    public static final boolean isAlphaBuild = miui.os.Build.IS_ALPHA_BUILD;

    public static final boolean isDevelopmentVersion = miui.os.Build.IS_DEVELOPMENT_VERSION;

    public static final boolean isDebuggable = miui.os.Build.IS_DEBUGGABLE;

    public static final boolean isMiThree = miui.os.Build.IS_MITHREE;
}
