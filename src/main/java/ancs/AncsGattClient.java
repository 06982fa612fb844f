package ancs;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import pairservice.aidl.IDataReceiver;
import pairservice.aidl.ISendResult;
import pairservice.aidl.ISubscribeResult;

import com.xiaomi.dist.pairservice.common.DeviceInfo;

import androidx.annotation.NonNull;

import common.ListenerRegistry;

import pairing.device.PairDeviceManager;
import pairing.device.PairedDevice;

import java.util.Objects;

import app.dist.DistLogger;
import app.dist.ThreadUtil;

/**
 * GATT client for handling ANCS (Apple Notification Center Service) operations.
 * This class manages the Bluetooth GATT connection and provides methods for
 * subscribing to ANCS notifications and sending data to the device.
 */
public final class AncsGattClient {
    public static final String TAG = "AncsGattClient";

    @NonNull
    public final Context context;
    @NonNull
    public final String deviceId;
    /**
     * Outer callback; it is told of every event after the registered ISubscribeResult listeners.
     */
    @NonNull
    public final AncsCallbacks.SubscriptionCallback subCallback;
    @NonNull
    public final GattConnectionManager connectionManager;
    @NonNull
    public final AncsServiceHandler serviceHandler;

    // Broadcaster for subscription callbacks
    @NonNull
    public final ListenerRegistry<ISubscribeResult> subscriptionBroadcaster =
            new ListenerRegistry<>();

    // Broadcaster for data responses
    @NonNull
    public final ListenerRegistry<IDataReceiver> dataBroadcaster =
            new ListenerRegistry<>();

    // Broadcaster for send operation results
    @NonNull
    public final ListenerRegistry<ISendResult> sendResultBroadcaster =
            new ListenerRegistry<>();

    // Internal listener for subscription events
    public final AncsCallbacks.SubscriptionCallback subscriptionListener =
            new AncsCallbacks.SubscriptionCallback() {
                // Listeners get result 0 with "failed"; the GATT error code goes only to
                // subCallback.
                @Override
                public void onAncsConnectFailed(@NonNull String deviceId, int errorCode) {
                    DistLogger.error(TAG, "onAncsConnectFailed " + deviceId+" "+errorCode);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    // Each listener runs through ThreadUtil.runSafely, so one listener's exception
                    // does not stop the broadcast.
                    subscriptionBroadcaster.broadcast(subCallback -> ThreadUtil.runSafely(() -> {
                        subCallback.onResult(deviceId, 0, "failed");
                    }));

                    PairDeviceManager devMgr = PairDeviceManager.getInstance(context);
                    PairedDevice pairedDevice = devMgr.getDevice(deviceId);
                    // Data receivers are killed only for a known device without tags; an unknown
                    // device leaves them registered.
                    if (pairedDevice != null && !pairedDevice.hasTags()) {
                        dataBroadcaster.kill();
                    }

                    subCallback.onAncsConnectFailed(deviceId, errorCode);
                }

                @Override
                public void onAncsConnected(@NonNull String deviceId) {
                    DistLogger.debug(TAG, "onAncsConnected " + deviceId);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    // Result 1 with "success"; this fires only after both ANCS sources are
                    // subscribed.
                    subscriptionBroadcaster.broadcast(subCallback -> ThreadUtil.runSafely(() -> {
                        subCallback.onResult(deviceId, 1, "success");
                    }));
                    subCallback.onAncsConnected(deviceId);
                }

                @Override
                public void onAncsDisconnected(@NonNull String deviceId, int errorCode) {
                    DistLogger.debug(TAG, "onAncsDisconnected " + deviceId+" "+errorCode);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    // No ISubscribeResult broadcast is made on disconnect; only subCallback and
                    // the tag check run.
                    subCallback.onAncsDisconnected(deviceId, errorCode);

                    PairDeviceManager devMgr = PairDeviceManager.getInstance(context);
                    PairedDevice pairedDevice = devMgr.getDevice(deviceId);
                    if (pairedDevice != null && !pairedDevice.hasTags()) {
                        dataBroadcaster.kill();
                    }
                }
            };

