package app.homescene;

import android.text.TextUtils;

import auth.NetworkManager;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import java.util.ArrayList;
import java.util.List;

import netcore.NetCallback;

import netresult.JsonParser2;
import netresult.RequestHandle;
import netresult.ResultCallback;
import netresult.ResultDispatcher;
import netresult.ResultError;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEnvInfo {

    public static RequestHandle getHomeEnvData(String homeId, long uid, final ResultCallback<JSONObject, ResultError> resultCallback) {
        // An empty or null home id sends nothing and hands back no handle, so the callback is
        // never called.
        if (TextUtils.isEmpty(homeId)) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The home id must be numeric; a non-numeric value throws NumberFormatException here,
            // which the JSONException catch does not stop.
            jsonObject.put("home_id", Long.parseLong(homeId));
            jsonObject.put("owner_id", uid);
        } catch (JSONException e) {

        }
        List<KeyValuePair> keyValuePairList = new ArrayList<KeyValuePair>();
        // The whole JSON body travels as one form field named "data".
        keyValuePairList.add(new KeyValuePair("data", jsonObject.toString()));
        final NetRequest netRequest = new NetRequest.Builder()
                .method("POST").url("/smh/get_home_env_data")
                .params(keyValuePairList).build();

        // Identity parser: the callback gets the server's JSON object unchanged.
        final JsonParser2<JSONObject> parser = new JsonParser2<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        };

        NetworkManager manager = NetworkManager.getInstance();
        return new RequestHandle(manager.sendRequest(netRequest, new NetCallback<NetResult, NetError>() {
            @Override
            public void onError(NetError error) {
                if (resultCallback != null) {
                    // A null error still reaches the callback, as code -1 with a fixed message.
                    resultCallback.fail(error == null ? new ResultError(-1, "getTopWidgetEnvInfo error") :
                            new ResultError(error.getCode(), error.getDetail(), error.getExtra()));
                }
            }

            @Override
            public void onSuccess(NetResult result) {
                // Success and response are both routed through the same dispatcher, so either path
                // delivers the parsed result.
                ResultDispatcher.getInstance().dispatch(result, parser, resultCallback);
            }

            @Override
            public void onResponse(NetResult result) {
                ResultDispatcher.getInstance().dispatch(result, parser, resultCallback);
            }
        }));
    }

}
