// Stand-in for securebluetooth.ShareKeyApi of the smart-home SDK's secure-Bluetooth layer (outside
// code): the cloud call that fetches the cloud token of a key shared for a device. Plain stand-in:
// no cloud is reached, so every fetch fails with "not available".
package securebluetooth;

import org.json.JSONObject;

import result.ErrorInfo;
import result.ResultCallback;

public final class ShareKeyApi {
    /** Error code of a fetch when the cloud call is not available. */
    public static final int CODE_NOT_AVAILABLE = -1;

    private ShareKeyApi() {
    }

    public static void fetchShareKey(String did, int keyId, ResultCallback<JSONObject, ErrorInfo> callback) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(CODE_NOT_AVAILABLE, "not available", "share key service not available"));
        }
    }
}
