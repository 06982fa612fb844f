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

    public BleBindConnector(String str, int i, byte[] bArr, BleConnectOptions bleConnectOptions) {
        super(str, i, bArr, bleConnectOptions);
        this.loginConnector = new BlePskAuthConnector(this.callback, bArr);
    }

    @Override
    public DeviceConnector getConnector() {
        return this.loginConnector;
    }

    @Override
    public void onBindResult(final int i, final Bundle bundle) {
        if (i != 0 || (this.options != null && this.options.isSkipLogin())) {
            onBindSuccess(i, bundle);
        } else {
            this.loginConnector.authorize(this.address, CloudKeyStore.getToken(this.address), new ResultCallback<Void, ErrorInfo>() {
                @Override
                public void onSuccess(Void r3) {
                    BleBindConnector.this.onBindSuccess(i, bundle);
                }

                @Override
                public void onFailure(ErrorInfo errorResult) {
                    BleBindConnector.this.onBindSuccess(i, bundle);
                }
            });
        }
    }

    private void onBindSuccess(int i, Bundle bundle) {
        CloudKeyStore.saveTokenBytes(this.address, bundle.getByteArray("session_key"));
        SecurityHelper.refresh(this.address);
        notifyAction("action.ble.bind", i);
        dispatchResult(i);
    }
}
