/*
 * Fetches the device id from the currently selected provider, passes it through TextUtils2.encode,
 * and lets IllegalDeviceException propagate to the caller.
 */
package deviceid;

import android.content.Context;

import miui.telephony.exception.IllegalDeviceException;

import account.DeviceIdProviders;
import app.cloud.util.TextUtils2;

public class DeviceIdHelper {

    public static String getDeviceId(Context context) throws IllegalDeviceException {
        return TextUtils2.encode(DeviceIdProviders.getProvider().getDeviceId(context));
    }
}
