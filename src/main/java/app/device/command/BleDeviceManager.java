package app.device.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ble2.BleCallback;
import app.ble2.BleGattClientManager;
import app.ble2.BleWrapper;
import app.device.DeviceUtils;
import app.proxy.Logger;

import ble2.BleConnManager;
import ble2.PipeConnection;

import callback.DeviceCommandListener;

/**
 * The BLE pipe layer: owns the BleWrapper (scanner, GATT client, adapter-state receiver) and
 * gives the connection code its scan, connect, send and disconnect operations, a worker thread,
 * the main-thread handler, the app's pipe-layer config (tracking, broadcast data, third-key
 * decoding) and the listeners for commands that accessories send on their own.
 */
public final class BleDeviceManager {
    public static final String TAG = "BleDeviceManager";

    public static final BleDeviceManager INSTANCE = new BleDeviceManager();
    /**
     * The same manager, under the name the account and key code use.
     */
    public static final BleDeviceManager MODE_ONE = INSTANCE;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final HandlerThread workerThread = new HandlerThread(TAG);
    public static final Handler workerHandler;
    /**
     * Longer work (cloud calls during OTA) runs here, off the ordered BLE worker thread.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static class CommandListeners {
        public static final List<DeviceCommandListener> listeners = new CopyOnWriteArrayList<>();
    }

    public Context context;
    public BleWrapper bleWrapper;
    public volatile DeviceEventListener pipeLayerConfig;
    public boolean connManagerRegistered;
    /**
     * Callers of sendSync waiting for the reply frame, keyed by address and timestamp.
     */
    public final Map<String, SyncReply> syncReplies = new ConcurrentHashMap<>();

    public static class SyncReply {
        public final CountDownLatch latch = new CountDownLatch(1);
        public volatile byte[] data;
    }

    /**
     * Completes a waiting sendSync when a frame with its timestamp arrives from its address.
     */
    public final BleCallback syncCallback = new BleCallback() {
        @Override
        public void onDataReceived(String address, byte[] data) {
            SyncReply reply = syncReplies.remove(syncKey(address, DeviceUtils.parseTimestamp(data)));
            if (reply != null) {
                reply.data = data;
                reply.latch.countDown();
            }
        }
    };

