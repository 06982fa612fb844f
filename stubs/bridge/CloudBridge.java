// Stand-in for the cloud bridge of the smart-home (IoT) SDK (outside code), which reaches devices
// and the maker's device cloud through the SDK's host service. No such service is here: disconnect
// has nothing to close and firmware queries fail with "not connected".
package bridge;

import firmware.FirmwareCallback;
import firmware.FirmwareUpdateInfo;

public final class CloudBridge {
    public static final int ERROR_NOT_CONNECTED = -1;

    private CloudBridge() {
    }

    public static void disconnect(String address) {
    }

    public static void getFirmwareUpdateInfo(String model, String did, String mac, FirmwareCallback<FirmwareUpdateInfo> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NOT_CONNECTED, "not connected");
        }
    }
}
