/*
 * Holds one BLE component's id, address, link status and session key, and its toString masks the
 * key so logs never print it.
 */
package ble2;

import androidx.annotation.NonNull;

public class ComponentConnection {

    public int componentId;
    public String address;
    /**
     * Starts at -1; PipeConnection.markComponentConnected sets it to 0.
     */
    public int status = -1;

    public byte[] sessionKey;

    public ComponentConnection(int componentId, String address) {
        this.componentId = componentId;
        this.address = address;
    }

    @NonNull
    @Override
    public String toString() {
        return "ComponentConn{" +
                "status=" + status +
                ", componentId=" + componentId +
                ", address='" + address + '\'' +
                ", sessionKey=" + (sessionKey != null ? "***" : "null") +
                '}';
    }
}
