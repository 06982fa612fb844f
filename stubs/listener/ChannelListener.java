// Stand-in for the outside listener interface of the earphone (MMA) channel: connection state and
// device-originated commands, as MmaCommandManager implements them. EngineHolder feeds it from
// the Bluetooth engine's events.
package listener;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;

public interface ChannelListener {

    void onConnectionStateChanged(BluetoothDeviceExt deviceExt, int status, String desc);

    void onCommandReceived(BluetoothDeviceExt deviceExt, CommandBase command);
}
