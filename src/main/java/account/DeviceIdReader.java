/*
 * Contract for returning a device ID string for a given context.
 */
package account;

import android.content.Context;

public interface DeviceIdReader {
    public String getDeviceId(Context context);
}
