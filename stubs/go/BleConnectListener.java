// Stand-in for the secure-connect listener of the smart-home SDK's Bluetooth layer (outside code):
// one response per step of a connect, bind and authenticate flow; onLastResponse always ends it.
package go;

import android.os.Bundle;

public interface BleConnectListener {
    void onConnectResponse(int code, Bundle data);

    void onBindResponse(int code, Bundle data);

    void onAuthResponse(int code, Bundle data);

    void onLastResponse(int code, Bundle data);
}
