package device;

import android.content.res.Resources;
import android.os.SystemProperties;

/**
 * Whether this phone is left out of background blur: a low-RAM device, a very small screen, or a
 * build whose compositor can't blur.
 */
public class DeviceInfo {
    private static final int SMALLEST_BLUR_SCREEN_WIDTH_DP = 320;

    public static boolean isBlurExcludedModel() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    public static boolean isBlurExcludedScreen() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < SMALLEST_BLUR_SCREEN_WIDTH_DP;
    }

    public static boolean isBlurExcludedBuild() {
        return !SystemProperties.getBoolean("ro.surface_flinger.supports_background_blur", false);
    }
}
