// Stand-in for bleuuid.BleUuids of the smart-home SDK's BLE client (outside code): the service and
// characteristic of the secure-connect protocol. Their values are not known here; with no BLE link
// (see bleclient.BleSession) nothing is ever matched against them.
package bleuuid;

import java.util.UUID;

public final class BleUuids {
    public static final UUID SERVICE_UUID = null;
    public static final UUID CHARACTER_UUID = null;
    public static final UUID CHAR_WRITE_UUID = null;
    public static final UUID CHAR_NOTIFY_UUID = null;

    private BleUuids() {
    }
}
