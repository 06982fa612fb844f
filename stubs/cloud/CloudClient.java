// Stand-in for the device-cloud client of the smart-home (IoT) SDK (outside code), which sends MIoT
// spec requests to devices through the maker's cloud. That cloud is not here: every request fails
// with "not connected".
package cloud;

import android.content.Context;
import android.os.Bundle;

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
        if (callback != null) {
            callback.onFailure(ERROR_NOT_CONNECTED, "not connected");
        }
    }
}
