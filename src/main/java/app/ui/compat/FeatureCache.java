/*
 * On the first call, works out whether any of three device blur-exclusion checks holds, then
 * reuses that cached answer.
 */
package app.ui.compat;

import device.DeviceInfo;

public class FeatureCache {

    public static Boolean supported;

    public static boolean isSupported() {
        if (null == supported) {
            supported = DeviceInfo.isBlurExcludedModel()
                    || DeviceInfo.isBlurExcludedScreen()
                    || DeviceInfo.isBlurExcludedBuild();
        }
        return supported;
    }

}
