/*
 * Fixes the generic result callback's payload type to an Android Bundle.
 */
package callback3;

import android.os.Bundle;

public interface BleConnectCallback extends WifiResultCallback<Bundle> {
}
