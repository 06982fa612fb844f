// Stand-in for securebluetooth.BaseDevice of the smart-home SDK's secure-Bluetooth layer (outside
// code): a device with its connector; the connector's result comes back through callback to
// onConnectResult. Plain stand-in: notifyAction and dispatchResult only record what they were given.
package securebluetooth;

import android.os.Bundle;

import app.bluetooth.callback.BleResponse;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

public abstract class BaseDevice {
    public final String address;
    public final int bindType;
    public final byte[] token;
    public final BleConnectOptions options;
    public final Bundle resultData = new Bundle();
    public final ConnectorCallback callback = (code, data) -> {
        if (data != null) {
            resultData.putAll(data);
        }
        onConnectResult(code, data);
    };
    public String lastAction;
    public int lastActionCode;
    public Integer result;

    public BaseDevice(String mac, int bind, BleConnectOptions options) {
        this(mac, bind, null, options);
    }

    public BaseDevice(String mac, int bind, byte[] token, BleConnectOptions options) {
        this.address = mac;
        this.bindType = bind;
        this.token = token;
        this.options = options;
    }

    public abstract DeviceConnector getConnector();

    /** Starts the device's connector. */
    public void connect() {
        getConnector().start(address);
    }

    public void onConnectResult(int code, Bundle data) {
        onBindResult(code, data);
    }

    public void onBindResult(int code, Bundle data) {
        dispatchResult(code);
    }

    public void handleRequest(int type, Bundle data, BleResponse response) {
    }

    public void notifyAction(String action, int code) {
        lastAction = action;
        lastActionCode = code;
    }

    public void dispatchResult(int code) {
        result = code;
    }
}
