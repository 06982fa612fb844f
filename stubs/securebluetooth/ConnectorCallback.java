// Stand-in for securebluetooth.ConnectorCallback of the smart-home SDK's secure-Bluetooth layer
// (outside code): how a DeviceConnector reports the end of its connect flow to its device.
package securebluetooth;

import android.os.Bundle;

public interface ConnectorCallback {
    void onConnectorResult(int code, Bundle data);
}
