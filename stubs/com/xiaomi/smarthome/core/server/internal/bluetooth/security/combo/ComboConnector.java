// Stand-in for ComboConnector of the smart-home SDK's secure-Bluetooth layer (outside code): the
// connect flow of a combo (BLE + Wi-Fi) device, which after the MTU exchange verifies the device and
// hands it the Wi-Fi config. Plain stand-in: with no BLE link no data is sent or received, so
// sendData answers false and fetchLog answers "not connected".
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.os.RemoteException;

import app.bluetooth.callback.BleResponse;
import securebluetooth.ConnectorCallback;
import securebluetooth.DeviceConnector;

public class ComboConnector extends DeviceConnector {
    /** The page request (written as "A7" in the connectors' log lines). */
    public static final byte[] ASK_PAGE = new byte[]{(byte) 0xA7};

    public final BleComboWifiConfig wifiConfig;
    /** The second page of the device's answer: the server message and the random key. */
    public final PageText pageTextTwo = new PageText();
    public String did;

    public ComboConnector(ConnectorCallback callback, BleComboWifiConfig wifiConfig) {
        super(callback);
        this.wifiConfig = wifiConfig;
    }

    public void onDataReceived(byte[] data, int dataType) {
    }

    public void doAfterMTUCompleted() {
    }

    /** The device passed verification: the flow ends with success. */
    public void onVerifySuccess() {
        finish(0);
    }

    /** Sends data of the given type; false when it could not be queued (always, without a link). */
    public boolean sendData(byte[] data, int dataType, BleResponse response) {
        return false;
    }

    public String getDid() {
        return did;
    }

    public void fetchLog(String fileName, BleResponse response) {
        if (response == null) {
            return;
        }
        try {
            response.onResponse(CODE_NOT_CONNECTED, null);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }

    public static class PageText {
        public String serverMessage = "";
        public String randomKey = "";
    }
}
