/*
 * Drives the ANCS subscription for one device through a chain of GATT events. A successful
 * connection starts service discovery, then `serviceHandler.initialize` runs, then data source
 * notifications are enabled. When that descriptor write completes, notification source
 * notifications are enabled, and that completion marks the link connected, reports it, and
 * requests a larger MTU and low-power priority. Incoming notifications are routed to
 * `dataCallback` by characteristic UUID. Any failed step closes the GATT client, resets the shared
 * connection state and reports a numeric code through `subscriptionCallback`.
 */
package ancs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.UUID;

import common.AncsUuids;

import app.dist.DistLogger;

/**
 * GATT callback handler for ANCS (Apple Notification Center Service).
 * This class handles GATT events and manages the ANCS connection state.
 */
public final class AncsGattCallback extends BluetoothGattCallback {
    public static final String TAG = "AncsGattCallback";

    // MTU requested once the notification source is enabled
    public static final int REQUESTED_MTU = 512;

    /**
     * Passed as the first argument of every subscription and data callback so listeners can tell
     * which device an event belongs to.
     */
    @NonNull
    public final String deviceId;
    @NonNull
    public final AncsServiceHandler serviceHandler;
    @NonNull
    public final AncsCallbacks.SubscriptionCallback subscriptionCallback;
    @NonNull
    public final AncsCallbacks.DataCallback dataCallback;

    // Track MTU negotiation status
    public boolean mtuNegotiated = false;

    // Current connection state
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Creates a new AncsGattCallback instance.
     *
     * @param deviceId The device ID
     * @param serviceHandler Handler for ANCS service operations
     * @param subscriptionCallback Callback for subscription events
     * @param dataCallback Callback for data events
     * @throws NullPointerException if any parameter is null
     */
    public AncsGattCallback(
            @NonNull String deviceId,
            @NonNull AncsServiceHandler serviceHandler,
            @NonNull AncsCallbacks.SubscriptionCallback subscriptionCallback,
            @NonNull AncsCallbacks.DataCallback dataCallback) {
        this.deviceId = Objects.requireNonNull(deviceId, "Device ID cannot be null");
        this.serviceHandler = Objects.requireNonNull(serviceHandler, "Service handler cannot be null");
        this.subscriptionCallback = Objects.requireNonNull(subscriptionCallback, "Subscription callback cannot be null");
        this.dataCallback = Objects.requireNonNull(dataCallback, "Data callback cannot be null");
    }

    @Override
    public void onCharacteristicChanged(
            @NonNull BluetoothGatt gatt,
            @NonNull BluetoothGattCharacteristic characteristic,
            @NonNull byte[] data) {

        // Payloads are forwarded unparsed; notifications from any characteristic other than
        // notification source or data source are ignored.
        UUID charUuid = characteristic.getUuid();
        if (charUuid.equals(AncsUuids.NOTIFICATION_SOURCE_UUID)) {
            dataCallback.onNotificationSourceReceived(deviceId, data);
        } else if (charUuid.equals(AncsUuids.DATA_SOURCE_UUID)) {
            dataCallback.onDataSourceReceived(deviceId, data);
        }
    }

    @Override
    public void onCharacteristicWrite(
            @NonNull BluetoothGatt gatt,
            @NonNull BluetoothGattCharacteristic characteristic,
            int status) {

        // Only control point writes are reported: `GATT_SUCCESS` maps to 1 and "success", and
        // every other status maps to -1 and "failed".
        if (characteristic.getUuid().equals(AncsUuids.CONTROL_POINT_UUID)) {
            DistLogger.debug(TAG, "Control point write status: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                dataCallback.onControlPointWriteState(deviceId, 1, "success");
            } else {
                dataCallback.onControlPointWriteState(deviceId, -1, "failed");
            }
        }
    }

