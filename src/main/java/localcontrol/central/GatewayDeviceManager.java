/*
 * Keeps the set of device ids that can be controlled locally through the central messenger and
 * reports it, with the gateway's online flag, to one registered ILCCallback. queryDevices sends
 * the device-list request, and its reply goes to parseDevList. parseDevList rebuilds
 * controllableDids and, when any device qualifies, chains into queryNetworkStatus, whose reply
 * reaches handleNetworkStatus. The two subscribe methods re-run queryDevices when the central side
 * announces a device-list or network change. requestStartTime and lastReplyTime are shared between
 * the request and reply paths, to time replies and to throttle repeated queries.
 */
package localcontrol.central;

import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.miot.centralclientsdk.CentralClient;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static logging.LogCategory.LOCAL_CONTROL;
import logging.Logger2;

import localcontrol.ILCCallback;
import central.control.CentralManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayDeviceManager {

    public static final String TAG = "Central-DevM";

    /**
     * Throttle window for queryDevices, 30,000 ms. It applies only when refreshNetStatus is false
     * and CentralManager reports isCloudOnly.
     */
    public static final int DEVICE_REQUEST_INTERVAL_MS = 1000 * 30;

    /**
     * Set when a device-list request is sent and reset to 0 once parseDevList logs the elapsed
     * time, so zero means no timed request is pending.
     */
    public long requestStartTime = 0;

    /**
     * Time of the latest device-list reply. It starts at 0, so the first throttled query is not
     * blocked: now minus 0 is far beyond 30,000.
     */
    public long lastReplyTime = 0;

    /**
     * all online devices that have specV2Access
     *
     */
    public Set<String> controllableDids = new CopyOnWriteArraySet<>();

    /**
     * Single receiver of "did" and "net" messages, replaced rather than added to by
     * attachCallback. While it is null, updates are still cached but not pushed.
     */
    public ILCCallback callback;

    /**
     * refreshNetStatus true skips the throttle. isNetChange is carried through parseDevList to
     * handleNetworkStatus, where it forces a broadcast even when online. Returns quietly if the
     * central connection is down.
     */
    public void queryDevices(final boolean refreshNetStatus, final boolean isNetChange) {

        Logger2.log(LOCAL_CONTROL, TAG, "get device ");

        if (!CentralManager.getInstance().isConnected()) {
            Logger2.log(LOCAL_CONTROL, TAG, "disconnect ");

            return;
        }

        // Example: a reply at 100,000 ms and a call at 120,000 ms give 20,000 <= 30,000, so no
        // request is sent; a call at 131,000 proceeds.
        if (!refreshNetStatus && CentralManager.getInstance().isCloudOnly()) {

            long now = System.currentTimeMillis();
            if (now - lastReplyTime <= DEVICE_REQUEST_INTERVAL_MS) {

                Logger2.log(LOCAL_CONTROL, TAG, "dev last req < 30s ");

                return;
            }
        }
        try {
            // Recorded before sending so parseDevList can log the round-trip time.
            requestStartTime = System.currentTimeMillis();
            // The reply comes back through the callback, which hands it to parseDevList along with
            // isNetChange; send exceptions are only printed and logged.
            com.xiaomi.miot.centralclientsdk.CentralMessenger.request(
                    "appMsg/getDevList", "{}",
                    new CentralClient.ReplyCallback() {

                        @Override
                        public void onReply(String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "onReply: " + json + "   " + o);

                            parseDevList(json, isNetChange);
                        }
                    }, null, 5000);

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log(LOCAL_CONTROL, TAG, "device exc");

        }

    }

    /**
     * Returns the live set, not a copy. Because it is copy-on-write, callers can iterate it while
     * parseDevList clears and refills it, seeing a snapshot.
     */
    public Set<String> getControllableDids() {
        return controllableDids;
    }

    /**
     * The reply is parsed as JSON and passed to handleNetworkStatus; a malformed reply is only
     * printed. Send failures propagate, and from parseDevList they land in its outer catch.
     */
    public void queryNetworkStatus(boolean isNetChanged) throws Exception {
        com.xiaomi.miot.centralclientsdk.CentralMessenger.request("appMsg/getNetworkStatus",
                "{}",
                new CentralClient.ReplyCallback() {
                    @Override
                    public void onReply(String json, Object o) {
                        Logger2.log(LOCAL_CONTROL, TAG, "out onReply: " + json + "   " + o);
                        try {
                            JSONObject response = new JSONObject(json);
                            handleNetworkStatus(response, isNetChanged);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null, 5000);
    }

    /**
     * True only for ids added by the latest parseDevList; between its clear and refill this can
     * briefly return false.
     */
    public boolean isControllable(String did) {

        return controllableDids.contains(did);
    }

    /**
     * Synchronized so overlapping replies rebuild the set one at a time. Expected shape:
     * {"devList": {"<did>": {"specV2Access": bool, "online": bool}}}. A device qualifies only if
     * both flags are true, and missing flags count as false.
     */
    public synchronized void parseDevList(String json, boolean isNetChanged) {


        try {

            // Stamped before parsing, so even an unparsable reply restarts the throttle window.
            lastReplyTime = System.currentTimeMillis();
            long requestTime = requestStartTime;
            if (requestTime > 0) {

                long elapsed = lastReplyTime - requestTime;
                Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT:time = " + elapsed);
                // Cleared so a later reply with no fresh request is not timed against a stale
                // start.
                requestStartTime = 0;
            }

            // Emptied before parsing, so a reply that fails to parse or lacks devList leaves the
            // set empty and pushes nothing.
            controllableDids.clear();

            JSONObject jsonObject = new JSONObject(json);
            JSONObject devList = jsonObject.optJSONObject("devList");

            if (devList == null) {

                return;
            }

            int allCount = 0;
            StringBuffer didBuffer = new StringBuffer();
            for (Iterator it = devList.keys(); it.hasNext(); ) {

                // Counts every entry, including non-object entries that are skipped below.
                allCount++;

                String key = (String) it.next();
                JSONObject dev = devList.optJSONObject(key);
                if (dev == null) {
                    continue;
                }

                boolean specV2Access = dev.optBoolean("specV2Access");
                boolean online = dev.optBoolean("online");

                if (specV2Access && online) {
                    String did = key;
                    // Builds a comma-terminated list: devices A and B give "A,B,", and the
                    // trailing comma is part of the value sent.
                    didBuffer.append(did + ",");

                    controllableDids.add(did);
                }
            }

            int count = controllableDids.size();
            // If no device qualifies, no "did" message is sent and network status is not queried,
            // so the callback keeps its previous list.
            if (count > 0) {
                if (callback != null) {
                    JSONObject didMessage = new JSONObject()
                            .put("type", "did")
                            .put("value", didBuffer.toString());

                    callback.onMessage(didMessage.toString());

                }
                // Runs even without a callback, so CentralManager's online flag still gets
                // updated.
                queryNetworkStatus(isNetChanged);
            }

            Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT: allDevices count= " + allCount
                    + "  && can be controled count = " + controllableDids.size()
                    + "  && control dids = " + didBuffer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Acts only on responses that contain "online"; a value that is not boolean falls back to
     * true. It updates CentralManager first, then the callback, then broadcasts when offline or
     * when the query came from a network-change notice.
     */
    public void handleNetworkStatus(JSONObject response, boolean netChange) {
        if (null != response && response.has("online")) {
            boolean online = response.optBoolean("online", true);
            CentralManager.getInstance().setOnline(online);
            try {

                if (callback != null) {
                    JSONObject netMessage = new JSONObject()
                            .put("type", "net")
                            .put("value", online);
                    callback.onMessage(netMessage.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: online true with netChange false sends no broadcast, while online false
            // always broadcasts.
            if (!online || netChange) {
                Intent intent = new Intent("com.xiaomi.smarthome.localcontrol");
                intent.putExtra("isNetChanged", netChange);
                intent.putExtra("online", online);
                CentralManager.getInstance().getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Replays the cached list and online flag to a newly attached callback, so it does not wait
     * for the next query. Passing null detaches and sends nothing.
     */
    public void attachCallback(ILCCallback callback) {

        this.callback = callback;
        try {

            if (this.controllableDids.size() > 0 && callback != null) {

                StringBuffer didBuffer = new StringBuffer();

                for (String did : controllableDids) {
                    // Empty ids are skipped; the value uses the same comma-terminated format as
                    // parseDevList.
                    if (!TextUtils.isEmpty(did)) {
                        didBuffer.append(did + ",");
                    }
                }

                JSONObject didMessage = new JSONObject()
                        .put("type", "did")
                        .put("value", didBuffer.toString());

                callback.onMessage(didMessage.toString());

                // This "net" value is the online flag, as handleNetworkStatus sends it under the
                // same type.
                JSONObject netMessage = new JSONObject()
                        .put("type", "net")
                        .put("value", CentralManager.getInstance().isOnline());

                callback.onMessage(netMessage.toString());


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any devListChange notice re-queries with the throttle bypassed and no network-change flag.
     */
    public void subscribeDevListChange() {
        try {


            Logger2.log(LOCAL_CONTROL, TAG, "sub devicelist");

            com.xiaomi.miot.centralclientsdk.CentralMessenger.subscribe(
                    "appMsg/devListChange"
                    , new CentralClient.MessageListener() {

                        @Override
                        public void onMessage(String subject, String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "onBroadcast: " + subject + "   " + json + "  " + o);

                            if (TextUtils.equals(subject, "appMsg/devListChange")) {
                                queryDevices(true, false);

                            }
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A network-change notice re-queries with both flags set. handleNetworkStatus then broadcasts
     * even when online, provided at least one device qualifies.
     */
    public void subscribeNetworkChange() {
        try {


            Logger2.log(LOCAL_CONTROL, TAG, "sub net work");

            com.xiaomi.miot.centralclientsdk.CentralMessenger.subscribe(
                    "appMsg/networkStatusChange"
                    , new CentralClient.MessageListener() {

                        @Override
                        public void onMessage(String subject, String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "onBroadcast: " + subject + "   " + json + "  " + o);
                            if (TextUtils.equals(subject, "appMsg/networkStatusChange")) {
                                queryDevices(true, true);
                            }
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