    // Internal listener for data events
    public final AncsCallbacks.DataCallback dataListener =
            new AncsCallbacks.DataCallback() {

                @Override
                public void onDataSourceReceived(@NonNull String deviceId, @NonNull byte[] data) {
                    DistLogger.debug(TAG, "onAncsDataSourceReceived: " + deviceId + ", data length: " + data.length);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    // Data code 2 marks data source packets and 1 marks notification source
                    // packets.
                    dispatchData(deviceId, 2, data);
                }

                @Override
                public void onNotificationSourceReceived(@NonNull String deviceId, @NonNull byte[] data) {
                    DistLogger.debug(TAG, "onAncsNotificationSourceReceived: " + deviceId + ", data length: " + data.length);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    dispatchData(deviceId, 1, data);
                }

                @Override
                public void onControlPointWriteState(
                        @NonNull String deviceId,
                        int state,
                        @NonNull String reason) {

                    DistLogger.debug(TAG, "onAncsControlPointWriteState: " +
                            deviceId + ", state: " + state + ", reason: " + reason);
                    Objects.requireNonNull(deviceId, "deviceId is null");
                    Objects.requireNonNull(reason, "reason is null");
                    // Each write outcome, including the local failures raised by sendData, is
                    // broadcast and then the broadcaster is killed.
                    sendResultBroadcaster.broadcast(callback ->
                            ThreadUtil.runSafely(() -> callback.onResult(deviceId, state, reason)));
                    sendResultBroadcaster.kill();
                }

                // Packets from a device missing from PairDeviceManager are dropped; otherwise a
                // fresh DeviceInfo is built for each packet.
                public final void dispatchData(@NonNull String deviceId, int dataCode, @NonNull byte[] data) {
                    PairDeviceManager devMgr = PairDeviceManager.getInstance(context);
                    PairedDevice pairedDevice = devMgr.getDevice(deviceId);
                    if (pairedDevice == null) {
                        return;
                    }

                    String deviceName = pairedDevice.getDeviceName();
                    int deviceType = pairedDevice.getType();
                    String deviceAddr = pairedDevice.getDeviceAddress();

                    DeviceInfo deviceInfo = new DeviceInfo(deviceId, deviceName, deviceAddr, deviceType);
                    dataBroadcaster.broadcast(receiver ->
                            ThreadUtil.runSafely(() -> receiver.onDataReceived(deviceInfo, dataCode, data)));
                }
            };

    /**
     * Creates a new AncsGattClient instance.
     *
     * @param context Application context
     * @param deviceId Device ID
     * @param subCallback Subscription callback
     * @throws NullPointerException if any parameter is null
     */
    public AncsGattClient(
            @NonNull Context context,
            @NonNull String deviceId,
            @NonNull AncsCallbacks.SubscriptionCallback subCallback) {
        this.context = Objects.requireNonNull(context, "context is null");
        this.deviceId = Objects.requireNonNull(deviceId, "deviceId is null");
        this.subCallback = Objects.requireNonNull(subCallback, "subCallback is null");
        // One handler is shared by this client for control point writes and by the GATT callback
        // for discovery and MTU updates.
        this.serviceHandler = new AncsServiceHandler();
        // The manager reports through the internal listeners, which broadcast first and then
        // forward to subCallback.
        this.connectionManager = new GattConnectionManager(
                context,
                deviceId,
                serviceHandler,
                subscriptionListener,
                dataListener
        );
    }

    /**
     * Adds a data receiver callback.
     *
     * @param dataReceiver Callback to receive data
     * @throws NullPointerException if dataReceiver is null
     */
    public void addDataReceiver(@NonNull IDataReceiver dataReceiver) {
        Objects.requireNonNull(dataReceiver, "dataReceiver is null");
        DistLogger.debug(TAG, "Adding dataReceiver for device: " + deviceId);
        dataBroadcaster.register(dataReceiver);
    }

