/*
 * Starts home scenes and reports the outcome through a RequestCallback. It does this either on the
 * local central controller or by POSTing a JSON string, packed into a single "data" query
 * parameter, to cloud scene endpoints. The local-first methods ask CentralCore whether it knows
 * the scene and run it there. A status report from the local run starts a cloud request. The cloud
 * methods pass NetworkManager results to ResponseDispatcher and turn network errors into
 * ResultError, using code -1 when no error object arrives. Only cloud paths return a CallHandle;
 * the local path returns null.
 */
package app.homescene;

import android.content.Context;
import android.text.TextUtils;

import auth.NetworkManager;

import central.control.CentralCore;

import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import net.dalsalio.RequestScheduler;

import java.util.ArrayList;
import java.util.List;

import localcontrol.ILCCallback;

import logging.LogCategory;
import logging.Logger2;

import app.net.ResultCallback;

import request.JsonParser2;
import request.CallHandle;
import request.RequestCallback;
import request.ResponseDispatcher;
import request.ResultError;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneRunner {
    /**
     * Always goes straight to the NewRunScene cloud endpoint; no local attempt is made here.
     */
    public static CallHandle runNewScene(String sceneId, int sceneType, RequestCallback<JSONObject, ResultError> result) {
        return runNewSceneCloud(sceneId, sceneType, result);
    }

    /**
     * Always goes straight to the RunScene cloud endpoint with the fixed "user.click" trigger.
     */
    public static CallHandle runScene(Context context, String sceneId, RequestCallback<JSONObject, ResultError> result) {
        return runSceneCloud(context, sceneId, result);
    }

    /**
     * Identity parse: the response JSON reaches the callback unchanged.
     */
    public static JSONObject parseRunSceneStartResult(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }

    /**
     * Also an identity parse, used by runSceneCloud's parser.
     */
    public static JSONObject parseRunSceneResult(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }

    @Deprecated
    public static CallHandle startScene(Context context, String sceneId, final RequestCallback<Void, ResultError> callback) {
        // The request body is one "data" query parameter holding the JSON object as a string, with
        // "key" sent empty.
        final List<KeyValuePair> keyValuePairList = new ArrayList<KeyValuePair>();
        JSONObject jsonObject = new JSONObject();
        // Android's JSONObject.put removes the key instead of failing when the value is null, so a
        // null sceneId just leaves "us_id" out.
        try {
            jsonObject.put("us_id", sceneId);
            jsonObject.put("key", "");
        } catch (JSONException ignored) {
        }
        keyValuePairList.add(new KeyValuePair("data", jsonObject.toString()));
        final NetRequest request = new NetRequest.Builder()
                .setMethod("POST")
                .setPath("/scene/start")
                .setQueryParams(keyValuePairList)
                .build();

        NetworkManager netManager = NetworkManager.getInstance();
        // The NetworkManager request is wrapped so the caller receives a CallHandle rather than
        // the raw network handle.
        return CallHandle.forRequest(netManager.execute(request, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onSuccess(NetResult netResult) {
                // onSuccess and onResponse both forward the result to the dispatcher with no
                // parser, so either callback route is handled the same way.
                ResponseDispatcher.getInstance().dispatch(netResult, null, callback, false);
            }

            @Override
            public void onError(NetError netError) {
                // A null callback makes errors silent; a null NetError becomes code -1 with a
                // fixed message, otherwise code, detail and extra are carried over.
                if (callback != null) {
                    callback.onError(netError == null ? new ResultError(-1, "miioSceneStart error") :
                            new ResultError(netError.getCode(), netError.getDetail(), netError.getExtra()));
                }
            }

            @Override
            public void onResponse(NetResult netResult) {
                ResponseDispatcher.getInstance().dispatch(netResult, null, callback, false);
            }
        }));
    }

    @Deprecated
    public static CallHandle runSceneWithTrigger(Context context, String key, String sceneId, String homeID, String ownerId, RequestCallback<JSONObject, ResultError> callback) {
        List<KeyValuePair> keyValuePairList = new ArrayList<KeyValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scene_id", sceneId);
            jsonObject.put("trigger_key", key);
            // home_id is sent only when non-empty, and owner_id is skipped both when empty and
            // when it is the string "0".
            if (!TextUtils.isEmpty(homeID)) {
                jsonObject.put("home_id", homeID);
            }
            if (!TextUtils.isEmpty(ownerId) && !TextUtils.equals("0", ownerId)) {
                jsonObject.put("owner_id", ownerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keyValuePairList.add(new KeyValuePair("data", jsonObject.toString()));

        NetRequest.Builder b = new NetRequest.Builder()
                .setMethod("POST")
                .setPath("/appgateway/miot/appsceneservice/AppSceneService/RunScene")
                .setQueryParams(keyValuePairList);

        NetRequest request = b.build();
        JsonParser2<JSONObject> jsonParser = new JsonParser2<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) throws JSONException {
                return SceneRunner.parseRunSceneStartResult(jsonObject);
            }
        };
        // Unlike the other cloud paths, this one goes through RequestScheduler with the context, a
        // parser and RC4 crypto instead of NetworkManager.
        return RequestScheduler.getInstance().execute(context, request, jsonParser, Crypto.RC4, callback);
    }

    public static CallHandle runSceneLocalFirst(final String sceneId, final int sceneType, final RequestCallback<JSONObject, ResultError> callback) {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central", "runSceneNew : sceneId = " + sceneId);
        // hasScene alone decides the path: a scene known to CentralCore is tried locally first,
        // and any other scene goes to the cloud immediately.
        if (CentralCore.getInstance().hasScene(sceneId)) {
            // execScene reports back later through the stub, so the method continues to the null
            // return without waiting for the outcome.
            CentralCore.getInstance().execScene(sceneId, new ILCCallback.Stub() {
                @Override
                public void onMessage(String s) {
                    // A local success is logged and reported to the callback with an empty result.
                    Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景本地控制成功 : sceneId = " + sceneId);
                    if (callback != null) {
                        callback.onResponse(new JSONObject());
                    }
                }

                @Override
                public void onStatus(int status, String msg) {
                    Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景本地控制失败，继续走云端");
                    // Any status, whatever its value, triggers the cloud fallback; the CallHandle
                    // that fallback returns is discarded, so the caller cannot reach it.
                    runNewScene(sceneId, sceneType, callback);
                }
            });
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景直接走云端。sceneId = " + sceneId);
            return runNewSceneCloud(sceneId, sceneType, callback);
        }

        // Reached only on the local path; callers must accept a null handle here.
        return null;
    }

    public static void runSceneWithoutCallback(String sceneId, int sceneType) {
        // Fire-and-forget run: the callback only logs the outcome under the widget category.
        runSceneLocalFirst(sceneId, sceneType, new RequestCallback<JSONObject, ResultError>() {
            @Override
            public void onFailure(ResultError resultError) {
                Logger2.log(LogCategory.MIJIA_WIDGET, "tag", "miioSceneStart error:" + resultError);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger2.log(LogCategory.MIJIA_WIDGET, "tag", "miioSceneStart success:");
            }
        });
    }

    /**
     * Both scene_id and scene_type go into the JSON body, so the server receives the type; the
     * RunScene paths do not send it.
     */
    public static CallHandle runNewSceneCloud(String sceneId, int sceneType, final RequestCallback<JSONObject, ResultError> callback) {
        List<KeyValuePair> nv = new ArrayList<KeyValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scene_id", sceneId);
            // sceneType is stored as a JSON number, not a string.
            jsonObject.put("scene_type", sceneType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nv.add(new KeyValuePair("data", jsonObject.toString()));
        NetRequest.Builder b = new NetRequest.Builder()
                .setMethod("POST")
                .setPath("/appgateway/miot/appsceneservice/AppSceneService/NewRunScene")
                .setQueryParams(nv);
        final NetRequest request = b.build();
        NetworkManager netManager = NetworkManager.getInstance();
        return CallHandle.forRequest(netManager.execute(request, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onError(NetError netError) {
                if (callback != null) {
                    callback.onError(netError == null ? new ResultError(-1, "NewRunScene error") :
                            new ResultError(netError.getCode(), netError.getDetail(), netError.getExtra()));
                }
            }

            @Override
            public void onSuccess(NetResult netResult) {
                // No parser is passed, so this path differs from runSceneCloud, which supplies
                // one.
                ResponseDispatcher.getInstance().dispatch(netResult, null, callback, false);
            }

            @Override
            public void onResponse(NetResult netResult) {
                ResponseDispatcher.getInstance().dispatch(netResult, null, callback, false);
            }
        }));
    }

    @Deprecated
    public static CallHandle runSpecSceneLocalFirst(final Context context, final String sceneId, final RequestCallback<JSONObject, ResultError> callback) {
        Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "runSpecScene : sceneId = " + sceneId);
        if (CentralCore.getInstance().hasScene(sceneId)) {
            CentralCore.getInstance().execScene(sceneId, new ILCCallback.Stub() {
                @Override
                public void onStatus(int status, String msg) {
                    Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景本地控制失败，继续走云端");
                    // The fallback's handle is dropped here too, so the caller only learns the
                    // result through the callback.
                    runScene(context, sceneId, callback);
                }

                @Override
                public void onMessage(String s) {
                    Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景本地控制成功 : sceneId = " + sceneId);
                    if (callback != null) {
                        callback.onResponse(new JSONObject());
                    }
                }
            });
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, "IDMClient", "场景直接走云端。sceneId = " + sceneId);
            return runSceneCloud(context, sceneId, callback);
        }

        return null;
    }

    @Deprecated
    public static CallHandle runSceneCloud(Context context, String sceneId, final RequestCallback<JSONObject, ResultError> callback) {
        List<KeyValuePair> nv = new ArrayList<KeyValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scene_id", sceneId);
            // The trigger key is fixed, so every run through this method looks like a user tap to
            // the server.
            jsonObject.put("trigger_key", "user.click");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nv.add(new KeyValuePair("data", jsonObject.toString()));
        NetRequest.Builder b = new NetRequest.Builder()
                .setMethod("POST")
                .setPath("/appgateway/miot/appsceneservice/AppSceneService/RunScene")
                .setQueryParams(nv);
        final NetRequest request = b.build();

        // Declared final so the anonymous ResultCallback below can capture it.
        final JsonParser2<JSONObject> parser = new JsonParser2<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) throws JSONException {
                return SceneRunner.parseRunSceneResult(jsonObject);
            }
        };

        NetworkManager netManager = NetworkManager.getInstance();
        return CallHandle.forRequest(netManager.execute(request, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onError(NetError netError) {
                if (callback != null) {
                    callback.onError(netError == null ? new ResultError(-1, "miioSceneStart error") :
                            new ResultError(netError.getCode(), netError.getDetail(), netError.getExtra()));
                }
            }

            @Override
            public void onSuccess(NetResult netResult) {
                // onSuccess and onResponse both dispatch with the parser, so either callback route
                // yields the same parsed JSONObject.
                ResponseDispatcher.getInstance().dispatch(netResult, parser, callback, false);
            }

            @Override
            public void onResponse(NetResult netResult) {
                ResponseDispatcher.getInstance().dispatch(netResult, parser, callback, false);
            }
        }));
    }

}
