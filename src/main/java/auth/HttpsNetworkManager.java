package auth;

/**
 * Sends smart-home requests over plain TLS (Crypto.HTTPS); RequestScheduler picks it by the request's Crypto.
 * Requests go the same way as NetworkManager's (HTTPS to the SDK host), with interceptors of
 * its own.
 */
public class HttpsNetworkManager extends NetworkManager {
    private static final HttpsNetworkManager INSTANCE = new HttpsNetworkManager();

    public static HttpsNetworkManager getInstance() {
        return INSTANCE;
    }
}
