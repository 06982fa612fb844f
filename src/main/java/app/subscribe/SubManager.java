/*
 * Serves a binder interface through which clients subscribe to tags on paired devices, send data
 * to them and unsubscribe, each device being carried by one ANCS GATT client. Each binder call
 * checks its arguments on the caller's thread and queues the work on a single-thread executor, and
 * results produced here are posted to the main thread. ACL link events from AclStateHandler start
 * GATT connections for devices that are bonded, trusted and subscribed. The ANCS callbacks call
 * stopLyraAdv once every such device is connected and startLyraAdv otherwise. gattClients is the
 * shared per-device client table: subscribeNow creates entries, and unsubscribeNow removes them
 * when a device's last tag goes.
 */
package app.subscribe;

import android.content.Context;

import app.dist.DistLogger;
import app.dist.ThreadUtil;

import app.permission2.PermissionChangeListener;

import bluetooth.AclListenerAdapter;
import bluetooth.AclStateHandler;

import ancs.AncsCallbacks;
import ancs.AncsGattClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pairing.device.PairDeviceManager;
import pairing.device.PairedDevice;

import pairservice.aidl.IDataReceiver;
import pairservice.aidl.ISendResult;
import pairservice.aidl.ISubManager;
import pairservice.aidl.ISubscribeResult;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SubManager extends ISubManager.Stub {

    private static final String TAG = "SubManager";

    private final ExecutorService executor;
    private final AclStateHandler connectionManager;
    private final PairDeviceManager deviceStore;
    @NonNull
    private final Context context;
    /**
     * Reacts to link events from AclStateHandler; it is registered in the constructor.
     */
    private final AclListenerAdapter aclListener = new AclListenerAdapter() {

        // Connects ANCS for a paired device that needs it and whose client is not connected yet. A
        // device with no client is left alone, since clients are created only in subscribeNow. It
        // then calls onAncsConnected in every case to recheck whether advertising can stop.
        @Override
        public void onAclConnected(@NonNull String deviceId) {
            DistLogger.debug(TAG, "onAclConnected " + deviceId);
            Objects.requireNonNull(deviceId, "deviceId is null");
            PairedDevice pairedDevice = deviceStore.getDevice(deviceId);
            if (pairedDevice != null && needsAncsConnect(pairedDevice)) {
                DistLogger.info(TAG, "Device " + deviceId + " need connect ANCS");
                AncsGattClient gattClient = getGattClient(deviceId);
                if (gattClient != null && !gattClient.isAncsConnected()) {
                    gattClient.connect();
                }
            }
            ancsListener.onAncsConnected(deviceId);
        }

        // Reuses the ANCS disconnect path with error code 0, which restarts advertising unless
        // every device needing ANCS is still connected.
        @Override
        public void onAclDisconnected(@NonNull String deviceId) {
            DistLogger.debug(TAG, "onAclDisconnected " + deviceId);
            Objects.requireNonNull(deviceId, "deviceId is null");
            ancsListener.onAncsDisconnected(deviceId, 0);

        }

        // Disconnects every connected client; the clients stay in gattClients, so a later ACL
        // connect or subscribe finds them again.
        @Override
        public void onAdvStopped() {
            gattClients.forEach((deviceId, client) -> {
                DistLogger.info(TAG, "BtOff disconnect " + deviceId + " connected=" +
                        client.isAncsConnected());
                if (client.isAncsConnected()) {
                    client.disconnect();
                }
            });
        }
    };
    /**
     * Shared by every AncsGattClient created here and called directly by aclListener.
     */
    private final AncsCallbacks.SubscriptionCallback ancsListener = new AncsCallbacks.SubscriptionCallback() {
        @Override
        public void onAncsConnectFailed(@NonNull String device, int error) {
            DistLogger.debug(TAG, "onAncsConnectFailed " + device + ", errorCode: " + error);
        }

        // Advertising stops only when isAllDevicesConnected finds no device still waiting for
        // ANCS.
        @Override
        public void onAncsConnected(@NonNull String deviceId) {
            DistLogger.debug(TAG, "onAncsConnected " + deviceId);
            if (isAllDevicesConnected()) {
                connectionManager.stopLyraAdv();
            }
        }

        @Override
        public void onAncsDisconnected(@NonNull String deviceId, int errorCode) {
            DistLogger.debug(TAG, "onAncsDisconnected " + deviceId + ", errorCode: " + errorCode);
            if (isAllDevicesConnected()) {
                DistLogger.info(TAG, "onAclDisconnected, not need start lyra adv");
            } else {
                connectionManager.startLyraAdv();
            }
        }
    };
    /**
     * Filled by subscribeNow and emptied by unsubscribeNow on the executor thread, read by the
     * link callbacks and iterated by onAdvStopped.
     */
    @NonNull
    private final Map<String, AncsGattClient> gattClients = new ConcurrentHashMap<>();

    private SubManager(@NonNull Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        Objects.requireNonNull(this.context);
        PermissionChangeListener.register(this.context);
        deviceStore = PairDeviceManager.getInstance(this.context);
        connectionManager = AclStateHandler.getInstance(this.context);
        connectionManager.registerListener(aclListener);
        // At most one worker thread, which ends after 60 seconds idle, so queued calls run in
        // submission order. When 128 tasks are already waiting, the oldest waiting one is
        // discarded, and that call's callback is never invoked.
        executor = new ThreadPoolExecutor(
                0,
                1,
                60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(128),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
    }

    private static volatile SubManager instance;

    /**
     * Double-checked singleton; the context matters only to the first call, which creates the
     * instance.
     */
    @NonNull
    public static SubManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (SubManager.class) {
                if (instance == null) {
                    instance = new SubManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a client wired to ancsListener and stores it, replacing any existing entry for that
     * id.
     */
    @NonNull
    private AncsGattClient createGattClient(@NonNull String deviceId) {
        DistLogger.debug(TAG, "createGATTClient " + deviceId);
        AncsGattClient gattClient = new AncsGattClient(context, deviceId, ancsListener);
        gattClients.put(deviceId, gattClient);
        return gattClient;
    }

    @Nullable
    private AncsGattClient getGattClient(@NonNull String deviceId) {
        DistLogger.debug(TAG, "getGATTClient " + deviceId);
        return gattClients.get(deviceId);
    }

    @Nullable
    private AncsGattClient removeGattClient(@NonNull String deviceId) {
        DistLogger.debug(TAG, "removeGATTClient " + deviceId);
        return gattClients.remove(deviceId);
    }

    /**
     * Logs its verdict on each call, so isAllDevicesConnected logs once per device it checks.
     */
    private boolean needsAncsConnect(@NonNull PairedDevice device) {
        // 1. device is already bonded in the system
        // 2. there's one or more services subscribed
        // 3. device is trusted by user
        if (device.isBonded() // bonded
                && device.hasTags() // has services subscribed
                && deviceStore.isTrusted(device.getDeviceId()) // trusted
        ) {
            DistLogger.info(TAG, device.getDeviceId() + " need connect ancs " + device);
            return true;
        }
        DistLogger.info(TAG, device.getDeviceId() + " no need connect ancs " + device);
        return false;
    }

    /**
     * True when no paired device both needs ANCS and lacks a connected client, and also true with
     * no paired devices. Example: two bonded, trusted, subscribed devices with only one connected
     * client give false.
     */
    private boolean isAllDevicesConnected() {
        Map<String, PairedDevice> allDevices = deviceStore.getAllDevices();
        Optional<PairedDevice> first = allDevices.values().stream()
                .filter(this::shouldConnectNow)
                .findFirst();
        boolean notAllConnected = first.isPresent();
        if (notAllConnected) {
            DistLogger.info(TAG, "Has not-connected device");
        } else {
            DistLogger.info(TAG, "all connected");
        }
        return !notAllConnected;
    }

    private boolean isGattConnected(@NonNull PairedDevice device) {
        AncsGattClient gattClient = getGattClient(device.getDeviceId());
        return gattClient != null
                && gattClient.isAncsConnected();
    }

    /**
     * A device still waiting: it needs ANCS, but its client is absent or not connected.
     */
    private boolean shouldConnectNow(PairedDevice device) {
        return needsAncsConnect(device)
                && !isGattConnected(device);
    }

    // 分发事件到对应实现
    private void dispatchSubscribe(String deviceId, String tag,
                                   ISubscribeResult subscribeCallback,
                                   IDataReceiver dataReceiver) {
        // Forwarding only; the work runs directly on the executor thread that called it.
        subscribeNow(deviceId, tag, subscribeCallback, dataReceiver);
    }

    private void dispatchUnsubscribe(String deviceId, String tag) {
        unsubscribeNow(deviceId, tag);
    }

    private void dispatchSendData(String deviceId, String tag, byte[] send_data, ISendResult callback) {
        sendDataNow(deviceId, tag, send_data, callback);
    }


    /**
     * Runs on the executor. An unknown device, or one failing canSubscribe, gets its result on the
     * main thread, and the method stops there. Otherwise the client is created if needed, the
     * callbacks are registered and the tag is recorded before connecting, so the tag already
     * counts for needsAncsConnect when the link comes up. An already connected client reports
     * success at once. Otherwise the GATT connect starts if the ACL link is up, and advertising
     * starts if it is not.
     */
    private void subscribeNow(@NonNull String deviceId, @NonNull String tag,
                              @NonNull ISubscribeResult subscribeCallback,
                              @NonNull IDataReceiver dataReceiver) {
        PairDeviceManager deviceStore = PairDeviceManager.getInstance(context);
        PairedDevice device = deviceStore.getDevice(deviceId);
        if (device == null) {
            ThreadUtil.runOnMainThread(() -> notifyClientNullForSubscribe(subscribeCallback, deviceId));
            return;
        }
        boolean check = canSubscribe(device, tag, subscribeCallback);
        if (!check) {
            return;
        }
        AncsGattClient gattClient = getGattClient(deviceId);
        if (gattClient == null) {
            gattClient = createGattClient(device.getDeviceId());
        }
        // Each call adds the callbacks to the client's registries, so every subscriber of a device
        // gets results and data.
        gattClient.addSubscriptionCallback(subscribeCallback);
        gattClient.addDataReceiver(dataReceiver);
        device.addTag(tag);
        if (gattClient.isAncsConnected()) {
            ThreadUtil.runOnMainThread(() -> notifySubscribeSuccess(subscribeCallback, deviceId));
        } else { // not connected
            if (connectionManager.isConnected(deviceId)) {
                // ACL is already connected
                // lets connect GATT now
                gattClient.connect();
            } else {
                // ACL is not connected yet
                // lets advertise lyra and let user choose
                connectionManager.startLyraAdv();
            }
        }
    }

    /**
     * Result codes used here: 1 for success or already subscribed, 0 for a refused subscribe, -1
     * for a failed send.
     */
    private static void notifySubscribeSuccess(ISubscribeResult subscribeCallback,
                                               String deviceId) throws Exception {
        subscribeCallback.onResult(deviceId, 1, "success");
    }

    private static void notifyClientNullForSubscribe(ISubscribeResult subscribeCallback,
                                                     String deviceId) throws Exception {
        subscribeCallback.onResult(deviceId, 0, "Device's client is null");
    }

    private static void notifyClientNullForWrite(ISendResult callback,
                                                 String deviceId) throws Exception {
        callback.onResult(deviceId, -1, "Device's client is null");
    }

    private static void notifyNotTrusted(ISubscribeResult subscribeCallback,
                                         PairedDevice device) throws Exception {
        subscribeCallback.onResult(device.getDeviceId(), 0, "Device is not trusted");
    }

    private static void notifyAlreadySubscribed(ISubscribeResult subscribeCallback,
                                                PairedDevice device) throws Exception {
        subscribeCallback.onResult(device.getDeviceId(), 1, "Already subscribed");
    }

    private static void notifyNotBonded(ISubscribeResult subscribeCallback,
                                        PairedDevice device) throws Exception {
        subscribeCallback.onResult(device.getDeviceId(), 0, "Device is not bonded");
    }

    /**
     * Checks, in order, that the device is bonded, not yet subscribed to this tag, and trusted;
     * the first failure posts its result and returns false. A repeat subscribe for the same tag
     * answers 1 and registers no new callbacks.
     */
    private boolean canSubscribe(@NonNull PairedDevice device,
                                 @NonNull String serviceUUID,
                                 @NonNull ISubscribeResult subscribeCallback) {
        if (!device.isBonded()) {
            DistLogger.error(TAG, "Device is not bonded: " + device.getDeviceId());
            ThreadUtil.runOnMainThread(() -> notifyNotBonded(subscribeCallback, device));
            return false;
        }
        if (device.hasTag(serviceUUID)) {
            DistLogger.error(TAG, "Device is already subscribed: " + device.getDeviceId());
            ThreadUtil.runOnMainThread(() -> notifyAlreadySubscribed(subscribeCallback, device));
            return false;
        }
        if (!PairDeviceManager.getInstance(context).isTrusted(device.getDeviceId())) {
            DistLogger.error(TAG, "Device is not trusted: " + device.getDeviceId());
            ThreadUtil.runOnMainThread(() -> notifyNotTrusted(subscribeCallback, device));

            return false;
        }
        DistLogger.info(TAG, "Device is allowed to subscribe: " + device.getDeviceId());
        return true;
    }

    /**
     * Unknown devices are ignored without a reply. The client is torn down only after the device's
     * last tag is removed: it leaves the table, disconnects and shuts down its subscriptions.
     */
    private void unsubscribeNow(@NonNull String deviceId, @NonNull String tag) {
        PairedDevice device = PairDeviceManager.getInstance(context).getDevice(deviceId);
        if (device == null) {
            return;
        }
        device.removeTag(tag); // remove
        if (device.hasTags()) {
            return;
        }
        AncsGattClient gattClient = removeGattClient(deviceId);
        if (gattClient != null) {
            gattClient.disconnect();
            gattClient.shutdownSubscriptions();
        }

    }

    private void sendDataNow(@NonNull String deviceId, @NonNull String tag,
                             @NonNull byte[] send_data, @NonNull ISendResult callback) {
        // The tag is not used when sending. Data goes to the device's single client, and the
        // result callback is added to its registry on each send.
        AncsGattClient gattClient = getGattClient(deviceId);
        // Without a client, meaning no subscribe yet or the last tag was already unsubscribed, the
        // caller gets -1 on the main thread.
        if (gattClient != null) {
            gattClient.addSendResultCallback(callback);
            gattClient.sendData(send_data);
        } else {
            DistLogger.error(TAG, "Device's client is null");
            ThreadUtil.runOnMainThread(() -> notifyClientNullForWrite(callback, deviceId));
        }
    }

    /**
     * Argument checks run on the binder thread, so a null argument throws NullPointerException to
     * the caller before anything is queued. A RuntimeException from the queued work is logged and
     * answered with code 0.
     */
    @Override
    public void subscribe(@NonNull String deviceId, @NonNull String tag,
                          @NonNull ISubscribeResult subscribeCallback,
                          @NonNull IDataReceiver dataReceiver) {
        DistLogger.info(TAG, "subscribeService() " + deviceId + ", " + tag);
        Objects.requireNonNull(deviceId, "deviceId is null");
        Objects.requireNonNull(tag, "tag is null");
        Objects.requireNonNull(subscribeCallback, "subscribeCallback is null");
        Objects.requireNonNull(dataReceiver, "dataReceiver is null");
        executor.submit(() -> {
            try {
                dispatchSubscribe(deviceId, tag, subscribeCallback, dataReceiver);
            } catch (RuntimeException e) {
                DistLogger.error(TAG, "subscribe failed " + deviceId + ": " + e);
                ThreadUtil.runOnMainThread(() -> subscribeCallback.onResult(deviceId, 0, "Subscribe failed"));
            }
        });
    }

    /**
     * Unsubscribe has no callback, so a failure in the queued work is only logged.
     */
    @Override
    public void unsubscribe(@NonNull String deviceId, @NonNull String tag) {
        DistLogger.info(TAG, "unsubscribeService() " + deviceId + ", " + tag);
        Objects.requireNonNull(deviceId, "deviceId is null");
        Objects.requireNonNull(tag, "tag is null");
        executor.submit(() -> {
            try {
                dispatchUnsubscribe(deviceId, tag);
            } catch (RuntimeException e) {
                DistLogger.error(TAG, "unsubscribe failed " + deviceId + ": " + e);
            }
        });
    }

    /**
     * Same pattern as subscribe; a RuntimeException in the queued send is answered with -1 on the
     * main thread.
     */
    @Override
    public void sendData2(@NonNull String deviceId, @NonNull String tag,
                          @NonNull byte[] data, @NonNull ISendResult callback) {
        DistLogger.info(TAG, "sendData() " + deviceId + ", " + tag);
        Objects.requireNonNull(deviceId, "deviceId is null");
        Objects.requireNonNull(tag, "tag is null");
        Objects.requireNonNull(data, "data is null");
        Objects.requireNonNull(callback, "callback is null");
        executor.submit(() -> {
            try {
                dispatchSendData(deviceId, tag, data, callback);
            } catch (RuntimeException e) {
                DistLogger.error(TAG, "sendData failed " + deviceId + ": " + e);
                ThreadUtil.runOnMainThread(() -> callback.onResult(deviceId, -1, "Send failed"));
            }
        });
    }


}
