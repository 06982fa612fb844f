// Stand-in for BleComboWifiConfig of the smart-home SDK's secure-Bluetooth layer (outside code): the
// Wi-Fi settings a combo device is given while it binds. The connectors only pass it on.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

public class BleComboWifiConfig {
}