    public static void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    public static void postTask(Runnable runnable) {
        workerHandler.post(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Builds the BLE stack for the given context once; it is started by start.
     */
    public synchronized void init(Context context) {
        if (bleWrapper != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        Logger.info(TAG, "init");
        bleWrapper = new BleWrapper(this.context);
        bleWrapper.addListener(syncCallback);
    }

    /**
     * Starts scanning and connection support, and routes accessory-sent commands to the command
     * listeners. With Bluetooth off it waits for onBluetoothOn.
     */
    public synchronized void start(Context context) {
        init(context);
        if (!connManagerRegistered) {
            connManagerRegistered = true;
            BleConnManager.INSTANCE.setCommandListener((address, fid, params, extra) -> {
                for (DeviceCommandListener listener : CommandListeners.listeners) {
                    listener.onDeviceCommand(address, fid, params, extra);
                }
            });
            BleConnManager.INSTANCE.init();
        }
        BluetoothAdapter adapter = bleWrapper.bluetoothAdapter;
        if (adapter == null || !adapter.isEnabled()) {
            Logger.info(TAG, "start: Bluetooth is off");
            bleWrapper.stateReceiver.register();
            return;
        }
        int result = bleWrapper.init(this.context);
        Logger.info(TAG, "start result=" + result);
    }

    public synchronized void start() {
        if (context == null) {
            Logger.warn(TAG, "start: not initialized");
            return;
        }
        start(context);
    }

    /**
     * Drops every connection and stops the stack, e.g. when the account is removed.
     */
    public synchronized void stop() {
        if (bleWrapper == null) {
            return;
        }
        Logger.info(TAG, "stop");
        bleWrapper.stopBleScan();
        bleWrapper.disconnectAll();
        bleWrapper.release();
    }

    public void onBluetoothOn(Context context) {
        Logger.info(TAG, "onBluetoothOn");
        start(context != null ? context : this.context);
    }

    public synchronized void onBluetoothOff() {
        Logger.info(TAG, "onBluetoothOff");
        if (bleWrapper != null) {
            bleWrapper.release();
        }
    }

    public void setPipeLayerConfig(DeviceEventListener config) {
        pipeLayerConfig = config;
    }

    public DeviceEventListener getPipeLayerConfig() {
        return pipeLayerConfig;
    }

    public DeviceEventListener getEventListener() {
        return pipeLayerConfig;
    }

    public DeviceEventListener getTracker() {
        return pipeLayerConfig;
    }

    public DeviceEventListener getThirdKeyDecoder() {
        return pipeLayerConfig;
    }

    public void registerBleCallback(BleCallback callback) {
        bleWrapper.addListener(callback);
    }

    public void addCommandListener(DeviceCommandListener listener) {
        if (!CommandListeners.listeners.contains(listener)) {
            CommandListeners.listeners.add(listener);
        }
    }

    public void removeCommandListener(DeviceCommandListener listener) {
        CommandListeners.listeners.remove(listener);
    }

    public int startBleScan(ArrayList<ScanFilter> filters, int mode) {
        if (bleWrapper == null) {
            return -2;
        }
        return bleWrapper.startBleScanWithFilters(filters, mode);
    }

    public int stopScan() {
        if (bleWrapper == null) {
            return -2;
        }
        return bleWrapper.stopBleScan();
    }

    /**
     * Opens a GATT connection; 0 means the attempt started and the result comes through the
     * registered callbacks.
     */
    public int tryConnectBle(String address, BluetoothDevice device, int timeoutMs) {
        if (bleWrapper == null) {
            return -2;
        }
        return bleWrapper.connectDevice(address, device, 0, false, timeoutMs);
    }

    public int disconnect(String address) {
        if (bleWrapper == null) {
            return -2;
        }
        return bleWrapper.disconnectServer(address);
    }

    /**
     * Writes a frame to the pipe characteristic found when the device was connected.
     */
    public int send(String address, long timestamp, byte[] data) {
        if (bleWrapper == null) {
            return -2;
        }
        BleGattClientManager.DeviceClient client = bleWrapper.gattClient.getClient(address);
        if (client == null || BleGattClientManager.DeviceClient.getService(client) == null
                || BleGattClientManager.DeviceClient.getCharUuid(client) == null) {
            Logger.warn(TAG, "send: no pipe service for " + address + " ts=" + timestamp);
            return -3001;
        }
        return bleWrapper.writeAttribute(address,
                BleGattClientManager.DeviceClient.getService(client).getUuid().toString(),
                BleGattClientManager.DeviceClient.getCharUuid(client).toString(), data);
    }

    /**
     * Sends a frame and waits up to the pipe's send timeout for the reply with the same timestamp;
     * null when sending fails, nothing arrives or the wait is interrupted.
     */
    public byte[] sendSync(String address, long timestamp, byte[] data) {
        String key = syncKey(address, timestamp);
        SyncReply reply = new SyncReply();
        syncReplies.put(key, reply);
        try {
            int result = send(address, timestamp, data);
            if (result != 0) {
                Logger.warn(TAG, "sendSync send failed " + result);
                return null;
            }
            if (!reply.latch.await(PipeConnection.SEND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, "sendSync timeout ts=" + timestamp);
                return null;
            }
            return reply.data;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            syncReplies.remove(key);
        }
    }

    /**
     * Reads the signal strength of the link to the device at this address (the precise finder's
     * poll, through CmdSender.releaseFid, passes the address it was answered from); the reading comes
     * back through the GATT client's RSSI callback to the pipe's listeners.
     */
    public void removeFid(String address) {
        if (bleWrapper != null) {
            bleWrapper.gattClient.readRemoteRssi2(address);
        }
    }

    public static String syncKey(String address, long timestamp) {
        return address + "#" + timestamp;
    }
}
