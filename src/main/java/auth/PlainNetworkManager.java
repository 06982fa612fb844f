package auth;

/**
 * Sends smart-home requests without the SDK's own encryption (Crypto.NONE); RequestScheduler picks it by the request's Crypto.
 * Requests go the same way as NetworkManager's (HTTPS to the SDK host), with interceptors of
 * its own.
 */
public class PlainNetworkManager extends NetworkManager {
    private static final PlainNetworkManager INSTANCE = new PlainNetworkManager();

    public static PlainNetworkManager getInstance() {
        return INSTANCE;
    }
}
