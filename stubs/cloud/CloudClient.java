// Stand-in for the device-cloud client of the smart-home (IoT) SDK (outside code), which sends MIoT
// spec requests to devices. A spec action (the JSON of IotCmdManager: its one object's Base64 value)
// goes to the device over the SDK's logged-in link to it (ble.connection.BleConnectionCache, OP_SPEC);
// the device's value comes back in the same shape under key_spec_json_resp. Without a link, or when
// the device refuses, the request fails with "not connected".
package cloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;

import org.json.JSONObject;

import ble.connection.BleConnectionCache;

public class CloudClient {
    public static final int ERROR_NOT_CONNECTED = -1;

    private static final CloudClient INSTANCE = new CloudClient();

    private volatile Context context;

    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onFailure(int code, String msg);
    }

    public static CloudClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void sendSpecRequest(String address, int type, String params, ResponseCallback<Bundle> callback) {
        Bundle result = new Bundle();
        try {
            JSONObject request = new JSONObject(params);
            byte[] value = Base64.decode(request.getJSONArray("objects").getJSONObject(0).getString("value"), Base64.NO_WRAP);
            byte[] frame = new byte[1 + value.length];
            frame[0] = BleConnectionCache.OP_SPEC;
            System.arraycopy(value, 0, frame, 1, value.length);
            byte[] answer = BleConnectionCache.getInstance().request(address, frame);
            if (answer.length < 1 || answer[0] != 0) {
                throw new IOException("refused by the device");
            }
            request.getJSONArray("objects").getJSONObject(0)
                    .put("value", Base64.encodeToString(answer, 1, answer.length - 1, Base64.NO_WRAP));
            result.putString("key_spec_json_resp", request.toString());
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(ERROR_NOT_CONNECTED, "not connected");
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
