package auth;

/**
 * Sends smart-home requests on the SDK's AES channel (Crypto.AES); RequestScheduler picks it by the request's Crypto.
 * Requests go the same way as NetworkManager's (HTTPS to the SDK host), with interceptors of
 * its own.
 */
public class AesNetworkManager extends NetworkManager {
    private static final AesNetworkManager INSTANCE = new AesNetworkManager();

    public static AesNetworkManager getInstance() {
        return INSTANCE;
    }
}
