/*
 * Declares the callbacks an implementer supplies to hear Bluetooth events: adapter and scan state,
 * found devices, connection and per-profile state, bond and power mode, incoming data, voice data,
 * commands and errors.
 */
package com.xiaomi.aivsbluetoothsdk.interfaces;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;

/**
 * Bluetooth module interface to the outside world, rewrite method: All
 *
 */
public interface IBluetoothEventListener {

    /**
     * Bluetooth adapter state change callback
     * @param enable
     */
    void onAdapterStatus(boolean enable, boolean isProcessing);

    /**
     * Scan status callback
     * @param start
     * @param isProcessing
     */
    void onDiscoveryStatus(boolean start,boolean isProcessing);

    void onDiscovery(BluetoothDeviceExt bluetoothDeviceExt);

    void onConnection(BluetoothDeviceExt bluetoothDeviceExt, int state);

    void onBleStatus(BluetoothDeviceExt bluetoothDeviceExt, int status);

    void onA2dpStatus(BluetoothDeviceExt bluetoothDeviceExt, int status);

    /**
     * Unlike the profile callbacks above it, this one and onSystemHfpStatus carry the platform
     * BluetoothDevice rather than the SDK's BluetoothDeviceExt.
     */
    void onSystemA2dpStatus(BluetoothDevice bluetoothDevice, int status);

    void onHfpStatus(BluetoothDeviceExt bluetoothDeviceExt, int status);

    void onSystemHfpStatus(BluetoothDevice bluetoothDevice, int status);

    void onSppStatus(BluetoothDeviceExt bluetoothDeviceExt, int status);

    void onBondStatus(BluetoothDeviceExt bluetoothDeviceExt, int status);

    void onPowerMode(BluetoothDeviceExt bluetoothDeviceExt, int powerMode);

    /**
     * Raw payload bytes from the device; voice data comes through the separate onDeviceVoiceData
     * instead.
     */
    void onDeviceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] data);

    void onDeviceVoiceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] data);

    void onDeviceCommand(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase);

    void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError);

    void onActiveDeviceChanged(BluetoothDevice activeDevice);

    /**
     * The only callback here keyed by an int system id rather than a device or a boolean state.
     */
    void onServiceConnectionStatus(int systemId, int status);

}
