/*
 * Tracks which Bluetooth LE devices have a live ACL link, tells registered listeners when a paired
 * device connects or disconnects, and answers connection queries by device id. The constructor
 * registers a receiver for ACL and adapter-state broadcasts, then seeds the connected-address set
 * from paired and bonded devices. Each broadcast is handled on a single-thread executor, so events
 * are processed one at a time in arrival order. Connect and disconnect events update the shared
 * address set whether or not the address has a paired record, but listeners hear only about paired
 * devices. When the adapter state reaches 13, listeners get an advertising-stopped callback and
 * the set is cleared.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import pairservice.aidl.IAclConnectionListener;
import pairservice.aidl.IConnectionStateManager;

import com.xiaomi.continuity.networking.NetworkingManager;

import androidx.annotation.NonNull;

import pairing.device.PairDeviceManager;
import pairing.device.PairedDevice;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.dist.DistLogger;
import app.dist.ThreadUtil;

import app.bluetooth.BluetoothUnpairHelper;

import common.ListenerRegistry;

/**
 * ACL 连接状态管理类，负责维护蓝牙设备的连接状态。
 *
 * <p>主要功能包括：
 * <ul>
 *   <li>监听蓝牙适配器状态和ACL连接/断开事件</li>
 *   <li>管理ACL连接监听器的注册与分发</li>
 *   <li>维护LyraApple广播状态</li>
 *   <li>提供设备连接状态查询接口</li>
 * </ul>
 */
public final class AclStateHandler extends IConnectionStateManager.Stub {
    public static final String TAG = "AclStateHandler";

    // bluetooth is not working because device is in some restricted state
    public static final int RESTRICTED_STATE = 17;

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads once this field is set.
     */
    public static volatile AclStateHandler instance;

    /**
     * The receiver's only worker thread, so every broadcast is handled here in arrival order and
     * slow lookups do not block the receiver.
     */
    @NonNull
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @NonNull
    public final Context context;

    /**
     * Records whether the last updateLyraAdv call asked to start (true) or stop (false)
     * advertising. startLyraAdv and stopLyraAdv read it to skip requests that would repeat the
     * current state.
     */
    @NonNull
    public final AtomicBoolean lyraAdvStarted = new AtomicBoolean(false);

    /**
     * Holds Bluetooth addresses, not device ids. It is a concurrent set because the executor
     * thread writes it while isConnected reads it from binder callers.
     */
    @NonNull
    public final Set<String> connectedAddresses = ConcurrentHashMap.newKeySet();

    @NonNull
    public final ListenerRegistry<IAclConnectionListener> listenerRegistry
            = new ListenerRegistry<>();

