package device;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds smart-home API requests.
 */
public class RequestFactory {

    /**
     * A POST to the path with the body as the single "data" parameter, as the API takes it.
     */
    public static NetRequest create(JSONObject body, String path) {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("data", body == null ? new JSONObject().toString() : body.toString()));
        return new NetRequest.Builder().setMethod("POST").setPath(path).setQueryParams(params).build();
    }
}
