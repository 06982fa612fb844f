// Stand-in for bleclient.BleSession of the smart-home SDK's BLE client (outside code): GATT writes to
// a connected device and notification opening. This host has no BLE link, so every call answers
// "not connected".
package bleclient;

import java.util.UUID;

import callback3.ResponseHandler2;
import callback3.WifiResultCallback;

public final class BleSession {
    /** Result code of a write when no link is available. */
    public static final int CODE_NOT_CONNECTED = -1;

    private static final BleSession INSTANCE = new BleSession();

    private BleSession() {
    }

    public static BleSession getInstance() {
        return INSTANCE;
    }

    public void write(String mac, UUID service, UUID characteristic, byte[] value, ResponseHandler2 response) {
        if (response != null) {
            response.onResult(CODE_NOT_CONNECTED, null);
        }
    }

    /** Opens the notifications of a characteristic; with no link this answers "not connected". */
    public void openNotify(String mac, UUID service, UUID characteristic, WifiResultCallback<Void> response) {
        if (response != null) {
            response.onResult(CODE_NOT_CONNECTED, null);
        }
    }
}