    @Override
    public void onConnectionStateChange(
            @NonNull BluetoothGatt gatt,
            int status,
            int newState) {

        DistLogger.debug(TAG, "Connection state changed: " + newState);

        // Other states, such as connecting or disconnecting, are only logged.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            handleConnected(gatt, status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            handleDisconnected(gatt, status);
        }
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        // Interval is in 1.25 ms units and timeout in 10 ms units, so interval=24 logs 30.0ms and
        // timeout=500 logs 5000ms; latency is a count of connection events.
        DistLogger.info(TAG, "onConnectionUpdated" +
                " interval="+interval + "("+interval*1.25 + "ms)" +
                " latency="+latency + "(evts)" +
                " timeout="+timeout + "("+timeout*10 + "ms)" +
                " status="+status);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDescriptorWrite(
            @NonNull BluetoothGatt gatt,
            @NonNull BluetoothGattDescriptor descriptor,
            int status) {

        // The characteristic owning the descriptor tells which step of the two-step subscription
        // just completed.
        UUID charUuid = descriptor.getCharacteristic().getUuid();

        // Any failed CCCD write aborts the subscription with -2007, the same code used when
        // starting either enable fails. The client is closed before the listener is told.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            closeConnection(gatt);
            DistLogger.error(TAG, "Descriptor write failed: " + status + " " + charUuid);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2007);
            return;
        }

        if (charUuid.equals(AncsUuids.DATA_SOURCE_UUID)) {
            DistLogger.info(TAG, "Data source notification enabled");
            // The notification source is enabled only after the data source descriptor write has
            // completed, so the second descriptor write is never started while the first is
            // pending.
            BluetoothGattCharacteristic notifChar = serviceHandler.getNotificationSourceCharacteristic();
            if (!serviceHandler.enableNotifications(gatt, notifChar)) {
                DistLogger.error(TAG, "Failed to enable notification source");
                closeConnection(gatt);
                subscriptionCallback.onAncsConnectFailed(deviceId, -2007);
            }
        } else if (charUuid.equals(AncsUuids.NOTIFICATION_SOURCE_UUID)) {
            DistLogger.info(TAG, "Notification source enabled");
            // This is the only place the state becomes connected, so it reflects a fully
            // subscribed link rather than a bare GATT connection.
            setConnectionState(BluetoothProfile.STATE_CONNECTED);
            subscriptionCallback.onAncsConnected(deviceId);

            // Request higher MTU only if not already negotiated
            if (!mtuNegotiated) {
                DistLogger.info(TAG, "requestMtu "+REQUESTED_MTU);
                gatt.requestMtu(REQUESTED_MTU);
            }

            // Switch to the low-power connection priority
            DistLogger.info(TAG, "requestConnectionPriority to low");
            // Neither the MTU request nor this priority request has its return value checked;
            // failures here do not affect the reported connection.
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
        }
    }

    @Override
    public void onMtuChanged(@NonNull BluetoothGatt gatt, int mtu, int status) {
        DistLogger.info(TAG, "MTU changed: " + mtu + ", status: " + status);

        // On failure the handler keeps its previous MTU, so `writeControlPoint` keeps its old size
        // limit (20 bytes by default).
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        mtuNegotiated = true;
        // `updateMtu` subtracts the 3-byte ATT header and caps the result at 512. For example, an
        // MTU of 185 gives 182 bytes, and 517 gives 512.
        serviceHandler.updateMtu(mtu);
    }

    @Override
    public void onPhyRead(@NonNull BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        DistLogger.info(TAG, "onPhyRead txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
    }

    @Override
    public void onPhyUpdate(@NonNull BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        DistLogger.info(TAG, "onPhyUpdate txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
    }

    @Override
    public void onServiceChanged(@NonNull BluetoothGatt gatt) {
        DistLogger.warn(TAG, "OnServiceChanged");
    }

    @Override
    public void onServicesDiscovered(@NonNull BluetoothGatt gatt, int status) {
        DistLogger.debug(TAG, "Services discovered, status: " + status);

        // Ensure gatt is not null before proceeding
        Objects.requireNonNull(gatt, "Gatt client is null");

        // Failure codes here are -2005 when discovery fails and -2002 when the ANCS service or any
        // of its three characteristics is missing.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DistLogger.error(TAG, "Service discovery failed");
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2005);
            return;
        }

        if (!serviceHandler.initialize(gatt)) {
            DistLogger.error(TAG, "Failed to initialize ANCS service");
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2002);
            return;
        }

        // The data source is enabled first; its descriptor write completion in `onDescriptorWrite`
        // triggers the notification source step.
        BluetoothGattCharacteristic dataChar = serviceHandler.getDataSourceCharacteristic();
        if (!serviceHandler.enableNotifications(gatt, dataChar)) {
            DistLogger.error(TAG, "Failed to enable data source notification");
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2007);
        }
    }

    /**
     * Handles the change to the connected state.
     */
    public final void handleConnected(@NonNull BluetoothGatt gatt, int status) {
        // A connected state arriving with a non-success status is treated as a failed connect and
        // reported with -2001.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DistLogger.error(TAG, "GATT connection error: " + status);
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2001);
            return;
        }

        DistLogger.debug(TAG, "Connected to GATT server");
        // Cleared so that each new connection requests the larger MTU again once subscription
        // finishes.
        mtuNegotiated = false;

        try {
            // A false return means the request could not be started; on success the result arrives
            // later in `onServicesDiscovered`.
            if (!gatt.discoverServices()) {
                DistLogger.error(TAG, "Failed to start service discovery");
                closeConnection(gatt);
                subscriptionCallback.onAncsConnectFailed(deviceId, -2005);
            }
        } catch (SecurityException e) {
            // A missing Bluetooth permission surfaces as a `SecurityException` and is reported
            // with the same code as a discovery that could not start.
            DistLogger.errorThrowable(TAG, "Security exception during service discovery", e);
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2005);
        }
    }

    /**
     * Handles the change to the disconnected state.
     */
    public final void handleDisconnected(@NonNull BluetoothGatt gatt, int status) {
        // A disconnect while connecting is reported as a failed connect (-2001); any other
        // disconnect is reported as a disconnection (-2000). Both paths close the client first.
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
            DistLogger.error(TAG, "Connection failed during connecting state: " + status);
            closeConnection(gatt);
            subscriptionCallback.onAncsConnectFailed(deviceId, -2001);
            return;
        }

        DistLogger.debug(TAG, "Disconnected from GATT server");
        closeConnection(gatt);
        subscriptionCallback.onAncsDisconnected(deviceId, -2000);
    }

    /**
     * Closes the GATT connection.
     */
    @SuppressLint("MissingPermission")
    public final synchronized void closeConnection(@Nullable BluetoothGatt gatt) {
        // A null client only logs the problem; the state is not reset in that case.
        if (gatt == null) {
            DistLogger.error(TAG, "Disconnect failed, gatt client is null");
            return;
        }
        // The `finally` block resets the state to disconnected even when `disconnect` or `close`
        // throws. Because the method is synchronized, that reset cannot interleave with another
        // thread's state update.
        try {
            gatt.disconnect();
            gatt.close();
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "Close connection failed", e);
        } finally {
            setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Sets the current connection state.
     */
    public synchronized void setConnectionState(int state) {
        // Synchronized on this callback, the same lock `closeConnection` holds, so reads through
        // `getConnectionState` see the latest value.
        connectionState = state;
    }

    /**
     * Gets the current connection state.
     */
    public synchronized int getConnectionState() {
        return connectionState;
    }
}
