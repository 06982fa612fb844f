/*
 * Callback contract that adds to BtDeviceListener a method handed each found SDKBleDevice,
 * annotated non-null.
 */
package blecallback;

import com.smarthome.core.scan.SDKBleDevice;

import app.ble.BtDeviceListener;

import androidx.annotation.NonNull;

public interface BleDeviceCallback extends BtDeviceListener {
    void onDeviceFound(@NonNull SDKBleDevice device);
}
