/*
 * Follows the same flow as ComboDevice but with a WuganConnector. The connector is built from the
 * inherited callback and the Wi-Fi config. onConnectResult puts the connector's did into
 * resultData when present, sends the bind action only for code 0 and then dispatches the code.
 * handleRequest passes type 10 to fetchLog with the path under "logFilePath".
 */
package app.device.combo;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

import app.bluetooth.callback.BleResponse;
import securebluetooth.BaseDevice;
import securebluetooth.DeviceConnector;

public class WuganComboDevice extends BaseDevice {

    public WuganConnector connector;

    public WuganComboDevice(String mac, int bind, BleComboWifiConfig wifiConfig, BleConnectOptions options) {
        super(mac, bind, options);
        connector = new WuganConnector(callback, wifiConfig);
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
        // Any other request type is dropped, and its response is never answered.
        switch (type) {
            case 10: {
                String fileName = data.getString("logFilePath");
                connector.fetchLog(fileName, response);
                break;
            }
        }
    }
}
