// Stand-in for the cloud bridge of the smart-home (IoT) SDK (outside code), which reaches devices
// and the maker's device cloud through the SDK's host service. disconnect closes the SDK's link to
// the device (ble.connection.BleConnectionCache); a firmware query asks the smart-home cloud (the SDK's network layer,
// auth.NetworkManager) for the latest firmware of the device (/v2/device/latest_ver: its version and
// the image's download URL).
package bridge;

import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import org.json.JSONObject;

import app.net.ResultCallback;
import auth.NetworkManager;
import ble.connection.BleConnectionCache;
import device.RequestFactory;
import firmware.FirmwareCallback;
import firmware.FirmwareUpdateInfo;

public final class CloudBridge {
    public static final int ERROR_NOT_CONNECTED = -1;

    private CloudBridge() {
    }

    public static void disconnect(String address) {
        BleConnectionCache.getInstance().close(address);
    }

    public static void getFirmwareUpdateInfo(String model, String did, String mac, FirmwareCallback<FirmwareUpdateInfo> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("did", did).put("model", model);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        NetworkManager.getInstance().sendRequest(RequestFactory.create(body, "/v2/device/latest_ver"), new ResultCallback<NetResult, NetError>() {
            @Override
            public void onResponse(NetResult response) {
            }

            @Override
            public void onSuccess(NetResult response) {
                try {
                    JSONObject json = new JSONObject(response.response);
                    JSONObject result = json.optJSONObject("result");
                    if (json.optInt("code", -1) != 0 || result == null) {
                        callback.onFailure(json.optInt("code", ERROR_NOT_CONNECTED), json.optString("message"));
                        return;
                    }
                    callback.onSuccess(new FirmwareUpdateInfo(result.optString("curr", null), result.getString("version"), result.getString("url")));
                } catch (Exception e) {
                    callback.onFailure(ERROR_NOT_CONNECTED, String.valueOf(e));
                }
            }

            @Override
            public void onError(NetError error) {
                callback.onFailure(error.getCode(), error.getDetail());
            }
        });
    }
}
