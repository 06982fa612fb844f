/*
 * Wraps a BLE combo device around a ComboConnector, built from the base class's callback and the
 * Wi-Fi config and returned by getConnector. When a connection finishes, onConnectResult adds the
 * connector's did to the result bundle, announces a bind on success and then dispatches the code.
 * handleRequest forwards log-fetch requests to the connector.
 */
package app.device.combo;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.ComboConnector;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

import app.bluetooth.callback.BleResponse;
import securebluetooth.BaseDevice;
import securebluetooth.DeviceConnector;

public class ComboDevice extends BaseDevice {

    public ComboConnector connector;

    public ComboDevice(String mac, int bind, BleComboWifiConfig wifiConfig, BleConnectOptions options) {
        super(mac, bind, options);
        connector = new ComboConnector(callback, wifiConfig);
    }

    @Override
    public DeviceConnector getConnector() {
        return connector;
    }

    @Override
    public void onConnectResult(int code, Bundle data) {
        if (resultData != null) {
            resultData.putString("key_device_did", connector.getDid());
        }
        if (code == 0) {
            notifyAction("action.ble.bind", 0);
        }
        dispatchResult(code);
    }

    @Override
    public void handleRequest(int type, Bundle data, final BleResponse response) {
        switch (type) {
            // Only type 10 is handled; any other type returns without the response ever being
            // called.
            case 10: {
                String fileName = data.getString("logFilePath");
                connector.fetchLog(fileName, response);
                break;
            }
        }
    }
}
