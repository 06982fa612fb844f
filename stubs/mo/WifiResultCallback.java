// Stand-in for mo.WifiResultCallback of the smart-home SDK (outside code): progress of a device's
// Wi-Fi configuration, a step code with its data.
package mo;

import android.os.Bundle;

public interface WifiResultCallback {
    void onProgress(int code, Bundle bundle);
}
