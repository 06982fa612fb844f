package callback;

/**
 * Listener for the connection state of a device channel (CmdSender): connected, disconnected and
 * RSSI reads. Each method does nothing unless overridden.
 */
public abstract class AbstractManager {

    public void onConnected(String channel, String fid, String address) {
    }

    public void onDisconnected(String channel, String fid, String address, String reason) {
    }

    public void onReadRemoteRssi(String channel, int status, String fid, int rssi) {
    }
}
