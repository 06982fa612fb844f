/*
 * Keeps Bluetooth LE GATT client sessions keyed by device address and takes each one from
 * connection to a ready data channel. connectService opens the link and registers a DeviceClient;
 * GattCallback then discovers services, enables notifications on the notify characteristic,
 * requests a 517-byte MTU (falling back to a 500-byte probe write after two timeouts) and sets the
 * PHY. Shared state is the clients map guarded by lock, three per-address maps tracking pending
 * MTU work, and main-looper handlers whose timeouts are keyed either by the address as token or by
 * a sequence number in Message.what. init must run first, because getClient returns null until
 * then and every callback treats the device as unknown. Results, received data and errors reach
 * the registered BleCallback listeners, and the device type of the link being set up is mirrored
 * into a system property.
 */
package app.ble2;

import util.BleUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.DeviceUtils;
import app.device.command.FindPipeStateManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.content.ContextCompat;

import app.proxy.Logger;

import common.SystemProperties2;

@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.P)
public class BleGattClientManager {
    /**
     * TAG of BleGattClient.
     */
    public static final String TAG = "BleConnManager-BleGattClient";
    /**
     * Shared wait in milliseconds for three things: an MTU answer after sendMtuRequest, completion
     * of the probe write in sendTest512Data, and a state callback after disconnect before
     * onDisconnectTimeout force-closes the link.
     */
    public static final int TIMEOUT_MS = 2000;
    /**
     * Mtu 的最大默认值
     */
    public static final int MTU_MAX = 517;
    /**
     * System property holding the lower-cased address plus a type suffix of the device being
     * connected, or "false" when cleared; saveDeviceType writes and clears it.
     */
    public static final String DEVICE_TYPE_KEY = "persist.bluetooth.idmconnect.devicetype";
    /**
     * Compared with DeviceClient.retryCount, which starts at 0, so each client gets one reconnect;
     * the disconnect-status path and the discovery-failure path read the same counter, so
     * whichever runs first uses it up.
     */
    public static final int RETRY_LIMIT = 1;

    /**
     * Guards the clients map in lookups, inserts, removals and the close-all sweep; apart from
     * closeAllGatts closing each GATT, the blocks holding it only touch the map.
     */
    public final Object lock = new Object();

    /**
     * Object of application context which holding some environment information.
     */
    public Context context;

    /**
     * For connection timeout detection and retry scheduling.
     */
    public final Handler timeoutHandler;
    /**
     * For disconnect timeout detection.
     */
    public final Handler disconnectHandler;

    /**
     * Listener for upper layers to subscribe the GATT server.
     */
    public final ArrayList<BleCallback> listeners = new ArrayList<>();
    /**
     * To handle GATT operation event.
     */
    public final GattCallback gattCallback;

    /**
     * Flag of GATT client manager has been initialized or not.
     */
    public boolean initialized;

