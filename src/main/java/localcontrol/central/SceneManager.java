/*
 * Mirrors the set of scene ids known to the central service, runs scenes by id, and pushes the id
 * set to one ILCCallback. requestSceneList fetches the full list, and parseSceneList replaces
 * sceneIds with it. The add and delete subscriptions patch the set in place, and each change, as
 * well as setCallback, pushes it through pushSceneIds. execScene runs only ids already in the set,
 * so the list must be loaded before scenes can run. The timing fields are shared between request
 * and reply paths to log elapsed times.
 */
package localcontrol.central;

import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.miot.centralclientsdk.CentralClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static logging.LogCategory.LOCAL_CONTROL;
import logging.Logger2;

import localcontrol.ILCCallback;
import central.control.CentralManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneManager {

    public static final String TAG = "Central-scene";

    /**
     * Shared by all executions. With overlapping runs, the first reply logs time measured from the
     * latest start and resets it, so later replies log nothing.
     */
    public long execStartTime = 0;
    public long listRequestTime = 0;
    public long listReplyTime = 0;


    /**
     * Synchronized wrapper, so replies and subscription listeners can update it from different
     * threads; toString in pushSceneIds goes through the same lock.
     */
    public Set<String> sceneIds = Collections.synchronizedSet(new HashSet<>());


    public ILCCallback callback;


    /**
     * Checks, in order, that the id is known and that the connection is up; either failure reports
     * onStatus(-1). The request body is {"operation":"user.click","id":id}.
     */
    public void execScene(final String id, final ILCCallback callback) {

        JSONObject json = new JSONObject();
        try {
            if (!sceneIds.contains(id)) {
                Logger2.log(LOCAL_CONTROL, TAG, "not in list . id = " + id);
                if (callback != null) {
                    // A RemoteException from the callback here is caught by the outer handler and
                    // only printed.
                    callback.onStatus(-1, "");
                }
                return;
            }


            Logger2.log(LOCAL_CONTROL, TAG, "exc id = " + id);
            if (!CentralManager.getInstance().isConnected()) {

                Logger2.log(LOCAL_CONTROL, TAG, "disconnect ");
                if (callback != null) {
                    callback.onStatus(-1, "");
                }

                return;
            }

            execStartTime = System.currentTimeMillis();

            json.put("operation", "user.click");
            json.put("id", id);

            try {
                com.xiaomi.miot.centralclientsdk.CentralMessenger.request(
                        "automation/execMijiaActionGroup",
                        json.toString(),
                        new CentralClient.ReplyCallback() {

                            @Override
                            public void onReply(String json, Object o) {
                                Logger2.log(LOCAL_CONTROL, TAG, "本地场景执行成功: " + json + "   " + o);

                                if (callback != null) {
                                    try {
                                        callback.onMessage(json);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Logged after the callback returns, so the time includes the
                                // callback's own duration.
                                logExecTime();
                            }
                        }, null, 5000);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onStatus(-1, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On disconnect the scene set is left as it is and no callback is notified.
     */
    public void requestSceneList() {


        if (!CentralManager.getInstance().isConnected()) {

            Logger2.log(LOCAL_CONTROL, TAG, "disconnect");
            return;
        }

        Logger2.log(LOCAL_CONTROL, TAG, "get list");

        try {
            listRequestTime = System.currentTimeMillis();
            com.xiaomi.miot.centralclientsdk.CentralMessenger.request(
                    "automation/getMijiaActionGroupList", "{}",

                    new CentralClient.ReplyCallback() {

                        @Override
                        public void onReply(String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "scene onReply: " + json + "   " + o);


                            parseSceneList(json);
                        }
                    }, null, 5000
            );
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log(LOCAL_CONTROL, TAG, "exception");

        }


    }

    public boolean hasScene(String id) {
        return sceneIds.contains(id);
    }

    /**
     * Pushes the set's toString form, for example "[a, b]", not JSON. An empty set pushes nothing,
     * so after the last scene is removed the callback keeps its previous list.
     */
    public void pushSceneIds() throws Exception {

        int size = sceneIds.size();
        if (size > 0) {

            if (callback != null) {
                callback.onMessage(sceneIds.toString());
            }
        }
    }

    public void logExecTime() {

        long start = execStartTime;
        if (start > 0) {
            long t = System.currentTimeMillis() - start;
            Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT:exc sce t = " + t);
            execStartTime = 0;
        }
    }

    /**
     * Expects {"result":["id",...]}. The set is cleared before reading, so a missing or empty
     * result leaves it empty with no push. A non-string element throws ClassCastException, which
     * stops the loop, keeps the ids read so far, and skips the push.
     */
    public void parseSceneList(String json) {
        try {


            JSONObject jsonObject = new JSONObject(json);

            // Stamped only after the JSON parses, so an unparsable reply leaves listRequestTime
            // set.
            listReplyTime = System.currentTimeMillis();
            long requestTime = listRequestTime;
            if (requestTime > 0) {


                long t = listReplyTime - requestTime;
                Logger2.log(LOCAL_CONTROL, TAG, "GATEWAY_OUTPUT:get list time = " + t);

                listRequestTime = 0;
            }

            sceneIds.clear();

            JSONArray result = jsonObject.optJSONArray("result");

            if (result == null || result.length() == 0) {
                return;
            }

            for (int i = 0; i < result.length(); i++) {


                String id = (String) result.get(i);
                if (!TextUtils.isEmpty(id)) {
                    sceneIds.add(id);
                }
            }

            pushSceneIds();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays the current ids to the new callback at once, unless the set is empty.
     */
    public void setCallback(ILCCallback callback) {
        this.callback = callback;
        try {
            pushSceneIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add notices carry {"ids":[...]}. The ids are merged into the set, where duplicates collapse,
     * and the whole set is pushed again.
     */
    public void subscribeSceneAdd() {
        try {


            Logger2.log(LOCAL_CONTROL, TAG, "sub scene add");

            com.xiaomi.miot.centralclientsdk.CentralMessenger.subscribe(
                    "automation/mijiaActionGroupAdd"
                    , new CentralClient.MessageListener() {

                        @Override
                        public void onMessage(String subject, String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "onBroadcast: " + subject + "   " + json + "  " + o);

                            if (TextUtils.equals(subject, "automation/mijiaActionGroupAdd")
                                    && !TextUtils.isEmpty(json)) {

                                try {

                                    JSONObject obj = new JSONObject(json);
                                    JSONArray result = obj.optJSONArray("ids");

                                    if (result == null || result.length() == 0) {
                                        return;
                                    }

                                    for (int i = 0; i < result.length(); i++) {


                                        String id = (String) result.get(i);
                                        if (!TextUtils.isEmpty(id)) {
                                            sceneIds.add(id);
                                        }
                                    }

                                    pushSceneIds();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete notices have the same shape, but unlike add an empty payload is not checked first and
     * simply fails JSON parsing. After removals the set is pushed only if some ids remain.
     */
    public void subscribeSceneDelete() {
        try {


            Logger2.log(LOCAL_CONTROL, TAG, "sub scene del");

            com.xiaomi.miot.centralclientsdk.CentralMessenger.subscribe(
                    "automation/mijiaActionGroupDelete"
                    , new CentralClient.MessageListener() {

                        @Override
                        public void onMessage(String subject, String json, Object o) {
                            Logger2.log(LOCAL_CONTROL, TAG, "onBroadcast: " + subject + "   " + json + "  " + o);

                            if (TextUtils.equals(subject, "automation/mijiaActionGroupDelete")) {


                                try {

                                    JSONObject obj = new JSONObject(json);
                                    JSONArray result = obj.optJSONArray("ids");

                                    if (result == null || result.length() == 0) {
                                        return;
                                    }

                                    for (int i = 0; i < result.length(); i++) {


                                        String id = (String) result.get(i);
                                        if (!TextUtils.isEmpty(id)) {
                                            sceneIds.remove(id);
                                        }
                                    }

                                    pushSceneIds();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
