/*
 * Contract for a BLE Wi-Fi connector: callers register or unregister session callbacks, open a
 * connection with options and a listener, and send coded requests answered through a response
 * callback.
 */
package connect;

import android.os.Bundle;

import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import go.BleConnectListener;
import sn.BleSecureSession;
import app.bluetooth.callback.BleResponse;

public interface BleWifiConnectCallback {
    void registerSessionCallback(BleSecureSession.BleSessionCallback bleSessionCallback);

    void unregisterSessionCallback(BleSecureSession.BleSessionCallback bleSessionCallback);

    void connect(BleConnectOptions bleConnectOptions, BleConnectListener bleConnectListener);

    void request(int code, Bundle bundle, BleResponse bleResponse);
}
