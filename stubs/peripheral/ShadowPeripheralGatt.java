// The host's Bluetooth GATT client (a Robolectric shadow of BluetoothGatt, registered in
// robolectric.properties) with the radio between the phone and the Bluetooth devices in range: a
// connect to the address of a TagPeripheral in range links to it (its services become discoverable,
// the link comes up), what the phone writes to a characteristic reaches the device, and a read of
// the remote signal strength gives the signal the phone hears from it, as a phone's Bluetooth
// stack has it. Addresses with no device in range behave as Robolectric's shadow.
package peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowPeripheralGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    private TagPeripheral peripheral;

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        peripheral = callback == null ? null : TagPeripheral.inRange(gatt.getDevice().getAddress());
        if (peripheral != null) {
            for (BluetoothGattService service : peripheral.services) {
                addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    allowCharacteristicNotification(characteristic);
                }
            }
            peripheral.radio.execute(this::connect);
        }
    }

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = super.writeIncomingCharacteristic(characteristic);
        if (written && peripheral != null && isConnected()) {
            TagPeripheral device = peripheral;
            device.radio.execute(() -> device.received(this, characteristic, value));
        }
        return written;
    }

    @Implementation
    @Override
    protected boolean readRemoteRssi() {
        TagPeripheral device = peripheral;
        if (device == null) {
            return super.readRemoteRssi();
        }
        if (!isConnected() || device.radio.isShutdown()) {
            return false;
        }
        device.radio.execute(() -> {
            if (isConnected() && getGattCallback() != null) {
                getGattCallback().onReadRemoteRssi(gatt, device.rssi, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    /** The device's notification of a value on one of its characteristics reaches the phone. */
    void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (isConnected() && getGattCallback() != null) {
            characteristic.setValue(value);
            getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }
    }
}
