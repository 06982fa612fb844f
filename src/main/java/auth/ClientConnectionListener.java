package auth;

/**
 * Whether the app's connection to the smart-home server counts as up. A refreshed or dropped
 * service token marks it down, so the next request connects anew.
 */
public class ClientConnectionListener {
    private static final ClientConnectionListener INSTANCE = new ClientConnectionListener();

    private volatile boolean connected;

    public static ClientConnectionListener getInstance() {
        return INSTANCE;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