    public final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        public final void handleIntent(Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                handleAclEvent(intent, true);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                handleAclEvent(intent, false);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                handleBtOnOff(intent);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            executor.execute(() -> handleIntent(intent));
        }
    };

    /**
     * 获取 AclStateHandler 的单例实例。
     *
     * @param context 应用上下文
     * @return AclStateHandler 实例
     */
    public static AclStateHandler getInstance(@NonNull Context context) {
        // The unlocked check avoids taking the lock once an instance exists. The check inside the
        // lock stops two racing first callers from each building an instance, and so from each
        // registering a receiver.
        if (instance == null) {
            synchronized (AclStateHandler.class) {
                if (instance == null) {
                    instance = new AclStateHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法，初始化蓝牙广播接收器和已连接设备。
     *
     * @param context 应用上下文
     */
    public AclStateHandler(@NonNull Context context) {
        // The application context is kept because this long-lived singleton registers a receiver
        // with it; a null application context fails here.
        this.context = Objects.requireNonNull(context.getApplicationContext());
        // The receiver is registered before the bonded-device scan, so events that arrive during
        // the scan still reach the executor.
        registerAclReceiver();
        loadBondedDevices();
    }

    public static void notifyAclConnected(IAclConnectionListener l, PairedDevice device)
            throws Exception {
        // Listeners get the paired device's id, not its Bluetooth address.
        l.onAclConnected(device.getDeviceId());
    }

    public static void dispatchAclConnected(PairedDevice device,
            IAclConnectionListener listener) {
        ThreadUtil.runSafely(() -> notifyAclConnected(listener, device));
    }

    public static void notifyAclDisconnected(IAclConnectionListener l, PairedDevice device)
            throws Exception {
        l.onAclDisconnected(device.getDeviceId());
    }

    public static void dispatchAclDisconnected(PairedDevice device,
            IAclConnectionListener listener) {
        ThreadUtil.runSafely(() -> notifyAclDisconnected(listener, device));
    }

    public static void notifyAdvStopped(IAclConnectionListener l) throws Exception {
        ((AclListenerAdapter) l).onAdvStopped();
    }

    /**
     * Only AclListenerAdapter instances have onAdvStopped, so this check guards the cast in
     * notifyAdvStopped and other listener types get no callback.
     */
    public static void dispatchAdvStopped(@NonNull IAclConnectionListener listener) {
        if (listener instanceof AclListenerAdapter) {
            ThreadUtil.runSafely(() -> notifyAdvStopped(listener));
        }
    }

    /**
     * 处理设备连接事件。
     *
     * @param address 设备蓝牙地址
     */
    public final void onDeviceConnected(@NonNull String address) {
        // The address is recorded even when PairDeviceManager has no record for it; only a match
        // produces a callback.
        connectedAddresses.add(address);
        PairedDevice device = PairDeviceManager.getInstance(context).getDeviceByAddress(address);
        if (device != null) {
            listenerRegistry.broadcast(listener -> dispatchAclConnected(device, listener));
        }
    }

    /**
     * 处理设备断开连接事件。
     *
     * @param address 设备蓝牙地址
     */
    public final void onDeviceDisconnected(@NonNull String address) {
        // Removing an address that was never added changes nothing. The callback again depends on
        // a paired record for the address.
        connectedAddresses.remove(address);
        PairedDevice device = PairDeviceManager.getInstance(context).getDeviceByAddress(address);
        if (device != null) {
            listenerRegistry.broadcast(listener -> dispatchAclDisconnected(device, listener));
        }
    }

    /**
     * 处理ACL连接和断开事件。
     *
     * @param intent ACL事件Intent
     * @param isConnection true表示连接事件，false表示断开事件
     */
    @SuppressLint({"InlinedApi", "MissingPermission"})
    public final void handleAclEvent(@NonNull Intent intent, boolean isConnection) {
        // Without the connect permission the event is dropped, and the connected set is left as it
        // is.
        if (!BluetoothUnpairHelper.hasBluetoothConnectPermission(context)) {
            DistLogger.warn(TAG,
                    "Bluetooth connect permission not granted, cannot handle ACL event");
            return;
        }

        BluetoothDevice device = intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE, android.bluetooth.BluetoothDevice.class);
        if (device == null) {
            DistLogger.warn(TAG, "ACL event get EXTRA_DEVICE null");
            return;
        }
        // A missing transport extra reads as -1. That value and any other value besides
        // TRANSPORT_LE reach the early return below, so a classic link reported with
        // TRANSPORT_BREDR is only logged.
        int transport = intent.getIntExtra(BluetoothDevice.EXTRA_TRANSPORT, -1);
        DistLogger.info(TAG, "handleAclEvent: action=" + (isConnection
                ? "connected" : "disconnected")
                + ", deviceType=" + device.getType()
                + ", transport=" + transport);
        if (transport != BluetoothDevice.TRANSPORT_LE) {
            return;
        }
        if (isConnection) {
            onDeviceConnected(device.getAddress());
        } else {
            onDeviceDisconnected(device.getAddress());
        }
    }

    /**
     * 处理蓝牙开关状态变化事件。
     *
     * @param intent 蓝牙状态变化Intent
     */
    public final void handleBtOnOff(@NonNull Intent intent) {
        // The previous state is used only in the log line.
        final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
        int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

        // The extra marks a change in the restricted mode; when absent it reads false.
        final boolean isRestrictStateChanged =
                intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);

        DistLogger.info(TAG, "handleBtOnOff: PreviousState=" + previousState
                + " NewState=" + newState + ", isRestrictStateChanged: " + isRestrictStateChanged);
        // All three conditions must hold. For example, with the flag true and both settings at 1,
        // any new state becomes 17, which is not 13, so no stop callback or clearing follows even
        // if the broadcast carried 13.
        if (isRestrictStateChanged && isSupportBluetoothRestrict() && isRestrictState()) {
            newState = RESTRICTED_STATE;
        }
        final int bluetoothActuallyOff = 13;
        // Only state 13 sends the advertising-stopped callback and drops every tracked address.
        // lyraAdvStarted is not reset here.
        if (newState == bluetoothActuallyOff) {
            listenerRegistry.broadcast(AclStateHandler::dispatchAdvStopped);
            connectedAddresses.clear();
        }
    }

    /**
     * 加载已绑定的蓝牙设备，并初始化连接状态。
     */
    @SuppressLint("MissingPermission")
    public final void loadBondedDevices() {
        // Runs once, from the constructor. If the adapter is missing or off, or the permission is
        // absent, nothing is seeded and the set fills only from later ACL events.
        BluetoothManager btManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = btManager == null ? null : btManager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            DistLogger.warn(TAG, "Bluetooth is off");
            return;
        }
        if (!BluetoothUnpairHelper.hasBluetoothConnectPermission(context)) {
            DistLogger.warn(TAG, "Bluetooth connect permission not granted, "
                    + "cannot get bonded devices");
            return;
        }
        // Addresses of app-paired devices, copied into a mutable set so the system-bonded
        // addresses can be merged in; null device entries are skipped.
        Set<String> bondedDevices = new HashSet<>(
                PairDeviceManager.getInstance(context).getAllDevices().values().stream()
                        .filter(Objects::nonNull)
                        .map(PairedDevice::getDeviceAddress)
                        .collect(Collectors.toSet()));
        Set<BluetoothDevice> systemBondedDevices = adapter.getBondedDevices();
        // A null bonded-device result counts as no bonded devices.
        Set<String> systemBondedAddresses = systemBondedDevices == null ? new HashSet<>() :
                systemBondedDevices.stream()
                        .filter(Objects::nonNull)
                        .map(BluetoothDevice::getAddress)
                        .collect(Collectors.toSet());
        // The union removes duplicates. For example, two app-paired addresses plus one
        // system-bonded address equal to one of them leave two entries, so checkDeviceConnected
        // runs twice.
        bondedDevices.addAll(systemBondedAddresses);
        if (bondedDevices.isEmpty()) {
            DistLogger.warn(TAG, "no bonded devices");
            return;
        }
        bondedDevices.stream().filter(address -> isDeviceConnectedVia(adapter, address))
                .forEach(connectedAddresses::add);
    }

    @SuppressLint({"MissingPermission"})
    public final boolean checkDeviceConnected(@NonNull String address,
            @NonNull BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            DistLogger.warn(TAG, "BluetoothDevice is null");
            return false;
        }
        // A device that reports the classic-only type returns false without probing, so only LE,
        // dual-mode or unknown-type devices reach the reflective check.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            DistLogger.warn(TAG, "device is classic ");
            return false;
        }
        try {
            // isConnected is not public API, so it is called through reflection
            Method isConnected = BluetoothDevice.class.getMethod("isConnected");
            Object classicConnected = isConnected.invoke(device);
            boolean isClassicDeviceConnected = classicConnected != null && (boolean) classicConnected;
            DistLogger.info(TAG, "isConnected=" + isClassicDeviceConnected);
            return isClassicDeviceConnected;
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "BluetoothDevice isConnected invoke error:", e);
        }
        return false;
    }

    public final boolean isRestrictState() {
        // Both settings are read fresh on each call with a default of 0, so an unset key counts as
        // not restricted or not supported.
        boolean ret = Settings.Global.getInt(context.getContentResolver(),
                "bluetooth_restricte_state", 0) == 1;
        DistLogger.info(TAG, "isRestrictState: " + ret);
        return ret;
    }

    public final boolean isSupportBluetoothRestrict() {
        boolean ret = Settings.Global.getInt(context.getContentResolver(),
                "enable_bluetooth_restricte", 0) == 1;
        DistLogger.info(TAG, "isSupportBluetoothRestrict: " + ret);
        return ret;
    }

    public final boolean isDeviceConnectedVia(BluetoothAdapter adapter, String address) {
        return checkDeviceConnected(address, adapter);
    }

    @SuppressLint("InlinedApi")
    public final void registerAclReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // RECEIVER_EXPORTED lets broadcasts sent from outside this app, such as the system's
        // Bluetooth broadcasts, reach the receiver.
        context.registerReceiver(aclReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void startLyraAdv() {
        DistLogger.info(TAG, "startLyraAdv started:" + lyraAdvStarted.get());
        // A start request is sent only while the flag says advertising is stopped; stopLyraAdv
        // mirrors this for stopping.
        if (!lyraAdvStarted.get()) {
            updateLyraAdv(true);
        }
    }

    @Override
    public void unregisterListener(@NonNull IAclConnectionListener listener) {
        // A null listener fails here with a NullPointerException before reaching the registry.
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Unregistering AclConnectionListener: " + listener);
        listenerRegistry.unregister(listener);
    }

    public void stopLyraAdv() {
        DistLogger.info(TAG, "stopLyraAdv started:" + lyraAdvStarted.get());
        if (lyraAdvStarted.get()) {
            updateLyraAdv(false);
        }
    }

    @SuppressLint("WrongConstant")
    public final void updateLyraAdv(boolean start) {
        NetworkingManager nm = NetworkingManager.getInstance(context);
        if (nm == null) {
            DistLogger.warn(TAG, "updateLyraAppleAdv can not get networking manager");
            return;
        }
        // The flag is set before the request is sent, and stays unchanged when no networking
        // manager is available.
        lyraAdvStarted.set(start);
        // 5 starts the advertising, 6 stops it
        int operation = start ? 5 : 6;
        nm.queryDevices(operation, "PairService:" + TAG);
    }

    @Override
    public void registerListener(@NonNull IAclConnectionListener listener) {
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Registering AclConnectionListener: " + listener);
        listenerRegistry.register(listener);
    }

    @Override
    public boolean isConnected(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId, "Device ID cannot be null");
        // Lookup is by device id. An unknown id answers false; a known one counts as connected
        // only if its address is in the set, which ACL events, the startup scan and the state-13
        // clear maintain.
        PairedDevice device = PairDeviceManager.getInstance(context).getDevice(deviceId);
        if (device == null) {
            DistLogger.warn(TAG, "Device not found in cache: " + deviceId);
            return false;
        }
        return connectedAddresses.contains(device.getDeviceAddress());
    }
}
