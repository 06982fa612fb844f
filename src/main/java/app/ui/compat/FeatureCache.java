package app.ui.compat;

import device.DeviceChecks;

public class FeatureCache {

    /**
     * Null until the first isSupported call; unsynchronized, so concurrent first calls may each
     * run the checks.
     */
    public static Boolean supported;

    public static boolean isSupported() {
        if (null == supported) {
            supported = DeviceChecks.isPrimaryTarget()
                    || DeviceChecks.isSecondaryTarget()
                    || DeviceChecks.isTertiaryTarget();
        }
        return supported;
    }

}
