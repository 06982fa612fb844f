/*
 * Answers JSON requests from a central device that arrive through onMessage, replying through the
 * MessageSink given to setReplyListener. "_sync.get_homeroom_info" and "_sync.lv2_ca_cert" are
 * answered at once from the SyncProvider. "_sync.device_get_cert" passes its params to the
 * provider and keeps the id in pendingId until sendPendingResult sends the answer. Any other
 * method gets result {"code":0}, and replies are dropped while no sink is set.
 */
package com.xiaomi.miot.centralclientsdk;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementation of message transport that try to handler sync part.
 */
public class SyncRequestHandler implements MessageTransport {
    public interface SyncProvider {
        /**
         * Home info returned for "_sync.get_homeroom_info".
         */
        HomeInfo getHomeInfo();

        // certificate returned for "_sync.lv2_ca_cert"
        String getCertificate();

        // receives the params of a "_sync.device_get_cert" request
        void send(String msg);
    }

    public MessageSink replyListener = null;
    /**
     * Last id used by nextId; it starts at 1, so the first outgoing id is 2.
     */
    public int messageId = 1;
    /**
     * -1 means no request is waiting; only one id is kept, so a second "_sync.device_get_cert"
     * replaces the first.
     */
    public long pendingId = -1;
    public SyncProvider syncProvider;

    public SyncRequestHandler(SyncProvider provider) {
        this.syncProvider = provider;
    }

    /**
     * {
     *   "id": 123,
     *   "method": "_sync.device_get_cert",
     *   "params": {}
     * }
     */
    @Override
    public void onMessage(String message) {
        try {
            // The cast throws for non-object JSON such as an array; the catch below logs it and no
            // reply is sent.
            JSONObject msg = (JSONObject) new JSONTokener(message).nextValue();
            // Messages without an id get no reply.
            if (! msg.has("id")) {
                return ;
            }

            long id = msg.getLong("id");
            if (! msg.has("method")) {
                return;
            }

            String method = msg.getString("method");
            if ("_sync.get_homeroom_info".equals(method)) {
                HomeInfo homeInfo = syncProvider.getHomeInfo();
                // For id 123 this sends {"id":123,"result":{"uid":...,"homeid":...}}.
                JSONObject result = new JSONObject().put("uid", homeInfo.uid).put("homeid", homeInfo.homeId);
                JSONObject reply = new JSONObject().put("id", id).put("result", result);
                if (replyListener != null) {
                    replyListener.send(reply.toString());
                }
            }
            else if ("_sync.lv2_ca_cert".equals(method)) {
                String cert = syncProvider.getCertificate();
                JSONObject result = new JSONObject().put("cert", cert);
                JSONObject reply = new JSONObject().put("id", id).put("result", result);
                if (replyListener != null) {
                    replyListener.send(reply.toString());
                }
            }
            else if ("_sync.device_get_cert".equals(method)) {
                // Without params nothing is sent and pendingId stays unchanged.
                if (! msg.has("params")) {
                    return ;
                }

                JSONObject params = msg.getJSONObject("params");
                pendingId = id;
                syncProvider.send(params.toString());
            }
            else {
                // Unknown methods are acknowledged with {"id":id,"result":{"code":0}}.
                JSONObject result = new JSONObject().put("code", 0);
                JSONObject reply = new JSONObject().put("id", id).put("result", result);
                if (replyListener != null) {
                    replyListener.send(reply.toString());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReplyListener(MessageSink listener) {
        this.replyListener = listener;
    }

    public void notifyHomeIdUpdate(String uid, String homeid) {
        if (replyListener != null) {
            // The message is built by string concatenation, with a fresh id from nextId.
            replyListener.send("{\"id\":" + nextId() + ",\"method\":\"miIO.update_homeid\",\"params\":{\"uid\":\"" + uid+ "\",\"homeid\":\"" + homeid + "\"}}");
        }
    }

    public final int nextId() {
        // The pre-increment resets to 1 on reaching Integer.MAX_VALUE, so ids stay between 1 and
        // MAX_VALUE-1 and never overflow.
        if (++messageId == Integer.MAX_VALUE) {
            messageId = 1;
        }
        return messageId;
    }

    public void sendPendingResult(String payload) {
        if (replyListener != null && pendingId >= 0) {
            // payload goes in raw as the result, so it must already be a JSON value; clearing
            // pendingId makes each pending request answered once.
            replyListener.send("{\"id\":" + pendingId + ",\"result\":" + payload + "}");
            pendingId = -1;
        }
    }

    public static class HomeInfo {
        public String uid;
        public String homeId;

        public HomeInfo(String uid, String homeId) {
            this.uid = uid;
            this.homeId = homeId;
        }
    }
}
