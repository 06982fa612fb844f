/*
 * Requests a home's environment data from the server. getHomeEnvData puts the home and owner ids
 * into a JSON object, sends it as the "data" query parameter of a POST through the shared
 * NetworkManager, and passes the outcome to the caller's RequestCallback. Transport errors become
 * a ResultError. Success and plain responses both go through ResponseDispatcher, with a parser
 * that hands back the JSON object unchanged.
 */
package app.homescene;

import android.text.TextUtils;

import auth.NetworkManager;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import java.util.ArrayList;
import java.util.List;

import app.net.ResultCallback;

import request.JsonParser2;
import request.CallHandle;
import request.RequestCallback;
import request.ResponseDispatcher;
import request.ResultError;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEnvInfo {

    public static CallHandle getHomeEnvData(String homeId, long uid, final RequestCallback<JSONObject, ResultError> resultCallback) {
        // Returns null without sending anything when homeId is null or empty, so callers must
        // allow for a null CallHandle.
        if (TextUtils.isEmpty(homeId)) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            // homeId goes into the JSON as a number, so "12345" is sent as 12345; a non-numeric id
            // makes parseLong throw before any request is built.
            jsonObject.put("home_id", Long.parseLong(homeId));
            jsonObject.put("owner_id", uid);
        } catch (JSONException e) {

        }
        List<KeyValuePair> keyValuePairList = new ArrayList<KeyValuePair>();
        keyValuePairList.add(new KeyValuePair("data", jsonObject.toString()));
        final NetRequest netRequest = new NetRequest.Builder()
                .setMethod("POST").setPath("/smh/get_home_env_data")
                .setQueryParams(keyValuePairList).build();

        // Identity parser: the dispatcher hands the callback the response JSON as received.
        final JsonParser2<JSONObject> parser = new JsonParser2<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        };

        NetworkManager manager = NetworkManager.getInstance();
        // The returned handle wraps the in-flight request returned by NetworkManager.execute.
        return CallHandle.forRequest(manager.execute(netRequest, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onError(NetError error) {
                if (resultCallback != null) {
                    // Nothing is reported when resultCallback is null; a null NetError still
                    // yields code -1 with a fixed message, otherwise code, detail and extra are
                    // carried over.
                    resultCallback.onError(error == null ? new ResultError(-1, "getTopWidgetEnvInfo error") :
                            new ResultError(error.getCode(), error.getDetail(), error.getExtra()));
                }
            }

            @Override
            public void onSuccess(NetResult result) {
                // onSuccess and onResponse dispatch identically, so both paths reach the callback
                // through the same parser.
                ResponseDispatcher.getInstance().dispatch(result, parser, resultCallback, false);
            }

            @Override
            public void onResponse(NetResult result) {
                ResponseDispatcher.getInstance().dispatch(result, parser, resultCallback, false);
            }
        }));
    }

}
