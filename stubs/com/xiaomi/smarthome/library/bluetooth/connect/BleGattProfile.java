// Stand-in for BleGattProfile of the smart-home SDK's Bluetooth library (outside code): the GATT
// services a device offered on connect. BleDeviceStore only passes it through; no member is called.
package com.xiaomi.smarthome.library.bluetooth.connect;

public class BleGattProfile {
}
