// Stand-in for miui.os.Build of the OS vendor's framework (the host on a real phone). Like the real
// one it extends android.os.Build; the vendor flags are read from the host's system properties
// (ro.miui.*, ro.build.*), so a plain host answers "not international, not a tablet, ...".
package miui.os;

import android.os.SystemProperties;
import android.text.TextUtils;

public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    public static final boolean IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
    public static final boolean IS_MIPAD = IS_TABLET;
    public static final boolean IS_MITHREE = "pisces".equals(DEVICE) || "cancro".equals(DEVICE) && MODEL.startsWith("MI 3");
    public static final boolean IS_DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final boolean IS_ALPHA_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_alpha");
    public static final boolean IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(VERSION.INCREMENTAL)
            && VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    public static final boolean IS_STABLE_VERSION = "user".equals(TYPE) && !IS_DEVELOPMENT_VERSION && !IS_ALPHA_BUILD;
    public static final boolean IS_PRIVATE_BUILD = !TextUtils.isEmpty(SystemProperties.get("ro.build.user_private", ""));

    /** Region code of the build (e.g. "CN", "IN"), from ro.miui.region; "CN" when unset. */
    public static String getRegion() {
        String region = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        return TextUtils.isEmpty(region) ? "CN" : region;
    }

    public static boolean checkRegion(String region) {
        return region != null && region.equalsIgnoreCase(getRegion());
    }
}
