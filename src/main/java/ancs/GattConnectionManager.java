package ancs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pairing.device.PairDeviceManager;
import pairing.device.PairedDevice;

import java.util.Objects;

import app.dist.DistLogger;

/**
 * Manages GATT connections for ANCS (Apple Notification Center Service).
 * This class provides thread-safe connection management with proper synchronization.
 */
public final class GattConnectionManager {
    public static final String TAG = "GattConnectionManager";

    @NonNull
    public final Context context;
    @NonNull
    public final String deviceId;
    /**
     * Connection state lives in this callback; the manager reads and writes it there so both sides
     * see one value.
     */
    @NonNull
    public final AncsGattCallback gattCallback;
    @Nullable
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Set by connect and cleared by a successful disconnect.
     */
    @Nullable
    public BluetoothGatt gatt;

    /**
     * Creates a new GattConnectionManager instance.
     *
     * @param context The application context
     * @param deviceId The device ID
     * @param serviceHandler The ANCS service handler
     * @param subCallback The ANCS subscription callback
     * @param dataListener The data callback
     * @throws NullPointerException if any parameter is null
     */
    public GattConnectionManager(
            @NonNull Context context,
            @NonNull String deviceId,
            @NonNull AncsServiceHandler serviceHandler,
            @NonNull AncsCallbacks.SubscriptionCallback subCallback,
            @NonNull AncsCallbacks.DataCallback dataListener) {

        this.context = Objects.requireNonNull(context, "Context cannot be null");
        this.deviceId = Objects.requireNonNull(deviceId, "Device ID cannot be null");

        Objects.requireNonNull(serviceHandler, "Service handler cannot be null");
        Objects.requireNonNull(subCallback, "ANCS subscription callback cannot be null");
        Objects.requireNonNull(dataListener, "Data callback cannot be null");

        this.gattCallback = new AncsGattCallback(
                deviceId,
                serviceHandler,
                subCallback,
                dataListener
        );

        // Looked up once; null when the Bluetooth system service is absent.
        this.bluetoothAdapter = getBluetoothAdapter();
    }

    /**
     * Connects to the GATT server on the specified device.
     *
     * @return 1 if connection attempt initiated successfully, 0 otherwise
     */
    @SuppressLint("MissingPermission")
    public synchronized int connect() {
        // A connection in progress or up counts as success, so repeated calls do not open a second
        // client.
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
            DistLogger.debug(TAG, "Connecting already " + deviceId);
            return 1;
        } else if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            DistLogger.debug(TAG, "Connected already " + deviceId);
            return 1;
        }

        PairDeviceManager devMgr = PairDeviceManager.getInstance(context);
        PairedDevice pairedDevice = devMgr.getDevice(deviceId);
        // Unknown devices fail before the adapter is touched.
        if (pairedDevice == null) {
            DistLogger.error(TAG, "Device address is null: " + deviceId);
            return 0;
        }

        if (bluetoothAdapter == null) {
            DistLogger.error(TAG, "Bluetooth adapter not available");
            return 0;
        }

        // This call is outside the try, so an exception from it reaches the caller.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairedDevice.getDeviceAddress());
        if (device == null) {
            DistLogger.error(TAG, "iPhone device is null");
            return 0;
        }

        try {
            // autoConnect false makes a direct attempt; TRANSPORT_LE forces a Low Energy link.
            gatt = device.connectGatt(context, false,
                    gattCallback, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                DistLogger.error(TAG, "Connect failed, gatt client is null");
                return 0;
            }

            // Stays CONNECTING until AncsGattCallback finishes the notification source
            // subscription.
            setConnectionState(BluetoothProfile.STATE_CONNECTING);
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "Connect failed", e);
            return 0;
        }

        DistLogger.debug(TAG, "Connecting to device: " + deviceId);
        return 1;
    }

    /**
     * Disconnects from the GATT server on the specified device.
     *
     * @return 1 if disconnect initiated successfully, 0 otherwise
     */
    @SuppressLint("MissingPermission")
    public synchronized int disconnect() {
        // The caller reports a 0 as a disconnect with code 0.
        if (gatt == null) {
            DistLogger.error(TAG, "Disconnect failed, gatt client is null");
            return 0;
        }

        // Already going down or down: report success without touching the client.
        if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTING) {
            DistLogger.debug(TAG, "Disconnecting already " + deviceId);
            return 1;
        } else if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            DistLogger.debug(TAG, "Disconnected already " + deviceId);
            return 1;
        }

        // Set first so a later disconnect report is not taken as a failed connect attempt.
        setConnectionState(BluetoothProfile.STATE_DISCONNECTING);

        try {
            gatt.disconnect();
            gatt.close();
            // Cleared so getGatt and later sendData calls see no connection.
            gatt = null;
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "Disconnect failed", e);
            // On failure the client reference is kept and the state stays DISCONNECTING.
            return 0;
        }

        DistLogger.debug(TAG, "Disconnecting from device: " + deviceId);
        return 1;
    }

    /**
     * Gets the Bluetooth adapter.
     *
     * @return The Bluetooth adapter, or null if not available
     */
    @Nullable
    public final BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * Gets the current GATT client instance.
     *
     * @return The GATT client instance, or null if not available
     */
    @Nullable
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Gets the current connection state.
     *
     * @return The current connection state
     */
    public int getConnectionState() {
        return gattCallback.getConnectionState();
    }

    /**
     * Checks if ANCS is currently connected.
     *
     * @return true if ANCS is connected, false otherwise
     */
    public boolean isAncsConnected() {
        DistLogger.info(TAG, "isAncsConnected " + getConnectionState());
        // true only once both ANCS notification sources are subscribed.
        return getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Updates the connection state.
     *
     * @param state The new connection state
     */
    public final void setConnectionState(int state) {
        gattCallback.setConnectionState(state);
    }
}
