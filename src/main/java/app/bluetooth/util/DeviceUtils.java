package app.bluetooth.util;

/**
 * Device generation for the SPP channel choice.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Every device is treated as a v2 device, as ChooseSppChannelStrategy.isConnectV2Device does.
     */
    public static boolean isV2Device() {
        return true;
    }
}
