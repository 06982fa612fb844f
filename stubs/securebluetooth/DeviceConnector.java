// Stand-in for securebluetooth.DeviceConnector of the smart-home SDK's secure-Bluetooth layer
// (outside code): one connect/verify flow over BLE for a device. Plain stand-in: this host has no
// BLE link, so starting the flow reports "not connected" to the callback; cancel marks it canceled.
package securebluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DeviceConnector {
    /** Result code the flow ends with when no BLE link is available. */
    public static final int CODE_NOT_CONNECTED = -1;

    public final ConnectorCallback callback;
    public final Handler handler;
    public final Bundle bundle = new Bundle();
    public String mac;
    private volatile boolean canceled;
    private volatile boolean finished;

    public DeviceConnector(ConnectorCallback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });
    }

    /** Messages sent to handler (timeouts of the flow's steps) arrive here. */
    public void handleMessage(Message msg) {
    }

    public void start(String mac) {
        this.mac = mac;
        notifyError(CODE_NOT_CONNECTED);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getMac() {
        return mac;
    }

    /** Ends the flow with code (0 = success) and the result bundle; only the first call counts. */
    public void finish(int code) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onConnectorResult(code, bundle);
        }
    }

    public void notifyError(int code) {
        finish(code);
    }
}