    /**
     * Adds a send result callback.
     *
     * @param callback Callback to receive send operation results
     * @throws NullPointerException if callback is null
     */
    public void addSendResultCallback(@NonNull ISendResult callback) {
        Objects.requireNonNull(callback, "callback is null");
        DistLogger.debug(TAG, "Adding sendResult callback for device: " + deviceId);
        sendResultBroadcaster.register(callback);
    }

    /**
     * Adds a subscription callback.
     *
     * @param callback Callback to receive subscription events
     * @throws NullPointerException if callback is null
     */
    public void addSubscriptionCallback(@NonNull ISubscribeResult callback) {
        Objects.requireNonNull(callback, "callback is null");
        DistLogger.debug(TAG, "Adding subscription callback for device: " + deviceId);
        subscriptionBroadcaster.register(callback);
    }

    /**
     * Disposes all registered subscription callbacks.
     */
    public void shutdownSubscriptions() {
        subscriptionBroadcaster.kill();
    }

    /**
     * Initiates connection to the ANCS device.
     */
    public void connect() {
        DistLogger.debug(TAG, "Connecting to device: " + deviceId);
        int result = connectionManager.connect();
        // 0 means no connection attempt started; it is reported with error code 0, apart from the
        // negative GATT codes.
        if (result == 0) {
            // When the connection fails.
            subscriptionListener.onAncsConnectFailed(deviceId, 0);
        }
    }

    /**
     * Disconnects from the ANCS device.
     */
    public void disconnect() {
        DistLogger.debug(TAG, "Disconnecting from device: " + deviceId);
        int result = connectionManager.disconnect();
        // 0 means there was no client or closing it threw; it is reported as a disconnect with
        // code 0.
        if (result == 0) {
            subscriptionListener.onAncsDisconnected(deviceId, 0);
        }
    }

    /**
     * Checks if ANCS is currently connected.
     *
     * @return true if ANCS is connected, false otherwise
     */
    public boolean isAncsConnected() {
        return connectionManager.isAncsConnected();
    }

    /**
     * Removes a data receiver callback.
     *
     * @param dataReceiver Callback to remove
     */
    public void removeDataReceiver(@NonNull IDataReceiver dataReceiver) {
        dataBroadcaster.unregister(dataReceiver);
    }

    /**
     * Removes a send result callback.
     *
     * @param callback Callback to remove
     */
    public void removeSendResultCallback(@NonNull ISendResult callback) {
        sendResultBroadcaster.unregister(callback);
    }

    /**
     * Removes a subscription callback.
     *
     * @param callback Callback to remove
     */
    public void removeSubscriptionCallback(@NonNull ISubscribeResult callback) {
        subscriptionBroadcaster.unregister(callback);
    }

    /**
     * Sends data to the ANCS control point.
     *
     * @param data Data to send
     * @throws NullPointerException if data is null
     */
    public void sendData(@NonNull byte[] data) {
        DistLogger.debug(TAG, "SendData: " + deviceId);
        Objects.requireNonNull(data, "data is null");

        BluetoothGatt gatt = connectionManager.getGatt();
        // Reported through the same path as a failed write, so send result callbacks get -1 with
        // this reason.
        if (gatt == null) {
            DistLogger.error(TAG, "GATT connection is null");
            dataListener.onControlPointWriteState(deviceId, -1, "GATT connection is null");
            return;
        }

        // true only means the write was queued; the outcome arrives later through
        // onCharacteristicWrite.
        if (!serviceHandler.writeControlPoint(gatt, data)) {
            DistLogger.error(TAG, "Failed to write control point data");
            dataListener.onControlPointWriteState(deviceId, -1, "Failed to write control point data");
        }
    }
}
