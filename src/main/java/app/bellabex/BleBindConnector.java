/*
 * Wraps a bind so that, after a successful bind, a login exchange runs through a
 * BlePskAuthConnector before the result is reported. onBindResult chooses whether to log in.
 * onBindSuccess stores the bundle's session key for the address, refreshes security state,
 * broadcasts the bind action and dispatches the code.
 */
package app.bellabex;

import android.os.Bundle;

import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

import app.storage.CloudKeyStore;
import app.ble.security.SecurityHelper;
import result.ErrorInfo;
import result.ResultCallback;
import securebluetooth.BaseDevice;
import securebluetooth.DeviceConnector;

public class BleBindConnector extends BaseDevice {
    private BlePskAuthConnector loginConnector;

    public BleBindConnector(String mac, int bind, byte[] token, BleConnectOptions bleConnectOptions) {
        super(mac, bind, token, bleConnectOptions);
        // The bind token is handed to the login connector as its nonce, which later feeds its
        // session key derivation.
        this.loginConnector = new BlePskAuthConnector(this.callback, token);
    }

    @Override
    public DeviceConnector getConnector() {
        return this.loginConnector;
    }

    @Override
    public void onBindResult(final int code, final Bundle bundle) {
        // Login is skipped when the bind failed or the options ask to skip it, and the bind's own
        // code is reported.
        if (code != 0 || (this.options != null && this.options.isSkipLogin())) {
            onBindSuccess(code, bundle);
        } else {
            // Both outcomes of authorize lead to onBindSuccess with the bind's code, so a failed
            // login does not change the reported result.
            this.loginConnector.authorize(this.address, CloudKeyStore.getToken(this.address), new ResultCallback<Void, ErrorInfo>() {
                @Override
                public void onSuccess(Void result) {
                    BleBindConnector.this.onBindSuccess(code, bundle);
                }

                @Override
                public void onFailure(ErrorInfo errorResult) {
                    BleBindConnector.this.onBindSuccess(code, bundle);
                }
            });
        }
    }

    private void onBindSuccess(int code, Bundle bundle) {
        CloudKeyStore.saveTokenBytes(this.address, bundle.getByteArray("session_key"));
        SecurityHelper.refresh(this.address);
        notifyAction("action.ble.bind", code);
        dispatchResult(code);
    }
}
