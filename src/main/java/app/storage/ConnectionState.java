/*
 * Integer codes for a connection's progress, ordered idle 0, connecting 1, connected 2.
 */
package app.storage;

public class ConnectionState {
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_IDLE = 0;
}
