package callback;

import android.os.Bundle;

/**
 * Answer to a device info query.
 */
public interface DeviceInfoCallback {
    void onResult(Bundle result);
}
