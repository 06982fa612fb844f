/*
 * Keeps a per-address cache of IoT spec info, fetched synchronously from the miot-spec web
 * service, and wraps the SDK network manager to list and unbind the user's bound devices.
 * getIidSpecSync fills iotSpecInfoMap, and removeSpecInfo drops an entry so the next lookup
 * fetches it again. refreshDeviceList relies on updateBindDeviceList, which follows the server's
 * paging by resending its request with the same callback until no more pages remain, then hands
 * the gathered list on. Every network result arrives on a callback thread, not the caller's
 * thread.
 */
package app.command;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.device.Device;

import devices.DeviceManager;
import devices.DeviceParser;
import errors.ErrorCode2;
import iot.IotSpecInfo;
import app.proxy.Logger;
import app.net.ResultCallback;
import auth.NetworkManager;
import listener.OperationCallback;
import device.RequestFactory;
import smarthome.SmartHomeSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IotDeviceManager {
    public static final String TAG = "CmdManagerIot";

    /**
     * Shared instance that callers go through, so the spec cache below is shared by all of them.
     */
    public static IotDeviceManager INSTANCE = new IotDeviceManager();
    /**
     * Keyed by device address; ConcurrentHashMap allows the blocking lookup to run on several
     * threads at once, though two concurrent misses for one address both fetch and the last put
     * wins.
     */
    public final ConcurrentHashMap<String, IotSpecInfo> iotSpecInfoMap = new ConcurrentHashMap<>();
    /**
     * One OkHttp client for every spec fetch, so its connection pool and dispatcher are reused
     * across calls.
     */
    public static OkHttpClient httpClient = new OkHttpClient();

    /**
     * 同步方式获取spec
     */
    public IotSpecInfo getIidSpecSync(String address, String urn) {
        Logger.debug(TAG, "getIidSpecSync address=" + address + " specUrn=" + urn);
        // An empty address gets a fresh empty IotSpecInfo that is never cached.
        if (TextUtils.isEmpty(address)) return new IotSpecInfo();

        IotSpecInfo iotSpecInfo;
        // A hit returns whatever was stored, including the empty info cached when a first call for
        // this address had no urn, until removeSpecInfo clears it.
        iotSpecInfo = iotSpecInfoMap.get(address);
        if (iotSpecInfo != null) {
            return iotSpecInfo;
        } else {
            iotSpecInfo = new IotSpecInfo();
        }

        if (!TextUtils.isEmpty(urn)) {

            // One-element array so the anonymous callback can hand back the parsed JSON; captured
            // locals must be effectively final.
            JSONObject jsonObject[] = {null};

            // --IOT---同步方式获取spec  start
            final CountDownLatch latch = new CountDownLatch(1);

            // The urn is appended to the query string as is, without URL encoding.
            String urlStr = "https://miot-spec.org/miot-spec-v2/instance?type=" + urn;

            Request request = new Request.Builder().url(urlStr).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Logger.error(TAG, "getIidSpecSync onFailure=" + e);
                    // Failure leaves jsonObject[0] null, which the caller below treats as a failed
                    // fetch.
                    latch.countDown();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    Logger.debug(TAG, "getIidSpecSync response=" + response);
                    // A non-2xx status also leaves the result null.
                    if (response.isSuccessful()) {
                        try {
                            jsonObject[0] = new JSONObject(response.body().string());
                        } catch (Exception e) {
                            Logger.error(TAG, "getIidSpecSync Exception=" + e);
                        }
                    }
                    // Closing the response releases its connection back to the shared client's
                    // pool.
                    response.close();
                    latch.countDown();
                }
            });

            try {
                // Blocks the calling thread for up to 10 seconds; the boolean from await is
                // ignored, so a timeout looks like a failed fetch, and a response arriving later
                // writes into an array nobody reads.
                latch.await(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Logger.error(TAG, "getIidSpecSync Exception=" + e);
            }
            // --IOT---同步方式获取spec end

            if (jsonObject[0] != null) {
                // The spec object is built from the whole JSON document returned by the service.
                iotSpecInfo = new IotSpecInfo(jsonObject[0]);
            } else {
                Logger.error(TAG, "getIidSpecSync jsonObject is null");
                // Returns the empty info without caching it.
                return iotSpecInfo;
            }


        }

        // A failed fetch returns above without caching, so the lookup is retried on a later call
        // for this address.
        iotSpecInfoMap.put(address, iotSpecInfo);
        return iotSpecInfo;
    }

    /**
     * On success the devices go to DeviceManager first and only then to the caller's callback;
     * errors are passed on as code and text.
     */
    public void refreshDeviceList(String did, smarthome.ResultCallback<ArrayList<Device>> result) {
        updateBindDeviceList(did, new ResultCallback<ArrayList<Device>, NetError>() {
            @Override
            public void onResponse(ArrayList<Device> devices) {

            }

            @Override
            public void onError(NetError netError) {
                Logger.error(TAG, "refreshDeviceList onFailure " + netError);
                // A null error is reported as code -1 with the text "null".
                if (netError != null)
                    result.onFailure(netError.getCode(), netError.toString());
                else
                    result.onFailure(-1, "null");
            }

            @Override
            public void onSuccess(ArrayList<Device> devices) {
                if (devices != null) {
                    DeviceManager.getInstance().updateDevices(devices);
                    result.onSuccess(devices);
                } else {
                    Logger.debug(TAG, "refreshDeviceList onFailure null");
                    result.onFailure(-1, "null");
                }

            }
        });
    }

    /**
     * Dropping the entry makes the next getIidSpecSync for this address fetch the spec again.
     */
    public void removeSpecInfo(String address) {
        Logger.debug(TAG, "removeSpecInfo address=" + address);
        if (!TextUtils.isEmpty(address)) {
            iotSpecInfoMap.remove(address);
        }
        Logger.debug(TAG, "removeSpecInfo iotSpecInfoMap=" + iotSpecInfoMap);
    }

    /**
     * Sends a POST whose single "data" query parameter is a JSON string shaped like
     * {"devList":[{"pid":pid,"did":did}]}; the result reaches the callback only from onError or
     * onSuccess.
     */
    public void unbindDevice(int pid, String did, OperationCallback callback) {
        List<KeyValuePair> params = new ArrayList<>();
        JSONObject paramJson = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("pid", pid);
            device.put("did", did);

            JSONArray deviceArr = new JSONArray();
            deviceArr.put(device);
            paramJson.put("devList", deviceArr);
        } catch (JSONException e) {
            // The request is still sent with whatever was built before the exception.
            Logger.error(TAG, "unbindDevice exception=" + e);
        }
        params.add(new KeyValuePair("data", paramJson.toString()));

        Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch params=" + params);
        NetRequest requests = new NetRequest.Builder().setMethod("POST").setPath("/user/del_owner_device_batch").setQueryParams(params).build();

        NetworkManager netManager = NetworkManager.getInstance(SmartHomeSdk.INSTANCE.getAppContext());
        netManager.sendRequest(requests, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onResponse(NetResult netResult) {
                // Only logged; the callback is not told anything here.
                Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch onCache " + netResult);
            }

            @Override
            public void onError(NetError netError) {
                Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch onFailure " + netError);
                if (callback != null)
                    callback.onFailed(netError.getCode(), netError.getDetail());
            }

            @Override
            public void onSuccess(NetResult netResult) {
                // HTTP success is not enough: the body's "code" field must equal the SDK success
                // code, and a missing field reads as 0.
                if (netResult != null && !TextUtils.isEmpty(netResult.response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(netResult.response);
                        int errCode = jsonObject.optInt("code");
                        if (errCode != ErrorCode2.SUCCESS.getCode()) {
                            Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch error errorCode=" + errCode);
                            if (callback != null)
                                callback.onFailed(errCode, "");
                            return;
                        } else {
                            if (callback != null)
                                callback.onSuccess(true);
                        }

                    } catch (JSONException e) {
                        Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch JSONException");
                        // An unparsable body is reported as -1 with the stack trace as detail.
                        if (callback != null)
                            callback.onFailed(-1, Log.getStackTraceString(e));
                    }
                } else {
                    Logger.debug(TAG, "unbindDevice /user/del_owner_device_batch no netResult");
                    // An empty or missing response is reported as -1 with the text "null".
                    if (callback != null)
                        callback.onFailed(-1, "null");
                }
            }
        });
    }

    /**
     * Request body is {"getVirtualModel":false} plus an optional one-element "dids" array when did
     * is non-empty; the same object is later extended with "start_did" for each further page.
     */
    public final void updateBindDeviceList(String did, final ResultCallback<ArrayList<Device>, NetError> callback) {
        JSONObject positionNameJson = new JSONObject();
        try {
            positionNameJson.put("getVirtualModel", false);
            if (!TextUtils.isEmpty(did)) {
                JSONArray dids = new JSONArray();
                dids.put(did);
                positionNameJson.put("dids", dids);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "updateBindDeviceList exception=" + e);
        }

        Logger.debug(TAG, "updateBindDeviceList /v2/home/device_list_page params=" + positionNameJson);
        NetRequest netRequest = RequestFactory.create(positionNameJson, "/v2/user/device_list_page");

        NetworkManager netManager = NetworkManager.getInstance(SmartHomeSdk.INSTANCE.getAppContext());
        netManager.sendRequest(netRequest, new ResultCallback<NetResult, NetError>() {
            // Accumulates devices across pages, because this same callback object is resent for
            // each next page.
            public final ArrayList<Device> devicesList = new ArrayList<>();

            @Override
            public void onResponse(NetResult netResult) {

            }

            @Override
            public void onError(NetError netError) {
                Logger.debug(TAG, "core /v2/home/device_list_page onFailure size:" + devicesList.size());
                if (callback != null) {
                    if (netError == null) {
                        // A null error is replaced by code -111 so the caller always receives a
                        // non-null NetError.
                        netError = new NetError(-111, "NetError fail");
                    }
                    callback.onError(new NetError(netError.getCode(), netError.getDetail()));
                }
            }

            @Override
            public void onSuccess(NetResult netResult) {
                if (netResult != null && !TextUtils.isEmpty(netResult.response)) {
                    try {
                        JSONObject json = new JSONObject(netResult.response);

                        int code = json.optInt("code");
                        // A non-success code on any page fails the whole listing, and pages
                        // already gathered are dropped.
                        if (code != ErrorCode2.SUCCESS.getCode()) {
                            Logger.debug(TAG, "core /v2/home/device_list_page error errorCode=" + code);
                            if (callback != null) {
                                callback.onError(new NetError(code, ""));
                            }
                            return;
                        }

                        JSONObject resultJson = json.optJSONObject("result");

                        if (resultJson != null) {
                            JSONArray pageList = resultJson.optJSONArray("list");

                            if (pageList != null) {
                                for (int x = 0; x < pageList.length(); x++) {
                                    // optJSONObject yields null for entries that are not objects,
                                    // and those entries are skipped.
                                    JSONObject deviceJsonObject = pageList.optJSONObject(x);

                                    if (deviceJsonObject != null) {
                                        Device device = DeviceParser.parse(deviceJsonObject);
                                        devicesList.add(device);
                                    }
                                }
                            }

                            // A missing "has_more" reads as false, so the listing ends with what
                            // has been gathered.
                            boolean hasMore = resultJson.optBoolean("has_more");
                            if (hasMore) {
                                String startDid = resultJson.optString("next_start_did");

                                Logger.debug(TAG, "core /v2/home/device_list_page request next page with did:" + startDid);
                                // Overwrites start_did in the shared request JSON; a JSONException
                                // here lands in the catch below and reports an error. Example:
                                // page one holds 20 devices with has_more true and next_start_did
                                // X, so a second request carries start_did X; if page two holds 5
                                // devices and has_more false, onSuccess receives all 25.
                                positionNameJson.put("start_did", startDid);
                                NetRequest netRequest = RequestFactory.create(positionNameJson, "/v2/user/device_list_page");
                                NetworkManager netManager = NetworkManager.getInstance(SmartHomeSdk.INSTANCE.getAppContext());
                                // Passing this keeps devicesList growing across pages and sends
                                // the next response back into this method.
                                netManager.sendRequest(netRequest, this);
                            } else {
                                Logger.debug(TAG, "core /v2/home/device_list_page success size:" + devicesList.size());
                                if (callback != null) {
                                    callback.onSuccess(devicesList);
                                }
                            }
                        } else {
                            // A missing "result" object still counts as success with the devices
                            // gathered so far, possibly none.
                            Logger.debug(TAG, "core /v2/home/device_list_page resultObject null size:" + devicesList.size());
                            if (callback != null) {
                                callback.onSuccess(devicesList);
                            }
                        }

                    } catch (JSONException e) {
                        Logger.debug(TAG, "core /v2/home/device_list_page JSONException size:" + devicesList.size());
                        if (callback != null) {
                            // A parse failure reports -1 with the stack trace, discarding earlier
                            // pages.
                            callback.onError(new NetError(-1, Log.getStackTraceString(e)));
                        }
                    }
                } else {
                    Logger.debug(TAG, "core /v2/home/device_list_page no netResult size:" + devicesList.size());
                    if (callback != null) {
                        // An empty or missing response body is reported as success with the
                        // current list, not as an error.
                        callback.onSuccess(devicesList);
                    }
                }
            }
        });
    }
}
