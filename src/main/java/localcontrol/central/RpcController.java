/*
 * Sends property-set and action commands to a device over the central messenger and turns replies
 * into callback results plus events. controlDevice checks the cache allow-list and the connection,
 * builds the request, emits a request event, and routes the reply to handleRpcResult.
 * handleRpcResult interprets the reply by type, calls the ILCCallback, and emits error and cost
 * events. Each event goes to CentralManager's event listener when source is 2 and a listener is
 * set; otherwise it goes out as a broadcast Intent whose "type" extra is 1 for request, 2 for
 * error and 3 for cost. handleFailure also disconnects devices through CentralManager.
 */
package localcontrol.central;

import android.content.Intent;
import android.os.RemoteException;

import com.xiaomi.miot.centralclientsdk.CentralClient;

import static logging.LogCategory.LOCAL_CONTROL;
import logging.Logger2;

import localcontrol.ILCCallback;
import central.control.CentralManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RpcController {


    /**
     * Type 1 is sent as "set_properties". Any other value, not only TYPE_ACTION, is sent as
     * "action", but handleRpcResult treats types other than 1 and 2 as failures.
     */
    public static final int TYPE_SET_PROPERTIES = 1;
    public static final int TYPE_ACTION = 2;

    public static final String TAG = "Central-Rpc";


    /**
     * rpc is changed in place: its "method" key is overwritten. The checks run allow-list first,
     * then connection, and either failure reports onStatus(-1) without sending.
     */
    public void controlDevice(final JSONObject rpc,
                              final int type,
                              final String did,
                              final ILCCallback callback,
                              final int source) {

        Logger2.log(LOCAL_CONTROL, TAG, "controlDevice : type = " + type
                + "  did=" + did + "  source=" + source
                + "  params=" + rpc);


        // The allow-list applies only while caching is enabled; otherwise any did is attempted.
        if (CentralManager.getInstance().isCacheEnabled() && !CentralManager.getInstance().canControl(did)) {
            Logger2.log(LOCAL_CONTROL, TAG, "not in list ");
            if (callback != null) {
                try {
                    callback.onStatus(-1, "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        if (!CentralManager.getInstance().isConnected()) {
            Logger2.log(LOCAL_CONTROL, TAG, "disconnect ");
            if (callback != null) {
                try {
                    callback.onStatus(-1, "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        try {

            // Start time passed to handleRpcResult for the cost event.
            final long t = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "iot");
            // The resulting body looks like {"type":"iot","params":{"did":d,"RPC":{...,
            // "method":"set_properties"}}}.
            rpc.put("method", TYPE_SET_PROPERTIES == type ? "set_properties" : "action");

            final JSONObject params = new JSONObject()
                    .put("did", did)
                    .put("RPC", rpc);
            jsonObject.put("params", params);

            // Emitted before the send, so the request event is recorded even if the request call
            // throws.
            sendRequestEvent(did, source);

            com.xiaomi.miot.centralclientsdk.CentralMessenger.request(
                    "appMsg/rpcReq",
                    jsonObject.toString(),
                    new CentralClient.ReplyCallback() {

                        @Override
                        public void onReply(String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "rpc onReply: " + json + "   " + o);

                            // jsonObject is re-serialised here to serve as the request text in
                            // error events.
                            handleRpcResult(did, t, type, source, jsonObject.toString(), json, callback);
                        }
                    }, null, 5000);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                try {
                    callback.onStatus(-1, "");
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * onStatus codes: -3 for an empty set-properties result, -5 for an unknown type, and -6 for
     * any exception, including an unparsable reply. Nothing is reported or emitted when callback
     * is null.
     */
    public void handleRpcResult(String did, long t, int type, int source,
                                String request, String json, ILCCallback callback) {

        if (callback == null) {
            return;
        }

        try {

            JSONObject response = new JSONObject(json);
            long time = 0;
            if (t > 0) {
                time = System.currentTimeMillis() - t;
                Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT:time = " + time);
            }

            // Set-properties replies carry an array. Only its first element is returned, and that
            // element's code decides the error event; a missing first element counts as code 0.
            if (type == TYPE_SET_PROPERTIES) {
                JSONArray result = response.optJSONArray("result");

                JSONObject obj = result.optJSONObject(0);

                int code = obj != null ? obj.optInt("code") : 0;

                if (code < 0) {
                    sendErrorEvent(source, request, json);
                }

                // A non-empty array counts as delivered even with a negative code; the caller sees
                // that code inside the element.
                if (result.length() > 0) {

                    Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT: 本地控制成功：" + json);
                    callback.onMessage(obj.toString());

                } else {

                    callback.onStatus(-3, "");
                    // code >= 0 makes handleFailure send an error event, because with a negative
                    // code one was already sent above.
                    handleFailure(source, request, json, code >= 0);

                }
                sendCostEvent(did, source, json, code, time);

            } else if (type == TYPE_ACTION) {

                // Action replies carry one object under "result", which is returned whole whatever
                // its code.
                JSONObject result = response.optJSONObject("result");

                int code = result.optInt("code");

                if (code < 0) {
                    sendErrorEvent(source, request, json);
                }

                Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT:本地控制成功 action: " + json);
                callback.onMessage(result.toString());
                sendCostEvent(did, source, json, code, time);


            } else {

                callback.onStatus(-5, "");
                handleFailure(source, request, json, true);

            }
        } catch (Exception e) {
            try {
                callback.onStatus(-6, "");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            handleFailure(source, request, json, true);
            e.printStackTrace();
        }
    }

    /**
     * device_type comes from CentralManager.getSource() and is separate from the caller-supplied
     * source.
     */
    public final void sendRequestEvent(String did, int source) {
        try {
            JSONObject josn = new JSONObject()
                    .put("did", did)
                    .put("time", System.currentTimeMillis())
                    .put("source", source)
                    .put("device_type", CentralManager.getInstance().getSource());

            // Routing shared by all three events: source 2 with a listener goes to the listener,
            // and everything else is broadcast with the numeric type as an extra.
            if (source == 2 && CentralManager.getInstance().getEventListener() != null) {
                CentralManager.getInstance().getEventListener().onEvent(1, josn);
            } else {
                Intent intent = new Intent("com.xiaomi.smarthome.localcontrol.rpc_result");
                intent.putExtra("type", 1);
                intent.putExtra("value", josn.toString());
                CentralManager.getInstance().getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendErrorEvent(int source, String request, String response) {
        try {
            JSONObject josn = new JSONObject()
                    .put("time", System.currentTimeMillis())
                    .put("request", request)
                    .put("response", response)
                    .put("source", source)
                    .put("device_type", CentralManager.getInstance().getSource());

            if (source == 2 && CentralManager.getInstance().getEventListener() != null) {
                CentralManager.getInstance().getEventListener().onEvent(1, josn);
            } else {
                Intent intent = new Intent("com.xiaomi.smarthome.localcontrol.rpc_result");
                intent.putExtra("type", 2);
                intent.putExtra("value", josn.toString());
                CentralManager.getInstance().getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure path disconnects devices first. The error event is optional so callers that
     * have already sent one can skip a second.
     */
    public final void handleFailure(int source, String request, String json, boolean sendOutput) {
        CentralManager.getInstance().disconnectDevices();
        if (sendOutput) {
            sendErrorEvent(source, request, json);
        }
    }

    /**
     * error_code is the code read from the reply, or 0 when absent; cost_time is 0 when no start
     * time was recorded.
     */
    public final void sendCostEvent(String did, int source, String json, int error_code, long time) {
        try {
            JSONObject josn = new JSONObject()
                    .put("did", did)
                    .put("cost_time", time)
                    .put("error_code", error_code)
                    .put("device_type", CentralManager.getInstance().getSource())
                    .put("source", source)
                    .put("response", json);

            if (source == 2 && CentralManager.getInstance().getEventListener() != null) {
                CentralManager.getInstance().getEventListener().onEvent(3, josn);
            } else {
                Intent intent = new Intent("com.xiaomi.smarthome.localcontrol.rpc_result");
                intent.putExtra("type", 3);
                intent.putExtra("value", josn.toString());
                CentralManager.getInstance().getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
