package com.xiaomi.miot.centralclientsdk;

import android.content.Context;

/**
 * Entry of the home-gateway ("central") client used by central.control.CentralManager. The
 * gateway link itself is native code that this build does not carry, so start never reaches a
 * gateway: no Callback fires and the manager stays disconnected (it then keeps to cloud control).
 * The home and certificate set here are kept.
 */
public final class CentralClient {
    public static volatile String clientId;
    public static volatile String homeId;
    public static volatile String dataDir;
    public static volatile String deviceCert;
    public static volatile Callback callback;

    private CentralClient() {
    }

    public static void start(Context context, String clientId, String homeId, String dataDir, Callback callback) {
        CentralClient.clientId = clientId;
        CentralClient.homeId = homeId;
        CentralClient.dataDir = dataDir;
        CentralClient.callback = callback;
    }

    public static void changeHome(String homeId) {
        CentralClient.homeId = homeId;
    }

    public static void setDeviceCert(String cert) {
        deviceCert = cert;
    }

    public static void destroy() {
        callback = null;
    }

    /**
     * Events of the gateway link.
     */
    public interface Callback {
        void onCertificateRequest(String data);

        void onCentralConnected(String msg);

        void onCentralDisconnected();

        void onLog(int level, String msg);
    }

    /**
     * Reply to a request sent with CentralMessenger.request: the reply JSON and the tag given with the request.
     */
    public interface ReplyCallback {
        void onReply(String json, Object tag);
    }

    /**
     * Message on a subscribed subject (CentralMessenger.subscribe): the subject, its JSON and the subscription tag.
     */
    public interface MessageListener {
        void onMessage(String subject, String json, Object tag);
    }
}
