// Stand-in for deviceinfo.DeviceIdProvider of the OS vendor's framework (outside code), which reads
// the phone's hardware device id. The host has none to give: getDeviceId always throws
// IllegalDeviceException, the not-available answer callers already handle.
package deviceinfo;

import android.content.Context;

import miui.telephony.exception.IllegalDeviceException;

public class DeviceIdProvider {
    public static String getDeviceId(Context context) throws IllegalDeviceException {
        throw new IllegalDeviceException("device id not available");
    }
}
