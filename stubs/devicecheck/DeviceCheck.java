// Stand-in for devicecheck.DeviceCheck of the OS vendor's cloud service SDK (outside code, obfuscated
// package with no file in the tree): whether this device may use the vendor cloud service. The host
// is not such a device, so it answers not supported.
package devicecheck;

import android.content.Context;

public final class DeviceCheck {
    private DeviceCheck() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static void reset(Context context) {
    }
}
