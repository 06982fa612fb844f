package ancs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import common.AncsUuids;

import app.dist.DistLogger;

/**
 * Handler for ANCS (Apple Notification Center Service) operations.
 * This class manages the ANCS service characteristics and provides methods for
 * enabling notifications and writing to the control point.
 */
public final class AncsServiceHandler {
    public static final String TAG = "AncsServiceHandler";

    // Maximum data size and ATT header size constants
    public static final int MAX_MTU = 512; // Upper bound for the data size (512 bytes)
    /**
     * A 3-byte ATT header is taken from each packet, so payload = MTU - 3.
     */
    public static final int ATT_HEADER_SIZE = 3; // Attribute Protocol header size

    /**
     * These three stay null until initialize finds the ANCS service.
     */
    @Nullable
    public BluetoothGattCharacteristic notificationSourceCharacteristic;

    @Nullable
    public BluetoothGattCharacteristic controlPointCharacteristic;

    @Nullable
    public BluetoothGattCharacteristic dataSourceCharacteristic;

    // Minimum MTU size (23 bytes)
    public int mtu = 23;

    // Maximum data size (20 bytes)
    public int maxDataSize = 20;

    /**
     * Gets the control point characteristic.
     *
     * @return The control point characteristic.
     */
    @Nullable
    public BluetoothGattCharacteristic getControlPointCharacteristic() {
        return controlPointCharacteristic;
    }

    /**
     * Gets the maximum data size that can be transmitted in a single packet.
     *
     * @return The maximum data size in bytes.
     */
    public int getMaxDataSize() {
        return maxDataSize;
    }

    /**
     * Gets the data source characteristic.
     *
     * @return The data source characteristic.
     */
    @Nullable
    public BluetoothGattCharacteristic getDataSourceCharacteristic() {
        return dataSourceCharacteristic;
    }

    /**
     * Gets the notification source characteristic.
     *
     * @return The notification source characteristic.
     */
    @Nullable
    public BluetoothGattCharacteristic getNotificationSourceCharacteristic() {
        return notificationSourceCharacteristic;
    }

    /**
     * Initializes the ANCS service and its characteristics.
     *
     * @param gatt The GATT client.
     * @return true if initialization is successful, false otherwise.
     */
    public boolean initialize(@NonNull BluetoothGatt gatt) {
        Objects.requireNonNull(gatt, "BluetoothGatt cannot be null");

        BluetoothGattService ancsService = gatt.getService(AncsUuids.ANCS_SERVICE_UUID);
        // Callers treat false as a failed connect and close the link.
        if (ancsService == null) {
            DistLogger.error(TAG, "ANCS service not found");
            return false;
        }

        // Get all required characteristics
        dataSourceCharacteristic = ancsService.getCharacteristic(AncsUuids.DATA_SOURCE_UUID);
        // All three are assigned before the check, so on failure the fields may hold a partial
        // set.
        controlPointCharacteristic = ancsService.getCharacteristic(AncsUuids.CONTROL_POINT_UUID);
        notificationSourceCharacteristic = ancsService.getCharacteristic(AncsUuids.NOTIFICATION_SOURCE_UUID);

        // Validate that all characteristics were found
        if (dataSourceCharacteristic == null ||
                controlPointCharacteristic == null ||
                notificationSourceCharacteristic == null) {
            DistLogger.error(TAG, "Required ANCS characteristics not found");
            return false;
        }

        DistLogger.debug(TAG, "ANCS service initialized successfully");
        return true;
    }

    /**
     * Updates the MTU size and recalculates the maximum data size.
     *
     * @param newMtu The new MTU size.
     */
    public void updateMtu(int newMtu) {
        mtu = newMtu;
        // E.g. MTU 23 gives 20, MTU 185 gives 182, MTU 517 gives 514 capped to 512.
        maxDataSize = Integer.min(mtu - ATT_HEADER_SIZE, MAX_MTU);
        DistLogger.info(TAG, "MTU updated to: " + mtu + ", max data size: " + maxDataSize);
    }

    /**
     * Enables notifications for the specified characteristic.
     *
     * @param gatt The GATT client.
     * @param characteristic The characteristic to enable notifications for.
     * @return true if notifications are enabled successfully, false otherwise.
     */
    @SuppressLint("MissingPermission")
    public boolean enableNotifications(
            @NonNull BluetoothGatt gatt,
            @Nullable BluetoothGattCharacteristic characteristic) {

        Objects.requireNonNull(gatt, "BluetoothGatt cannot be null");
        // Null when initialize has not run or did not find the characteristic.
        if (characteristic == null) {
            DistLogger.error(TAG, "Invalid GATT connection or characteristic");
            return false;
        }

        // Below API 33 notifications are set locally but no CCCD is written and false is returned.
        try {
            // Enable notifications on the local device
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                DistLogger.error(TAG, "Failed to set characteristic notification");
                return false;
            }

            // Get the Client Characteristic Configuration Descriptor (CCCD)
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(AncsUuids.CCCD_UUID);
            if (descriptor == null) {
                DistLogger.error(TAG, "Descriptor not found for characteristic: " + characteristic.getUuid());
                return false;
            }

            // Write the descriptor value to enable notifications on the remote device
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                int writeCCCD = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                DistLogger.info(TAG, "writeCCCD result: " + writeCCCD);
                // A queued write returns 0, equal to GATT_SUCCESS; the outcome arrives in
                // onDescriptorWrite.
                return writeCCCD == BluetoothGatt.GATT_SUCCESS;
            }
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "Error enabling notification", e);
            return false;
        }

        return false;
    }

    /**
     * Writes data to the ANCS control point characteristic.
     *
     * @param gatt The GATT client.
     * @param data The data to write.
     * @return true if the data is written successfully, false otherwise.
     */
    @SuppressLint("MissingPermission")
    public boolean writeControlPoint(@NonNull BluetoothGatt gatt, @NonNull byte[] data) {
        Objects.requireNonNull(gatt, "BluetoothGatt cannot be null");
        Objects.requireNonNull(data, "Data cannot be null");

        // The limit follows the last successful MTU update; an empty array passes.
        if (data.length > maxDataSize) {
            DistLogger.error(TAG, "Data length exceeds maximum size");
            return false;
        }

        if (controlPointCharacteristic == null) {
            DistLogger.error(TAG, "Control point characteristic not found");
            return false;
        }

        try {
            // Write the data to the remote device
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // WRITE_TYPE_DEFAULT asks for a response, so onCharacteristicWrite reports the
                // result.
                int writeResult = gatt.writeCharacteristic(controlPointCharacteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                DistLogger.info(TAG, "writeControlPoint result: " + writeResult);
                return writeResult == BluetoothGatt.GATT_SUCCESS;
            } else {
                // Control point writes are refused below API 33.
                DistLogger.error(TAG, "writeControlPoint SDK version error " + android.os.Build.VERSION.SDK_INT);
            }
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "Error writing control point", e);
            return false;
        }

        return false;
    }
}