    /**
     * Address to the sequence number of the pending MTU timeout message; an entry means an MTU
     * answer is still awaited, and handleMtuResult acts only while this entry or a test512Pending
     * entry exists.
     */
    public final ConcurrentHashMap<String, Integer> mtuRequests = new ConcurrentHashMap<>();
    /**
     * 用于写512字节测试Mtu
     */
    public final ConcurrentHashMap<String, Integer> test512Pending = new ConcurrentHashMap<>();
    /**
     * Marks an address whose MTU request already timed out once and was re-sent; the next timeout
     * finds the mark, removes it and switches to the probe write. handleMtuResult also clears it.
     */
    public final ConcurrentHashMap<String, Integer> mtuRetries = new ConcurrentHashMap<>();
    /**
     * Runs both the posted sendMtuRequest runnables and the MTU timeout messages, whose what is
     * the request sequence number, obj the BluetoothGatt and arg1 the service discovery status.
     */
    public final Handler servicesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            BluetoothGatt gatt = (BluetoothGatt) msg.obj;
            String address = gatt.getDevice().getAddress();
            Logger.info(TAG,
                    "ServicesDiscovered handleMessage seqNo=" + msg.what + " address=" + BleUtil.maskAddress(address));
            // Example: the first timeout stores 1 for the address and re-sends the request through
            // scheduleServicesDiscovered, which stores a new sequence number; if that one also
            // times out after 2000 ms, this branch runs and the probe write takes the place of a
            // third request.
            if (mtuRetries.containsKey(address)) {
                mtuRetries.remove(address);
                // second MTU timeout: probe the MTU with a large write instead
                sendTest512Data(msg, gatt);
            } else {
                mtuRetries.put(address, 1);
                Logger.info(TAG, "request mtu retry success");
                // Status 0 is passed on, so arg1 of the re-sent request, and of a later probe, is
                // 0 rather than the original discovery status.
                scheduleServicesDiscovered(gatt, 0);
            }
        }
    };

    /**
     * Timeout of the large write used to probe the MTU.
     */
    public final Handler mtuTestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            BluetoothGatt gatt = (BluetoothGatt) msg.obj;
            String address = gatt.getDevice().getAddress();
            // Fires only if no write completion arrived within TIMEOUT_MS, because handleMtuResult
            // removes this message by its sequence number when the write finishes; with the
            // test512Pending entry still present, the failure branch then disconnects the device.
            Logger.info(TAG, "test512Handler handleMessage seqNo=" + msg.what + " address=" + BleUtil.maskAddress(address));
            // 写超时仅走Mtu失败分支
            handleMtuResult(gatt, -6004, false);
        }
    };

    /**
     * Constructor of <code>BleGattClientManager</code>.
     *
     * @param context The Android application context.
     */
    public BleGattClientManager(@NonNull Context context) {
        // Only the application context is kept. All three handlers use the main looper, so every
        // timeout, retry and posted MTU request runs on the main thread, while GattCallback
        // methods run on whatever thread the stack calls them on.
        Objects.requireNonNull(context);
        this.context = context.getApplicationContext();
        timeoutHandler = new Handler(Looper.getMainLooper());
        gattCallback = new GattCallback();
        disconnectHandler = new Handler(Looper.getMainLooper());
        // The manager starts uninitialized; until init is called, getClient and the operations
        // built on it find no client.
        initialized = false;
    }

    /**
     * Address-keyed sessions. addClient inserts or replaces an entry, which resets its counters;
     * entries leave on a final disconnect callback, on a disconnect of a still-connecting client,
     * on the disconnect timeout, or through closeAllGatts, release or init.
     */
    public final ConcurrentHashMap<String, DeviceClient> clients = new ConcurrentHashMap<>();

    /**
     * Duplicates are skipped via equals. Every notifier iterates over a copy of the list, so a
     * listener may add or remove listeners from inside a callback.
     */
    public void addListener(BleCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BleCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Reports an error text to listeners and then tears the link down. The text goes through each
     * listener's onServiceDiscovered method, and disconnect then starts the normal disconnect path
     * with its 2000 ms timeout.
     */
    public final void notifyDisconnect(String address, String message) {
        // Drops the handler callbacks posted with this address as token, such as the connect
        // timeout and the retry runnables, before reporting.
        timeoutHandler.removeCallbacksAndMessages(address);
        ArrayList<BleCallback> listenerArr = new ArrayList<>(listeners);
        for (BleCallback listener : listenerArr) {
            listener.onServiceDiscovered(address, message);
        }
        disconnect(address);
    }

    /**
     * Single exit of the MTU negotiation, reached from onMtuChanged, from the probe write
     * completing, failing or timing out, and from a failed probe setup. Because it removes both
     * pending entries first, only the first call after a request acts; later calls, such as a
     * second onMtuChanged, find nothing and only log.
     */
    public final void handleMtuResult(BluetoothGatt gatt, int status, boolean signal) {
        String address = gatt.getDevice().getAddress();
        // Removing the address-tokened callbacks here also ends the connect timeout posted by
        // connectService, so that timeout covers the whole path from connectGatt to the MTU
        // result.
        timeoutHandler.removeCallbacksAndMessages(address);
        Integer seq = mtuRequests.remove(address);
        Integer test512Seq = test512Pending.remove(address);
        Logger.info(TAG,
                "ServicesDiscovered removeMessages=" + seq + " address=" + BleUtil.maskAddress(address) + " success="
                        + signal + " status=" + status);
        if (seq != null || test512Seq != null) {
            // Both timeout messages are removed by their sequence number; when one of the two
            // entries is missing, -1 is passed in its place.
            servicesHandler.removeMessages(seq == null ? -1 : seq);
            mtuTestHandler.removeMessages(test512Seq == null ? -1 : test512Seq);
            mtuRetries.remove(address);

            if (signal) {
                // On success the link is asked to prefer the LE Coded PHY in both directions, and
                // the outcome reaches listeners through each one's onRssiRead method with the
                // status as second argument; onPhyRead and onPhyUpdate only log what the stack
                // reports.
                gatt.readPhy();
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_CODED_MASK, BluetoothDevice.PHY_LE_CODED_MASK,
                        BluetoothDevice.PHY_OPTION_NO_PREFERRED);

                ArrayList<BleCallback> listenerArr = new ArrayList<>(listeners);
                for (BleCallback listener : listenerArr) {
                    listener.onRssiRead(address, status);
                }
            } else {
                // Example: a probe write answered with status 133 arrives here with signal false
                // and produces the text "Mtu fail no callback133" followed by a disconnect.
                notifyDisconnect(address, "Mtu fail no callback" + status);
            }
        }
    }

    /**
     * Closes every stored GATT and empties the map under the lock; no listener is told and no
     * disconnect timeout is posted.
     */
    @SuppressLint("MissingPermission")
    public final void closeAllGatts() {
        synchronized (lock) {
            for (DeviceClient deviceClient : clients.values()) {
                if (deviceClient != null) {
                    BluetoothGatt gatt = DeviceClient.getGatt(deviceClient);
                    if (gatt != null) {
                        gatt.close();
                    }
                }
            }
            clients.clear();
        }
    }


    @SuppressLint("MissingPermission")
    public class GattCallback extends BluetoothGattCallback {
        /**
         * @param gatt A Bluetooth GATT instance.
         * @param status Current service discovery status.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();

            Logger.info(TAG, "onServiceDiscovered: status=" + status + " " + BleUtil.maskAddress(address));
            // Discovery results for an address with no client, including any arriving before init
            // or after release, end the link through notifyDisconnect.
            DeviceClient bleClientDevice = getClient(address);
            if (bleClientDevice == null) {
                Logger.info(TAG, "client not connect to This device " + BleUtil.maskAddress(address));
                notifyDisconnect(address, "ERROR: client not connect to This device");
                return;
            }

            // The service looked up here is the one whose notify and write characteristics carry
            // the data; the lookup uses the stack's current service list.
            BluetoothGattService discoveryGattService = gatt.getService(BleUtil.lyraServiceUuid());
            if (discoveryGattService == null) {
                // One cache refresh and rediscovery is allowed per client; the same
                // writeRetryCount is spent by a failed descriptor write in onDescriptorWrite, so
                // after either of them a missing service goes to the else branch.
                if (DeviceClient.getWriteRetryCount(bleClientDevice) == 0) {
                    DeviceClient.setWriteRetryCount(bleClientDevice,
                            DeviceClient.getWriteRetryCount(bleClientDevice) + 1);
                    Logger.error(TAG, "Generic ServiceUUID not found");
                    refreshGattDb(gatt);
                    gatt.discoverServices();
                } else {
                    try {
                        // Second miss: every discovered service UUID is logged with the address
                        // before the link is dropped and listeners get the error text.
                        Iterable<BluetoothGattService> items = gatt.getServices();
                        if (items != null) {
                            items.forEach(service -> logServiceUuid(gatt, service));
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "getServices exception:" + e);
                    }

                    disconnect(address);

                    notifyDisconnect(address,
                            "ERROR: Generic ServiceUUID not found0000fd2d-0000-1000-8000-00805f9b34fb");

                }
                return;
            }
            Logger.info(TAG, "Generic Attribute Service found");
            Logger.info(TAG,
                    "the deviceType of the connected device is "
                            + DeviceClient.getDeviceType(bleClientDevice));
            // With loCache false this call only clears the device-type property when it currently
            // names this address, so a value written for this device by connectService is cleared
            // here.
            saveDeviceType(address, DeviceClient.getDeviceType(bleClientDevice), false);
            String deviceTypeValue = SystemProperties2.get(DEVICE_TYPE_KEY);
            Logger.debug(TAG, "onServiceDiscovered" +
                    "persist.bluetooth.idmconnect.devicetype=[" + deviceTypeValue + "]");

            // notifyLog passes these strings to each listener's onConnected method after logging
            // them.
            notifyLog("app use notify-->0000cf07-0000-0000-0000-000000000000");
            notifyLog("app use write-->0000cf08-0000-0000-0000-000000000000");

            BluetoothGattCharacteristic charNotify = discoveryGattService.getCharacteristic(
                    BleUtil.notifyCharUuid());
            BluetoothGattCharacteristic charWrite = discoveryGattService.getCharacteristic(
                    BleUtil.writeCharUuid());
            // Both characteristics are required; if either is missing, listeners get the error
            // text and the link is dropped, and the steps from the device-type check onward run in
            // both cases.
            if (charNotify == null || charWrite == null) {
                notifyDisconnect(address,
                        "ERROR: Characteristic not found app use notify-->0000cf07-0000-0000-0000-000000000000 app use write-->0000cf08-0000-0000-0000-000000000000");
            } else {
                Logger.info(TAG,
                        "---------------onServiceDiscovered success-------------------");
                // The stored service makes isConnectedWithService true once the state is
                // connected, and the stored char UUID is that of the write characteristic.
                DeviceClient.setService(bleClientDevice, discoveryGattService);
                DeviceClient.setCharUuid(bleClientDevice, BleUtil.writeCharUuid());
                // Writes the notify descriptor and, unless permission or setting the descriptor
                // value fails, posts the MTU request that continues the setup.
                enableCharacteristicNotify(gatt, charNotify, status);
            }
            // Type 4 is the one saveDeviceType stores as "+pc". For it the Service Changed
            // indication is enabled first; when that descriptor write starts, findLyraService
            // waits until onDescriptorWrite reports it, otherwise it runs right away.
            if (DeviceClient.getDeviceType(bleClientDevice) == 4
                    && tryEnableServiceChanged(gatt, status)) {
                return;
            }

            findLyraService(gatt, status);
        }

        public static void logServiceUuid(BluetoothGatt gatt, BluetoothGattService service) {
            Logger.info(TAG, "service=" + service.getUuid() + " address=" + gatt.getDevice()
                    .getAddress());
        }

        /**
         * Only values from the notify characteristic are passed on, as raw bytes through
         * dispatchValue; any other characteristic's value is hex-dumped to the log and dropped.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (!uuid.equals(BleUtil.notifyCharUuid())) {
                Logger.info(TAG, "Not Lyra Value=" + HexUtils.hexDump(characteristic.getValue(), 0,
                        characteristic.getValue().length));
                return;
            }
            byte[] value = characteristic.getValue();

            String address = gatt.getDevice().getAddress();

            dispatchValue(address, value);
        }

        /**
         * Completion of any characteristic write, including writes from writeAttribute, the cache
         * flush and the probe write.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            Logger.info(TAG,
                    "Write Gatt Char complete, status=" + status + "uuid=" + BleUtil.maskUuid(
                            characteristic.getUuid().toString()) + " address=" + BleUtil.maskAddress(
                            gatt.getDevice().getAddress()));


            String address = gatt.getDevice().getAddress();

            DeviceClient deviceClient = getClient(address);
            // Any completed write clears the value cached during a service change, since that
            // cache is flushed by a write once the change is handled.
            if (deviceClient != null && DeviceClient.getCachedData(deviceClient) != null) {
                DeviceClient.setCachedData(deviceClient, null);
            }

            // Listeners get the characteristic's current value and the status through
            // onDataWritten before the probe check below.
            for (BleCallback listener : new ArrayList<>(listeners)) {
                listener.onDataWritten(address, characteristic.getValue(), status);
            }
            // While a probe is pending, this completion decides the MTU outcome: GATT_SUCCESS ends
            // it as success, any other status as failure carrying that status.
            if (!test512Pending.containsKey(address)) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.info("test512Data", "数据发送成功，外设可能支持更大MTU");
                // 这里 data 已经被接收
                handleMtuResult(gatt, BluetoothGatt.GATT_SUCCESS, true);
            } else {
                Logger.error("test512Data", "发送失败，状态码: " + status);
                handleMtuResult(gatt, status, false);
            }
        }

        @Override
        @SuppressLint("MissingPermission")
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // Any state callback removes the disconnect timeout posted by disconnect, so the
            // forced close in onDisconnectTimeout happens only when no callback arrives within
            // TIMEOUT_MS.
            disconnectHandler.removeCallbacksAndMessages(address);

            Logger.info(TAG,
                    "Client ConnState, status=" + status + ", newState="
                            + newState + " address=" + BleUtil.maskAddress(address));


            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Logger.info(TAG, "Connection State is " + "Connected");

                // A connected callback for an address with no entry gets a fresh client with
                // device type 0 and loCache false; an existing entry is reused and keeps its retry
                // counters.
                DeviceClient bleClientDevice = getClient(address);
                if (bleClientDevice == null) {
                    bleClientDevice = addClient(address, gatt, 0, false);
                    Logger.warn(TAG, "client not connect to This device " + BleUtil.maskAddress(address));
                } else if (bleClientDevice.getState() == newState) {
                    Logger.warn(TAG, "This device " + BleUtil.maskAddress(address) + " is in the connected device list");
                }
                Logger.info(TAG,
                        "onConnectionStateChange: gatt=" + gatt + " address=" + address);
                // The gatt is stored again because a reconnect through retryConnect produces a new
                // BluetoothGatt object that the client does not hold yet.
                DeviceClient.setGatt(bleClientDevice, gatt);
                DeviceClient.setConnectState(bleClientDevice, newState);

                DeviceClient finalBleClientDevice = bleClientDevice;
                // Discovery runs on the main looper, the same handler that the retry logic in
                // retryDiscoverService posts to.
                timeoutHandler.post(() -> retryDiscoverService(address, finalBleClientDevice, gatt));
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                DeviceClient bleClientDevice = getClient(address);
                Logger.info(TAG,
                        "Connection State is Disconnected retryCount="
                                + (bleClientDevice == null ? null
                                : DeviceClient.getRetryCount(bleClientDevice)));

                // Example: a first disconnect with status 133 and retryCount 0 sets the count to
                // 1, closes this GATT, removes the address callbacks and schedules a reconnect
                // after 1000 ms plus a report after 20000 ms; listeners hear nothing yet. If the
                // retried link drops again with a listed status, retryCount 1 is no longer below
                // RETRY_LIMIT and the code falls through to the final cleanup.
                if ((status == 62 || status == 133 || status == 147 || status == 22
                        || status == 34) && (bleClientDevice != null
                        && DeviceClient.getRetryCount(bleClientDevice) < RETRY_LIMIT)) {
                    DeviceClient.setRetryCount(bleClientDevice,
                            DeviceClient.getRetryCount(bleClientDevice) + 1);
                    gatt.close();
                    timeoutHandler.removeCallbacksAndMessages(address);
                    // The 20000 ms report stays queued until something removes the address
                    // callbacks, such as the MTU result after a successful retry or
                    // notifyConnectState for a final disconnect.
                    timeoutHandler.postDelayed(() -> onDisconnectRetryTimeout(address, status),
                            address, 20000);
                    timeoutHandler.postDelayed(() -> retryConnectFromDisconnect(address), address,
                            1000);
                    return;
                }

                // not retry

                saveDeviceType(address,
                        bleClientDevice == null ? 0
                                : DeviceClient.getDeviceType(bleClientDevice), false);
                // Final disconnect: the client entry is removed and the GATT closed, so a later
                // connectService starts with a fresh client and fresh counters.
                synchronized (lock) {
                    if (clients.containsKey(address)) {
                        clients.remove(address);
                    } else {
                        Logger.error(TAG, "ERROR: gattOperationValid is false");
                    }
                }
                try {
                    gatt.close();
                    Logger.info(TAG, "---gatt closed---by disconnected");
                } catch (Exception e) {
                    Logger.error(TAG, "gatt close exception-by disconnected:" + e);
                }
            } else {
                Logger.error(TAG, "Unknown connection state");
            }
            // Reached for connected, final-disconnect and unknown states but not for the retry
            // path, which returns earlier; a disconnected state of 0 also removes the address
            // callbacks inside notifyConnectState.
            notifyConnectState(address, newState, "normal");
        }

        /**
         * Starts discovery for the connected link. discoverService returns non-zero when the
         * manager is not initialized, permission is missing, the client or its GATT is absent, or
         * the stack refuses discovery; that case gets the same one-time close-and-reconnect as the
         * disconnect path, with a 20000 ms report carrying -6014.
         */
        public final void retryDiscoverService(String address, DeviceClient bleClientDevice,
                BluetoothGatt gatt) {
            // The UUID passed here is stored in the client and later used by findLyraService to
            // look the service up.
            int ret = discoverService(address,
                    "0000fd2d-0000-1000-8000-00805f9b34fb");

            if (ret != 0) {
                Logger.info(TAG,
                        "discoverService fail retry count=" + DeviceClient.getRetryCount(
                                bleClientDevice));
                if (DeviceClient.getRetryCount(bleClientDevice) < RETRY_LIMIT) {
                    DeviceClient.setRetryCount(bleClientDevice,
                            DeviceClient.getRetryCount(bleClientDevice) + 1);
                    gatt.close();
                    timeoutHandler.removeCallbacksAndMessages(address);
                    timeoutHandler.postDelayed(() -> onDiscoverRetryFailed(address), address,
                            20000);
                    timeoutHandler.postDelayed(() -> retryConnectFromDiscover(address), address,
                            1000);
                    return;
                }

                // With the retry spent, the link is only disconnected; listeners learn of it
                // through the disconnect callback or the disconnect timeout.
                disconnect(address);
            }
        }

        /**
         * Delayed reconnect queued by onConnectionStateChange; the discovery path reaches the same
         * retryConnect through retryConnectFromDiscover.
         */
        public final void retryConnectFromDisconnect(String address) {
            retryConnect(address);
        }

        /**
         * Reports the original disconnect status; every listed status lies outside 1 to 3, so
         * notifyConnectState also removes any callbacks still queued for the address.
         */
        public final void onDisconnectRetryTimeout(String address, int status) {
            notifyConnectState(address, status, "CONN_TIME_OUT_RETRY");
        }

        /**
         * Report for a discovery retry that did not finish within 20000 ms, sent with status
         * -6014.
         */
        public final void onDiscoverRetryFailed(String address) {
            notifyConnectState(address, -6014, "CONN_TIME_OUT_RETRY_DISCOVER_SERVICE_FAIL");
        }

        public final void retryConnectFromDiscover(String address) {
            retryConnect(address);
        }

        /**
         * Logging only; interval, latency and timeout are the values the stack reports for the
         * updated connection.
         */
        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout,
                int status) {
            Logger.debug(TAG, "onConnectionUpdated() - "
                    + "Device=" + BleUtil.maskAddress(gatt.getDevice().getAddress())
                    + " interval=" + interval
                    + " latency=" + latency
                    + " timeout=" + timeout
                    + " status=" + status
                    + " address=" + BleUtil.maskAddress(gatt.getDevice().getAddress()));
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            // Handles completion of every descriptor write: the notify CCCD from
            // enableCharacteristicNotify or subscribeCharacteristicChanged, and the Service
            // Changed CCCD from tryEnableServiceChanged.
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            String address = gatt.getDevice().getAddress();
            Logger.info(TAG, "onDescriptorWrite service " + characteristic.getService().getUuid()
                    .toString() + " notify " + BleUtil.maskUuid(characteristic.getUuid().toString()) + " descriptor "
                    + BleUtil.maskUuid(descriptor.getUuid().toString()) + " status= " + status + " address="
                    + BleUtil.maskAddress(address));

            DeviceClient bleClientDevice = getClient(address);

            if (bleClientDevice == null) {
                return;
            }

            // First failed write: cccdPending makes findLyraService resubscribe after the
            // refreshed discovery, and the shared writeRetryCount blocks a second refresh. A later
            // failure is not retried; it continues below and its status reaches
            // BleWrapper.logFull.
            if (status != BluetoothGatt.GATT_SUCCESS
                    && DeviceClient.getWriteRetryCount(bleClientDevice) == 0) {
                Logger.error(TAG, "write Descriptor error, clear and retry once");

                DeviceClient.setCccdPending(bleClientDevice, true);

                DeviceClient.setWriteRetryCount(bleClientDevice,
                        DeviceClient.getWriteRetryCount(bleClientDevice) + 1);
                refreshGattDb(gatt);
                gatt.discoverServices();

                return;
            }

            // Only CCCD writes continue past this point; the check comes after the failure retry,
            // so a failed non-CCCD write also triggers the refresh.
            if (!descriptor.getUuid().equals(BleUtil.cccdUuid())) {
                Logger.error(TAG, "not CCCD uuid");
                return;
            }
            UUID writeCharUuid = characteristic.getUuid();
            // The Service Changed CCCD completing resumes the findLyraService step that
            // onServicesDiscovered put off for device type 4.
            if (writeCharUuid.equals(BleUtil.serviceChangedCharUuid())) {
                findLyraService(gatt, status);
            } else if (characteristic.getService().getUuid().equals(BleUtil.lyraServiceUuid())) {

                // Service changed cannot callback. The data will be sent directly.

                if (DeviceClient.isServiceChanged(bleClientDevice)) {
                    Logger.info(TAG, "onDescriptorWrite in Service changed, not callback");

                    // The flag must be cleared before the flush, otherwise writeAttribute would
                    // cache the data again instead of writing it.
                    DeviceClient.setServiceChanged(bleClientDevice, false);

                    sendCacheDataInServiceChanged(bleClientDevice);

                } else {
                    // Normal or recovered subscription: the pending mark is cleared and the result
                    // is logged.
                    if (DeviceClient.isCccdPending(bleClientDevice)) {
                        DeviceClient.setCccdPending(bleClientDevice, false);

                    }

                    // True when the descriptor holds the enable-notification value, false for any
                    // other value such as the disable value written by
                    // subscribeCharacteristicChanged.
                    boolean indication = Arrays.equals(descriptor.getValue(),
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    BleWrapper.logFull(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), indication, status);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            String address = gatt.getDevice().getAddress();
            Logger.info(TAG,
                    "onMtuChanged Client update ATT MTU = " + mtu + ", status=" + status
                            + " address=" + BleUtil.maskAddress(address));


            // Only an MTU of 256 or more counts; a smaller one leaves the request pending.
            // Example: a reply of 23 changes nothing here, the 2000 ms timeout re-sends the
            // request, and a second small reply leads to the probe write. exchangeMtuSize stores
            // no pending entry, so its answer alone does not reach listeners. Every value is still
            // passed to BleWrapper.logDebugInt.
            if (mtu >= 256) {
                handleMtuResult(gatt, status, true);
            }
            BleWrapper.logDebugInt(address, mtu);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger.info(TAG,
                    "onPhyRead txPhy=" + txPhy + " rxPhy="
                            + rxPhy + " status=" + status + " address=" + gatt.getDevice().getAddress());
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger.info(TAG,
                    "onPhyUpdate txPhy=" + txPhy + " rxPhy="
                            + rxPhy + " status=" + status + " address=" + gatt.getDevice().getAddress());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The RSSI reaches listeners through notifyRssi, which calls each listener's
            // onMtuChanged with the RSSI as second argument.
            notifyRssi(gatt.getDevice().getAddress(), rssi, status);
        }

        /**
         * Matches the signature of BluetoothGattCallback.onServiceChanged, so the stack calls it
         * when the remote database changes on platform versions that have that callback. It sets
         * serviceChanged and rediscovers; while set, writeAttribute caches data, and the flag is
         * cleared when the notify CCCD write completes, which flushes the cache, or when
         * findLyraService cannot find the service.
         */
        public void onServiceChanged(BluetoothGatt gatt) {
            Logger.warn(TAG, "OnServiceChanged. address=" + BleUtil.maskAddress(gatt.getDevice().getAddress()));

            DeviceClient deviceClient = getClient(gatt.getDevice().getAddress());

            // A repeat report while the flag is still set is ignored, so one rediscovery runs per
            // change.
            if (DeviceClient.isServiceChanged(deviceClient)) {
                Logger.warn(TAG, "Re-onServiceChanged report, ignore it");
                return;
            }

            DeviceClient.setServiceChanged(deviceClient, true);

            try {
                // Without the connect permission the flag stays set and no rediscovery starts, so
                // writes keep being cached.
                if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                    Logger.warn(TAG, "permission connect fail");
                    return;
                }
                gatt.discoverServices();
            } catch (Exception e) {
                Logger.warn(TAG, "DiscoverServices fail after service changed.");
            }
        }
    }

    /** Server configuration handed down by BleWrapper.configureServer; null when none was given. */
    public volatile String serverConfig;

    /**
     * The field is volatile, so a value stored here is visible to readers on other threads.
     */
    public void configureServer(String serverConfig) {
        Logger.info(TAG, "configureServer " + serverConfig);
        this.serverConfig = serverConfig;
    }

    /**
     * Clears the device-type property even when returning -2 for an uninitialized manager. Closing
     * all GATTs and resetting the flag makes getClient return null, so later callbacks see no
     * client; listeners stay registered.
     */
    public int release() {
        clearDeviceTypeProp();

        if (!initialized) {
            Logger.warn(TAG, "Gatt client not initiated yet!");
            return -2;
        }

        closeAllGatts();
        initialized = false;
        return 0;
    }

    /**
     * "false" is the marker saveDeviceType treats as no stored device.
     */
    public final void clearDeviceTypeProp() {
        SystemProperties2.set(DEVICE_TYPE_KEY, "false");
    }

    /**
     * Connect to a GATT server.
     *
     * @param address GATT server address.
     * @return Result of operation, 0 if success, non-zero if failed.
     */
    public int connectService(@NonNull String address, BluetoothDevice connectDevice,
            int deviceType, boolean loCache, int timeout) {
        // Refused with -9999 while FindPipeStateManager reports an OTA update, before any
        // permission or adapter check.
        if (FindPipeStateManager.getInstance().isOtaUpdating()) {
            Logger.info(TAG, "connectService but otaState="
                    + FindPipeStateManager.getInstance().getOtaState());
            return -9999;
        }
        Logger.info(TAG,
                "connectService deviceType " + deviceType + " loCache " + loCache + " address="
                        + BleUtil.maskAddress(address) + " timeout=" + timeout);
        Objects.requireNonNull(address);

        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothAdapter bluetoothAdapter = BleUtil.getBluetoothAdapter(context);

        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            Logger.error(TAG, "bluetoothAdapter is null");
            return -6;
        }
        // A device from a scan is used as given; otherwise one is built from the address.
        if (connectDevice == null) {
            Logger.info(TAG, "connectDevice is null to getRemoteDevice " + address);
            connectDevice = bluetoothAdapter.getRemoteDevice(address);
        } else {
            Logger.info(TAG, "connectDevice is from scanned " + address);
        }
        if (connectDevice == null) {
            Logger.error(TAG, "connectDevice is null");
            return -3012;
        }
        // Order: the property is saved, connectGatt starts a direct (autoConnect false) LE
        // connection, and only a non-null GATT is registered; a NullPointerException thrown inside
        // is logged and reported like a null result, -3010.
        BluetoothGatt gattClient = null;
        try {
            saveDeviceType(address, deviceType, loCache);

            String afterValue = SystemProperties2.get(DEVICE_TYPE_KEY);
            Logger.debug(TAG, "ble connect" + " persist.bluetooth.idmconnect.devicetype=[" + afterValue
                    + "]");

            gattClient = connectDevice.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
            Logger.info(TAG, "connectService: gatt=" + gattClient + " address="
                    + address);
        } catch (NullPointerException e) {
            Logger.error(TAG, "connectService failed for " + e);
        }

        if (gattClient == null) {
            Logger.error(TAG, "connect fail, gattClient is null");
            return -3010;
        } else {
            // addClient replaces any earlier entry for the address, so a new connect starts with
            // retryCount and writeRetryCount at 0 and state CONNECTING.
            addClient(address, gattClient, deviceType, loCache);
            // The timeout is in milliseconds and is posted with the address as token. Example:
            // with 10000 it reports -6009 through onConnectTimeout after 10 s unless the MTU
            // result, a final disconnect report or notifyDisconnect removed it first; 0 or less
            // reports as soon as the main looper runs it.
            timeoutHandler.removeCallbacksAndMessages(address);
            // add connect timeout
            timeoutHandler.postDelayed(() -> onConnectTimeout(address), address, timeout);
            return 0;
        }
    }

    /**
     * Writes or clears the device-type property. Only a true loCache with a non-zero type writes;
     * every other call clears the property if it currently names this address and otherwise leaves
     * it.
     */
    public final void saveDeviceType(@NonNull String address, int deviceType, boolean loCache) {
        if (address == null) {
            return;
        }
        if (loCache && deviceType != 0) {
            String aftAddr = address.toLowerCase();
            String deviceTypeValue = "";
            // Example: type 4 stores the lower-cased address followed by "+pc"; types 6 and 7
            // share "+vela", and 8 or any other unlisted type stores "+unknown".
            switch (deviceType) {
                case 1 -> deviceTypeValue = aftAddr + "+phone";
                case 2 -> deviceTypeValue = aftAddr + "+pad";
                case 3 -> deviceTypeValue = aftAddr + "+tv";
                case 4 -> deviceTypeValue = aftAddr + "+pc";
                case 5 -> deviceTypeValue = aftAddr + "+sound";
                case 6 -> deviceTypeValue = aftAddr + "+vela";
                case 7 -> deviceTypeValue = aftAddr + "+vela";
                // Types 9 and 10 are written without the "+" separator. The split below then gives
                // a single part, so such a value is matched whole against the address.
                case 9 -> deviceTypeValue = aftAddr + "router";
                case 10 -> deviceTypeValue = aftAddr + "camera";
                default -> deviceTypeValue = aftAddr + "+unknown";
            }
            SystemProperties2.set(DEVICE_TYPE_KEY, deviceTypeValue);
        } else {
            String deviceTypeValue = SystemProperties2.getOrDefault(DEVICE_TYPE_KEY, "false");
            if (deviceTypeValue != null && !deviceTypeValue.equals("false")) {
                // The pattern "\\+" matches a literal plus, so a value like address+pc splits into
                // two parts and the first is compared with the address ignoring case, which
                // matches the lower-cased stored form.
                String[] pairs = deviceTypeValue.split("\\" + "+");
                if (pairs.length > 1) {
                    String devName = pairs[0];
                    if (devName.equalsIgnoreCase(address)) {
                        SystemProperties2.set(DEVICE_TYPE_KEY, "false");
                    }
                } else if (deviceTypeValue.equalsIgnoreCase(address + "router")
                        || deviceTypeValue.equalsIgnoreCase(address + "camera")) {
                    SystemProperties2.set(DEVICE_TYPE_KEY, "false");
                }
            }
        }
    }

    /**
     * disconnect all soft link
     */
    public void disconnectAll() {
        // Iterates over a copy of the keys because disconnect may remove entries from the map.
        Logger.info(TAG, "disconnectAll");
        HashSet<String> addrs = new HashSet<>(clients.keySet());
        for (String addr : addrs) {
            disconnect(addr);
        }
    }

    /**
     * disconnect the gatt connection with server(s).
     *
     * @param address GATT server address.
     * @return Result of operation, 0 if success, non-zero if failed.
     */
    public int disconnect(@NonNull String address) {
        // Clears the device-type property first, even if the call then fails for missing
        // permission (-4) or an unknown client (-3001).
        Logger.info(TAG, "disconnect address=" + BleUtil.maskAddress(address));
        Objects.requireNonNull(address);
        saveDeviceType(address, 0, false);
        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothGatt gattClient = getValidGatt(address);
        if (gattClient == null) {
            Logger.error(TAG, "client instance is null");
            return -3001;
        }
        // The link is asked to go down; the final cleanup normally happens when
        // onConnectionStateChange reports the disconnect.
        gattClient.disconnect();
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice != null) {
            // A client still in CONNECTING has had no connected callback yet; its GATT is closed
            // and its entry removed right away instead of waiting for a state callback.
            if (bleClientDevice.getState() == BluetoothGatt.STATE_CONNECTING) {
                Logger.info(TAG, "disconnectServer client.close()");
                gattClient.close();

                try {
                    synchronized (lock) {
                        if (clients.containsKey(address)) {
                            clients.remove(address);
                        } else {
                            Logger.error(TAG, "ERROR: gattOperationValid is false!");
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "client gatt close exception-by disconnectServer:" + e);
                }
            }
        } else {
            Logger.error(TAG, "bleClientDevice is null");
        }

        // add disconnect timeout
        disconnectHandler.removeCallbacksAndMessages(address);
        // Example: if no state callback arrives within 2000 ms, onDisconnectTimeout removes the
        // entry, closes the captured GATT and calls onDisconnected on each listener; any state
        // callback for the address removes this timeout first.
        disconnectHandler.postDelayed(() -> onDisconnectTimeout(address, bleClientDevice,
                gattClient), address, TIMEOUT_MS);
        return 0;
    }

    /**
     * Discovery service.
     *
     * @param address     GATT server address.
     * @param serviceUuid Device service UUID.
     * @return Result of operation, 0 if success, non-zero if failed.
     */
    public int discoverService(@NonNull String address, @NonNull String serviceUuid) {
        // Returns 0 once the stack accepts discovery; the result itself arrives in
        // onServicesDiscovered. Codes: -2 uninitialized, -4 no permission, -3001 no client or
        // GATT, -3004 stack refused.
        Logger.warn(TAG, "DiscoverService address=" + BleUtil.maskAddress(address));
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);

        if (!initialized) {
            Logger.error(TAG, "Gatt client not initiated yet!");
            return -2;
        }

        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }

        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice == null) {
            Logger.error(TAG, "this device is not in deviceList");
            return -3001;
        }
        BluetoothGatt gattClient = DeviceClient.getGatt(bleClientDevice);
        if (gattClient == null) {
            Logger.error(TAG, "discoverService: gattClient is null");
            return -3001;
        }
        // The UUID is stored before discovery starts so findLyraService can find it when the
        // result arrives; an invalid string makes UUID.fromString throw IllegalArgumentException.
        DeviceClient.setServiceUuid(bleClientDevice, UUID.fromString(serviceUuid));
        if (gattClient.discoverServices()) {
            return 0;
        } else {
            Logger.error(TAG, "discoverServices fail");
            return -3004;
        }
    }

    /**
     * Exchange ATT MTU size.
     *
     * @param address GATT server address.
     * @param mtuSize MTU size to be exchanged. The max is 517.
     * @return Result of operation, 0 if success, non-zero if failed.
     */
    public int exchangeMtuSize(@NonNull String address, int mtuSize) {
        // Accepts sizes 1 to 517; the request is not tracked in mtuRequests, so its answer reaches
        // handleMtuResult's work only while a request from sendMtuRequest is pending.
        Logger.info(TAG, "exchangeMtuSize address=" + BleUtil.maskAddress(address));


        Objects.requireNonNull(address);

        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothGatt gattClient = getValidGatt(address);
        if (gattClient == null) {
            Logger.error(TAG, "exchangeMtuSize:gattClient is null");
            return -3001;
        }
        if (mtuSize <= 0 || mtuSize > MTU_MAX) {
            Logger.error(TAG, "exchangeMtuSize:mtuSize is out of range");
            return -3002;
        }
        if (gattClient.requestMtu(mtuSize)) {
            return 0;
        } else {
            return -3003;
        }
    }

    /**
     * Returns null before init or after release, and for a null address; every callback that uses
     * it then treats the device as unknown.
     */
    public DeviceClient getClient(@NonNull String address) {
        if (!initialized) {
            Logger.error(TAG, "GattClient is not initiated!");
            return null;
        }
        DeviceClient bleClientDevice = null;
        synchronized (lock) {
            if (address != null) {
                bleClientDevice = clients.get(address);
            }
        }
        return bleClientDevice;
    }

    /**
     * Null when uninitialized or unknown; a known client can still hold a null GATT.
     */
    public final BluetoothGatt getValidGatt(@NonNull String address) {
        Logger.info(TAG, "getValidGattClient");

        if (!initialized) {
            Logger.warn(TAG, "Gatt client not initiated yet!");
            return null;
        }

        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice == null) {
            Logger.error(TAG, "connectDevice is null");

            return null;
        }
        return DeviceClient.getGatt(bleClientDevice);
    }

    /**
     * Initialization, MUST called before any operations on GATT server/client.
     *
     * @return Result of operation, 0 if success, -3 if already initiated.
     */
    public int init() {
        // Returns -3 on a second call. Otherwise resets the device-type property and empties the
        // clients map, then sets the flag that getClient checks.
        if (initialized) {
            Logger.warn(TAG, "Advertiser already initiated!");
            return -3;
        }
        Logger.info(TAG, "init enter, mIsInitiated=" + initialized);
        clearDeviceTypeProp();
        clients.clear();

        initialized = true;
        return 0;
    }

    public boolean isConnectedWithService(@NonNull String address) {
        Objects.requireNonNull(address);
        // Returns false when the manager is not initialized, like the other checks here.
        if (!initialized) {
            Logger.error(TAG, "Gatt client not initiated yet!");
            return false;
        }
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice == null) {
            Logger.error(TAG, "connectDevice is null");
            return false;
        }
        // True only when the state is CONNECTED and a service is stored; the service is set by
        // onServicesDiscovered once both characteristics exist, or by findLyraService.
        BluetoothGattService discoveryGattService = DeviceClient.getService(bleClientDevice);
        if (DeviceClient.getConnectState(bleClientDevice) == BluetoothGatt.STATE_CONNECTED
                && discoveryGattService != null) {
            return true;
        } else {
            if (DeviceClient.getConnectState(bleClientDevice) != BluetoothGatt.STATE_CONNECTED) {
                Logger.error(TAG,
                        "isConnectedWithService, mGattClientConnectState=" + DeviceClient.getConnectState(
                                bleClientDevice));
            } else if (discoveryGattService == null) {
                Logger.error(TAG, "isConnectedWithService, service is null");
            }
            return false;
        }
    }

    /**
     * Enable or disable notifications of a characteristic.
     *
     * @param address      GATT server address.
     * @param serviceUuId  service UUID of the characteristic.
     * @param notifyCharId notify characteristic ID.
     * @param signal       true to enable notification, false to disable it.
     * @return Result of operation, 0 if success, non-zero if failed.
     */
    public int subscribeCharacteristicChanged(@NonNull String address,
            @NonNull String serviceUuId, @NonNull String notifyCharId, boolean signal) {
        // Codes: -2 uninitialized, -4 no permission, -3001 no client, -3000 null GATT, -3013 not
        // connected with a service, -3008 service missing, -3005 characteristic missing, -3007
        // local enable failed, -3011 no CCCD, -3006 descriptor write refused.
        Logger.info("subscribeCharacteristicChanged notifyUuid=" + notifyCharId + " enable=" + signal
                + " address=" + BleUtil.maskAddress(address));

        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuId);
        Objects.requireNonNull(notifyCharId);
        if (!initialized) {
            Logger.error(TAG, "Gatt client not initiated yet!");
            return -2;
        }
        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            Logger.error(TAG, "subscribeCharacteristicChanged ERROR_CODE_PERMISSION_DENIED");
            return -4;
        }
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice == null) {
            Logger.error(TAG, "the device is not in deviceList");
            return -3001;
        }
        BluetoothGatt gattClient = DeviceClient.getGatt(bleClientDevice);
        if (gattClient == null) {
            Logger.error(TAG, "setNotification: gattClient is null");
            return -3000;
        }

        // Requires a stored service, so this works only after onServicesDiscovered or
        // findLyraService stored one.
        if (!isConnectedWithService(address)) {
            Logger.info(TAG, "setNotification:not Connect");
            return -3013;
        }


        // Asks for the LE 2M PHY on every subscribe or unsubscribe, whereas a successful MTU
        // result asks for the Coded PHY.
        gattClient.setPreferredPhy(
                BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED);

        BluetoothGattService discoveryGattService = gattClient.getService(
                UUID.fromString(serviceUuId));
        if (discoveryGattService == null) {
            Logger.error(TAG, "writeAttribute:discoveryGattService is null");
            return -3008;
        }
        BluetoothGattCharacteristic gattNotifyChar = discoveryGattService.getCharacteristic(
                UUID.fromString(notifyCharId));
        if (gattNotifyChar == null) {
            Logger.error(TAG, "ERROR: gatt notify char was not found");
            return -3005;
        }
        // Notification delivery is first switched locally with setCharacteristicNotification, and
        // only then is the CCCD written so the remote starts or stops sending; the write's outcome
        // arrives in onDescriptorWrite.
        if (gattClient.setCharacteristicNotification(gattNotifyChar, signal)) {
            BluetoothGattDescriptor descriptor = gattNotifyChar
                    .getDescriptor(BleUtil.cccdUuid());

            if (descriptor != null) {
                if (signal) {
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean returnValue = writeDescriptor(gattClient, descriptor);
                if (returnValue) {
                    return 0;
                } else {
                    Logger.error(TAG, "ERROR: writeGattDescriptor failed");
                    return -3006;
                }
            } else {
                Logger.error(TAG, "ERROR: BluetoothGattDescriptor null");
                return -3011;
            }
        } else {
            Logger.error(TAG, "ERROR: setCharNotification failed");
            return -3007;
        }
    }


    /**
     * Synchronized on the manager, so concurrent callers issue their descriptor writes one at a
     * time; it covers only the call, not the remote's answer. enableCharacteristicNotify writes
     * its descriptor directly, outside this lock.
     */
    @SuppressLint("MissingPermission")
    public final synchronized boolean writeDescriptor(@NonNull BluetoothGatt mGattClient,
            @NonNull BluetoothGattDescriptor descriptor) {
        Objects.requireNonNull(mGattClient);
        Objects.requireNonNull(descriptor);
        return mGattClient.writeDescriptor(descriptor);
    }

    /**
     * New sessions start in CONNECTING with zero counters, no cache and no service; put replaces
     * any earlier session for the address.
     */
    public final DeviceClient addClient(String address, BluetoothGatt gatt, int deviceType,
            boolean loCache) {
        DeviceClient bleClientDevice = new DeviceClient();
        DeviceClient.setGatt(bleClientDevice, gatt);
        DeviceClient.setConnectState(bleClientDevice, BluetoothGatt.STATE_CONNECTING);
        DeviceClient.setDeviceType(bleClientDevice, deviceType);
        DeviceClient.setLoCache(bleClientDevice, loCache);
        synchronized (lock) {
            clients.put(address, bleClientDevice);
        }
        return bleClientDevice;
    }

    /**
     * Per-address session state. The static accessors take the instance and read or write its
     * fields directly without locking; only connectState is volatile.
     */
    public static class DeviceClient {


        /**
         * Discovered remote GATT service.
         */
        public BluetoothGattService service;
        /**
         * Replaced on each connected callback, since a reconnect creates a new BluetoothGatt.
         */
        public BluetoothGatt gatt;
        /**
         * addClient sets CONNECTING right away and the connected callback sets CONNECTED;
         * disconnect uses CONNECTING to decide on an immediate close.
         */
        public volatile int connectState = BluetoothGatt.STATE_DISCONNECTED;
        /**
         * Set by discoverService and used by findLyraService to look the service up.
         */
        public UUID serviceUuid;
        /**
         * The write characteristic, stored once discovery finds both characteristics.
         */
        public UUID charUuid;
        /**
         * Set by onServiceChanged, cleared when the notify CCCD write completes or findLyraService
         * cannot find the service; while true, writeAttribute caches instead of writing.
         */
        public boolean serviceChanged = false;

        // 重试连接, 在握手失败的情况  errorCode:62 133 147 等错误码
        public int retryCount = 0;
        /**
         * Shared by the missing-service retry in onServicesDiscovered and the failed-descriptor
         * retry in onDescriptorWrite, allowing one cache refresh per session.
         */
        public int writeRetryCount = 0;

        /**
         * Set when a failed descriptor write triggers rediscovery; makes findLyraService
         * resubscribe and is cleared when a notify CCCD write completes.
         */
        public boolean cccdPending = false;

        /**
         * Holds only the latest value from writeAttribute during a service change: two writes in
         * that window keep just the second. Flushed by sendCacheDataInServiceChanged and cleared
         * when any write completes.
         */
        public byte[] cachedData = null;

        /**
         * Codes as mapped in saveDeviceType; 4 also enables the Service Changed indication after
         * discovery.
         */
        public int deviceType = 0;
        public boolean loCache = false;


        public static byte[] getCachedData(DeviceClient deviceClient) {
            return deviceClient.cachedData;
        }

        public static int getWriteRetryCount(DeviceClient deviceClient) {
            return deviceClient.writeRetryCount;
        }

        public static int getDeviceType(DeviceClient deviceClient) {
            return deviceClient.deviceType;
        }

        public static boolean isServiceChanged(DeviceClient deviceClient) {
            return deviceClient.serviceChanged;
        }

        public static boolean isCccdPending(DeviceClient deviceClient) {
            return deviceClient.cccdPending;
        }

        public static UUID getServiceUuid(DeviceClient deviceClient) {
            return deviceClient.serviceUuid;
        }

        public static BluetoothGatt getGatt(DeviceClient deviceClient) {
            return deviceClient.gatt;
        }

        /**
         * Same value as getConnectState, as an instance method.
         */
        public int getState() {
            return connectState;
        }

        public static int getConnectState(DeviceClient deviceClient) {
            return deviceClient.connectState;
        }

        public static BluetoothGattService getService(DeviceClient deviceClient) {
            return deviceClient.service;
        }

        public static UUID getCharUuid(DeviceClient deviceClient) {
            return deviceClient.charUuid;
        }

        public static int getRetryCount(DeviceClient deviceClient) {
            return deviceClient.retryCount;
        }

        public static void setCachedData(DeviceClient deviceClient, byte[] cachedData) {
            deviceClient.cachedData = cachedData;
        }

        public static void setWriteRetryCount(DeviceClient deviceClient, int writeRetryCount) {
            deviceClient.writeRetryCount = writeRetryCount;
        }

        public static void setDeviceType(DeviceClient deviceClient, int deviceType) {
            deviceClient.deviceType = deviceType;
        }

        public static void setServiceChanged(DeviceClient deviceClient, boolean serviceChanged) {
            deviceClient.serviceChanged = serviceChanged;
        }

        public static void setCccdPending(DeviceClient deviceClient, boolean cccdPending) {
            deviceClient.cccdPending = cccdPending;
        }

        public static void setServiceUuid(DeviceClient deviceClient, UUID serviceUuid) {
            deviceClient.serviceUuid = serviceUuid;
        }

        public static void setGatt(DeviceClient deviceClient, BluetoothGatt gatt) {
            deviceClient.gatt = gatt;
        }

        public static void setConnectState(DeviceClient deviceClient, int connectState) {
            deviceClient.connectState = connectState;
        }

        public static void setService(DeviceClient deviceClient, BluetoothGattService service) {
            deviceClient.service = service;
        }

        public static void setCharUuid(DeviceClient deviceClient, UUID charUuid) {
            deviceClient.charUuid = charUuid;
        }

        public static void setRetryCount(DeviceClient deviceClient, int retryCount) {
            deviceClient.retryCount = retryCount;
        }

        public static void setLoCache(DeviceClient deviceClient, boolean loCache) {
            deviceClient.loCache = loCache;
        }
    }

    /**
     * Only reports -6009; the link is not torn down here. Because -6009 is outside 1 to 3,
     * notifyConnectState also removes the other callbacks queued for the address.
     */
    public final void onConnectTimeout(String address) {
        notifyConnectState(address, -6009, "CONN_TIME_OUT");
    }

    /**
     * Forced cleanup when no state callback followed disconnect within TIMEOUT_MS. For a client
     * that disconnect already removed while connecting, the else branch just logs, and the
     * captured GATT is closed in any case.
     */
    public final void onDisconnectTimeout(String address, DeviceClient bleClientDevice,
            BluetoothGatt gattClient) {
        saveDeviceType(address,
                bleClientDevice == null ? 0
                        : DeviceClient.getDeviceType(bleClientDevice), false);

        synchronized (lock) {
            if (clients.containsKey(address)) {
                clients.remove(address);
            } else {
                Logger.error(TAG, "ERROR: gattOperationValid is false");
            }
        }

        // force close
        try {
            gattClient.close();
            Logger.info(TAG, "---disconnect timeout and close---");
        } catch (Exception e) {
            Logger.error(TAG, "gatt close exception-by disconnect timeout:" + e);
        }
        ArrayList<BleCallback> listenerArr = new ArrayList<>(listeners);
        for (BleCallback listener : listenerArr) {
            // Listeners hear of this through onDisconnected, not through onConnectionChanged.
            listener.onDisconnected(address);
        }
    }


    /**
     * Calls BluetoothGatt's hidden refresh method by reflection, which clears the stack's cached
     * services so the next discoverServices reads them from the device. Failures are only printed;
     * callers still start discovery.
     */
    public final void refreshGattDb(BluetoothGatt gatt) {
        Logger.info(TAG, "refreshGattDB address=" + BleUtil.maskAddress(gatt.getDevice().getAddress()));

        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            Boolean result = (Boolean) refresh.invoke(gatt);
            Logger.debug(TAG, "refreshGattDB ret is " + (result == null ? "false" : result));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts sendMtuRequest to the main looper with no delay, so it runs after the current callback
     * returns; the status is carried along into the timeout message.
     */
    public final void scheduleServicesDiscovered(BluetoothGatt gatt, int status) {
        servicesHandler.postDelayed(() -> sendMtuRequest(gatt, status), 0);
    }

    /**
     * Delivers received notification bytes to each listener's onDataReceived.
     */
    public final void dispatchValue(String address, byte[] value) {
        for (BleCallback listener : new ArrayList<>(listeners)) {
            listener.onDataReceived(address, value);
        }
    }

    /**
     * Logs the text and passes it to each listener's onConnected.
     */
    public final void notifyLog(String content) {
        Logger.info(TAG, "onLogger->" + content);
        for (BleCallback listener : new ArrayList<>(listeners)) {
            listener.onConnected(content);
        }
    }

    /**
     * Second half of discovery, looking the service up by the UUID stored by discoverService; a
     * non-success status returns without action. In recovery (service changed or a pending CCCD
     * retry) a missing service disconnects and clears both flags, and a found one is stored and
     * resubscribed; otherwise the outcome goes to BleWrapper.logBoolean.
     */
    public final void findLyraService(BluetoothGatt gatt, int status) {
        Logger.info(TAG, "findLyraServiceAndCallback status=" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        String address = gatt.getDevice().getAddress();
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice != null) {
            BluetoothGattService discoveryGattService = gatt.getService(
                    DeviceClient.getServiceUuid(bleClientDevice));


            Logger.info(TAG,
                    "isServiceChanged = " + DeviceClient.isServiceChanged(bleClientDevice));

            if (DeviceClient.isServiceChanged(bleClientDevice)
                    || DeviceClient.isCccdPending(bleClientDevice)) {
                if (discoveryGattService == null) {
                    disconnect(address);
                    DeviceClient.setServiceChanged(bleClientDevice, false);
                    DeviceClient.setCccdPending(bleClientDevice, false);
                    return;
                }
                DeviceClient.setService(bleClientDevice, discoveryGattService);
                // The stored char UUID is the write characteristic that sends use, so the
                // subscription goes to the notify characteristic itself.
                subscribeCharacteristicChanged(address,
                        DeviceClient.getServiceUuid(bleClientDevice).toString(),
                        BleUtil.notifyCharUuid().toString(), true);
            } else {
                if (discoveryGattService != null) {

                    DeviceClient.setService(bleClientDevice, discoveryGattService);
                    BleWrapper.logBoolean(address, true);
                } else {
                    Logger.error(TAG, "onServiceDiscovered: find service fail");

                    BleWrapper.logBoolean(address, false);
                }
            }
        } else {
            Logger.error(TAG, "this device is not in deviceList");

        }
    }

    /**
     * Writes a value to a characteristic; completion arrives in onCharacteristicWrite. During a
     * service change nothing is sent: the value replaces the cache and 0 is returned. Codes: -3001
     * no client or GATT, -3008 service missing, -3009 characteristic missing, -3006 write refused.
     */
    @SuppressLint("MissingPermission")
    public int writeAttribute(@NonNull String address,
            @NonNull String serviceUuId, @NonNull String charUuId, byte[] value) {
        Logger.info("writeAttribute address=" + BleUtil.maskAddress(address));

        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuId);
        Objects.requireNonNull(charUuId);
        UUID mServiceUuid = UUID.fromString(serviceUuId);
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice == null) {
            Logger.error(TAG, "connected device is null");
            return -3001;
        }
        BluetoothGatt mGattClient = DeviceClient.getGatt(bleClientDevice);
        if (mGattClient == null) {
            Logger.error(TAG, "writeAttribute: get gattClient fail in deviceList");
            return -3001;
        }

        if (DeviceClient.isServiceChanged(bleClientDevice)) {
            // cache data in service changed
            Logger.debug(TAG, "cache data in Service changed");
            DeviceClient.setCachedData(bleClientDevice, value);
            return 0;
        }

        // The service and characteristic are looked up on the live GATT rather than the stored
        // service, so a rediscovered database is used.
        BluetoothGattService discoveryGattService = mGattClient.getService(mServiceUuid);
        if (discoveryGattService == null) {
            Logger.error(TAG, "writeAttribute:discoveryGattService is null");
            return -3008;
        }
        BluetoothGattCharacteristic gattPrimaryChar = discoveryGattService.getCharacteristic(
                UUID.fromString(charUuId));
        if (gattPrimaryChar == null) {
            Logger.error(TAG, "writeAttribute:gattPrimaryChar is null");
            return -3009;
        }
        gattPrimaryChar.setValue(value);
        if (mGattClient.writeCharacteristic(gattPrimaryChar)) {
            return 0;
        } else {
            Logger.error(TAG, "writeAttribute:writeCharacteristic fail");
            return -3006;
        }
    }

    /**
     * Opens a new LE GATT connection to the address without touching the clients map; the
     * connected callback later stores the new GATT in the existing entry, or in a new one if the
     * entry is gone. During an OTA update it does nothing. A null GATT or an exception is only
     * logged, leaving the 20000 ms report queued by the caller as the only signal.
     */
    public final void retryConnect(String address) {

        if (FindPipeStateManager.getInstance().isOtaUpdating()) {
            Logger.info(TAG, "retryConnectInner but otaState="
                    + FindPipeStateManager.getInstance().getOtaState());

            return;
        }

        try {
            Logger.info(TAG, "--retryConnectInner--");
            BluetoothAdapter bluetoothAdapter = BleUtil.getBluetoothAdapter(context);
            if (bluetoothAdapter == null) {
                Logger.error(TAG, "retryConnectInner bluetoothAdapter is null");
                return;
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Logger.error(TAG, "retryConnectInner connectDevice is null");
                return;
            }
            BluetoothGatt gatt = device.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
            if (gatt != null) {
                return;
            }

        } catch (Exception e) {
            Logger.error(TAG, "retryConnectInner exception:" + e);
        }

        Logger.warn(TAG, "retryConnectInner this device fail.");
    }

    /**
     * Returns true only when the Service Changed CCCD write was accepted; onDescriptorWrite for
     * that characteristic then runs findLyraService. Any missing step, from a non-success status
     * to a refused write, returns false and onServicesDiscovered runs findLyraService at once.
     */
    public final boolean tryEnableServiceChanged(BluetoothGatt gatt, int status) {
        Logger.info(TAG, "tryEnableServiceChangedIndicate status=" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return false;
        }
        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            // Permission denied
            Logger.error(TAG, "miss permission BLUETOOTH_CONNECT");
            return false;
        } else {
            // Permission granted
            Logger.info(TAG, "check permission BLUETOOTH_CONNECT success");
        }
        BluetoothGattService discoveryGattService = gatt.getService(BleUtil.genericAttributeServiceUuid());
        if (discoveryGattService == null) {
            Logger.error(TAG, "Generic Attribute Service not found");
            return false;
        } else {
            Logger.info(TAG, "Generic Attribute Service found");
        }

        BluetoothGattCharacteristic characteristic = discoveryGattService.getCharacteristic(
                BleUtil.serviceChangedCharUuid());
        if (characteristic == null) {
            Logger.error(TAG, "Service Changed Characteristic not found");
            return false;
        } else {
            Logger.info(TAG, "Service Changed Characteristic found");
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUtil.cccdUuid());
        if (descriptor == null) {
            Logger.info(TAG, "Service Changed Descriptor not found");
            return false;
        } else {
            Logger.info(TAG, "Service Changed Descriptor found");
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        boolean writeResult = writeDescriptor(gatt, descriptor);
        if (!writeResult) {
            Logger.error(TAG, "ERROR: serviceChanged writeGattDescriptor failed");
            return false;
        } else {
            Logger.info(TAG, "serviceChanged writeGattDescriptor success");
        }
        return true;
    }

    /**
     * Status is either a connection state or an error code. Only CONNECTING, CONNECTED and
     * DISCONNECTING keep the callbacks queued for the address; anything else, including
     * DISCONNECTED (0) and negative codes, removes them. Example: a CONNECTED report keeps the
     * connect timeout alive until the MTU result.
     */
    public final void notifyConnectState(String address, int status, String message) {
        Logger.info(TAG,
                "listenClientConnectStateChange status=" + status + " address=" + address
                        + " reason=" + message);

        if (status != BluetoothGatt.STATE_CONNECTED
                && status != BluetoothGatt.STATE_CONNECTING
                && status != BluetoothGatt.STATE_DISCONNECTING) {
            timeoutHandler.removeCallbacksAndMessages(address);
        }

        ArrayList<BleCallback> listenerArr = new ArrayList<>(listeners);
        for (BleCallback listener : listenerArr) {
            listener.onConnectionChanged(address, status, message);
        }
    }

    /**
     * The RSSI goes out through each listener's onMtuChanged, with the RSSI as the second
     * argument.
     */
    public final void notifyRssi(String address, int rssi, int status) {
        ArrayList<BleCallback> listenerArr = new ArrayList<>(listeners);
        for (BleCallback listener : listenerArr) {
            listener.onMtuChanged(address, rssi, status);
        }
    }

    /**
     * The sequence number is stored before requestMtu and used as Message.what, so handleMtuResult
     * can remove exactly this timeout; arg1 carries the status on to a possible probe. If the
     * stack refuses, the entry is removed and the link is dropped via notifyDisconnect.
     */
    public final void sendMtuRequest(BluetoothGatt gatt, int status) {
        String address = gatt.getDevice().getAddress();

        int seqNo = DeviceUtils.nextSequenceNo();
        mtuRequests.put(address, seqNo);
        // Always asks for MTU_MAX, 517 bytes.
        if (gatt.requestMtu(MTU_MAX)) {
            Logger.info(TAG, "--requestMtu success--" + address);

            Message mes = Message.obtain();
            mes.what = seqNo;
            mes.obj = gatt;
            mes.arg1 = status;
            servicesHandler.sendMessageDelayed(mes, TIMEOUT_MS);

            Logger.info(TAG,
                    "ServicesDiscovered sendMessageDelayed=" + seqNo + " address=" + BleUtil.maskAddress(address));
        } else {
            mtuRequests.remove(address);
            Logger.info(TAG, "--requestMtu fail--");
            notifyDisconnect(address, "--requestMtu fail--" + status);
        }
    }

    /**
     * Probe used after two MTU timeouts: 500 random bytes are written to the write characteristic
     * of the stored service, and the write's completion, its failure or a TIMEOUT_MS timeout
     * decides the MTU result. A missing client or characteristic fails at once with the status
     * from arg1.
     */
    public final void sendTest512Data(Message msg, BluetoothGatt gatt) {
        Logger.info("--------test512Data--------");

        DeviceClient bleClientDevice = getClient(gatt.getDevice().getAddress());
        if (bleClientDevice == null) {
            Logger.error(TAG, "test512Data bleClientDevice == null");
            handleMtuResult(gatt, msg.arg1, false);
            return;
        }
        // The service comes from DeviceClient, where onServicesDiscovered stored it after finding
        // both characteristics.
        BluetoothGattService discoveryGattService = DeviceClient.getService(bleClientDevice);
        BluetoothGattCharacteristic gattPrimaryChar = discoveryGattService.getCharacteristic(
                BleUtil.writeCharUuid());
        if (gattPrimaryChar == null) {
            Logger.error(TAG, "test512Data writeAttribute:gattPrimaryChar is null");
            handleMtuResult(gatt, msg.arg1, false);
            return;
        }
        int size = 500;
        byte[] data = new byte[size];
        // 生成随机字节数据
        new Random().nextBytes(data);
        gattPrimaryChar.setValue(data);
        // The pending entry and its timeout are added before the write starts. The completion is
        // handled on another thread, so onCharacteristicWrite always finds this entry.
        int seqNo = DeviceUtils.nextSequenceNo();
        test512Pending.put(gatt.getDevice().getAddress(), seqNo);

        Message mes = Message.obtain();
        mes.what = seqNo;
        mes.obj = gatt;
        mes.arg1 = msg.arg1;
        mtuTestHandler.sendMessageDelayed(mes, TIMEOUT_MS);
        boolean result = DeviceClient.getGatt(bleClientDevice).writeCharacteristic(
                gattPrimaryChar);
        // A refused write is a failure right away; handleMtuResult then also removes the timeout
        // just queued.
        if (!result) {
            Logger.error(TAG, "test512Data writeAttribute:writeCharacteristic fail" + size);
            handleMtuResult(gatt, msg.arg1, false);
            return;
        }
    }


    /**
     * Enables notifications on the notify characteristic and then posts the MTU request. With a
     * CCCD present it checks permission, enables local delivery, sets and writes the enable value;
     * a failed write is only logged and setup continues. Without a CCCD only local delivery is
     * enabled.
     */
    public final void enableCharacteristicNotify(BluetoothGatt gatt,
            BluetoothGattCharacteristic gattNotifyChar, int status) {
        Logger.info(TAG, "CharacteristicUUID:" + gattNotifyChar.getUuid().toString());
        // check if notifyChar has notify attribute.
        int charaRead = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int property = gattNotifyChar.getProperties();
        if ((property | charaRead) > 0) {
            List<BluetoothGattDescriptor> list = gattNotifyChar.getDescriptors();
            for (BluetoothGattDescriptor descriptor : list) {
                Logger.info(TAG, "DescriptorUUID:" + descriptor.getUuid().toString());
            }
            BluetoothGattDescriptor descriptor = gattNotifyChar
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
            if (descriptor != null) {
                int permissionStatus = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.BLUETOOTH_CONNECT);
                // Missing permission ends the link through notifyDisconnect without the MTU step.
                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    // Permission has been denied
                    notifyDisconnect(gatt.getDevice().getAddress(),
                            "ERROR: permission connect fail");
                    return;
                }
                gatt.setCharacteristicNotification(gattNotifyChar, true);


                if (!descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    Logger.info(TAG, "ERROR: set BluetoothGattDescriptor value failed");
                    notifyDisconnect(gatt.getDevice().getAddress(),
                            "ERROR: set BluetoothGattDescriptor value failed");
                    return;
                } else {
                    Logger.info(TAG, "-----set BluetoothGattDescriptor value success-----");
                }
                boolean success = gatt.writeDescriptor(descriptor);
                if (!success) {
                    Logger.info(TAG, "-----ERROR: writeDescriptor failed-----");
                } else {
                    Logger.info(TAG, "-----writeDescriptor success-----");
                }
                scheduleServicesDiscovered(gatt, status);

            } else {
                gatt.setCharacteristicNotification(gattNotifyChar, true);
                Logger.info(TAG,
                        "-----setCharacteristicNotification success no found descriptor cccb-----");
                scheduleServicesDiscovered(gatt, status);
            }
        }
    }

    /**
     * Starts an RSSI read; the value comes back through onReadRemoteRssi and notifyRssi. Unknown
     * addresses are ignored.
     */
    public void readRemoteRssi2(String address) {
        DeviceClient bleClientDevice = getClient(address);
        if (bleClientDevice != null) {
            DeviceClient.getGatt(bleClientDevice).readRemoteRssi();
        }
    }

    /**
     * Sends the value cached during a service change to the write characteristic of the main
     * service through writeAttribute; the cache is cleared when the write completes in
     * onCharacteristicWrite. A null or empty cache sends nothing, and a non-zero return is passed
     * to BleWrapper.logTagged.
     */
    public final void sendCacheDataInServiceChanged(DeviceClient bleClientDevice) {
        BluetoothGatt gatt = DeviceClient.getGatt(bleClientDevice);
        String address = gatt.getDevice().getAddress();
        if (DeviceClient.getCachedData(bleClientDevice) != null
                && DeviceClient.getCachedData(bleClientDevice).length != 0) {
            Logger.info(TAG, "sendCacheDataInServiceChanged send cache data len "
                    + DeviceClient.getCachedData(bleClientDevice).length);
            int returnValue = writeAttribute(address,
                    BleUtil.lyraServiceUuid().toString(),
                    BleUtil.writeCharUuid().toString(),
                    DeviceClient.getCachedData(bleClientDevice));
            if (returnValue != 0) {
                BleWrapper.logTagged(address, BleUtil.writeCharUuid().toString(), returnValue);
            }
        }
    }

}
