// Stand-in for the OTA presenter of the smart-home (IoT) SDK (outside code), which checks a device's
// firmware against the maker's cloud and upgrades it over the SDK's BLE stack. Neither is here: the
// check and the upgrade fail at once through the callback.
package ota;

import android.content.Context;

import com.smarthome.core.device.SmartDeviceInfo;

public class OtaPresenter {
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final Context context;
    private final OtaCallback callback;
    private final int type;
    private final SmartDeviceInfo deviceInfo;

    public OtaPresenter(Context context, OtaCallback callback, int type, SmartDeviceInfo deviceInfo) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        this.deviceInfo = deviceInfo;
    }

    public void checkUpdate() {
        if (callback != null) {
            callback.onCheckFail(ERROR_NOT_AVAILABLE);
        }
    }

    public void startUpgrade() {
        if (callback != null) {
            callback.onUpgradeFail(ERROR_NOT_AVAILABLE);
        }
    }
}
