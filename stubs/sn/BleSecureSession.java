// Stand-in for sn.BleSecureSession of the smart-home SDK's Bluetooth layer (outside code): the
// secure BLE session. Only the session callback type that BleWifiConnectCallback registers; no
// call is made on it in the tree.
package sn;

public class BleSecureSession {

    public interface BleSessionCallback {
    }
}
