/*
 * Tracks, per remote device address, which Bluetooth links are up. It listens to system broadcasts
 * for adapter on/off, ACL connect/disconnect on the LE and classic transports, and A2DP and
 * headset profile changes. Broadcasts and profile-proxy callbacks are moved onto one single-thread
 * executor, which feeds the synchronized updateProfileConnState so that connectedDevices holds
 * only addresses with at least one live link. A2DP and headset proxies are requested while the
 * adapter is on, and when each proxy arrives its already-connected devices are seeded into the
 * map. When the adapter turns off, the proxies are closed and the map is cleared. register must
 * run before unregister, and the receiver-registered flag is static, so it is shared by all
 * instances.
 */
package com.zenlero.wrapper.btcommon;

import app.bluetooth.BleUtil;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.device.command.BleDeviceManager;

import app.bluetooth.util.AppContext;

import app.proxy.Logger;

import common.SystemProperties2;

/**
 * Serves as both the broadcast receiver and the profile ServiceListener, so proxy callbacks and
 * broadcasts land on the same object and share its executor and state map.
 */
@SuppressWarnings("CallToPrintStackTrace")
public class BluetoothAdapterStateReceiver extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    public static final String TAG = "BleConnManager-BtStRecv";
    /**
     * System property read by isGattAndSdpLocalCacheSupported, which gives false when the property
     * is unset.
     */
    public static final String IDM_SERVICE_PROPERTY = "persist.bluetooth.support.idm_service";

    /**
     * Both adapters come from BleUtil in the constructor and may be null, so each use checks for
     * null or catches the failure.
     */
    public final BluetoothAdapter bleAdapter;
    public final BluetoothAdapter classicAdapter;
    /**
     * The two ACL codes are local to this class, while the profile codes share values with the
     * BluetoothProfile constants (HEADSET 1, A2DP 2, A2DP_SINK 11, HEADSET_CLIENT 16); that lets
     * the profile int passed to onServiceConnected be switched directly on these constants.
     */
    public static final int CLASSIC_ACL = -1;
    public static final int LE_ACL = 0;
    public static final int PROFILE_HEADSET = 1;
    public static final int PROFILE_A2DP = 2;

    public static final int PROFILE_A2DP_SINK = 11;
    public static final int PROFILE_HEADSET_CLIENT = 16;

    /**
     * Value that getBtState returns in place of the adapter state when both restrict settings are
     * 1; processAdapterStateChange treats it like STATE_ON.
     */
    public final int RESTRICTED_STATE = 17;

    /**
     * Static, so one instance's register call blocks every other instance from registering itself
     * as a receiver until unregister clears the flag.
     */
    public static boolean receiverRegistered;

    /**
     * Static and overwritten by each constructor call, so the most recent instance's context is
     * the one all instances use.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Per-instance guard that pairs register with unregister; register returns -3 and unregister
     * returns -2 when it is in the wrong state.
     */
    public boolean initialized;
    /**
     * Volatile because the proxy fields are set on the executor thread but cleared by close calls
     * that unregister can make from the caller's thread.
     */
    public volatile BluetoothHeadset headsetProxy = null;
    public volatile BluetoothA2dp a2dpProxy = null;
    // 检查是否有连接或活跃通道
    public class DeviceConnectionState {
        /**
         * Same value as the map key this object is stored under; processAdapterStateChange reads
         * it when it notifies on adapter off.
         */
        public String address;
        public boolean leAclConnected = false;
        /**
         * Kept apart from hasAnyConnection, so callers that care about the classic ACL must ask
         * hasClassicAclConnection separately.
         */
        public boolean classicAclConnected = false;
        public boolean headsetConnected = false;
        public boolean headsetClientConnected = false;
        public boolean a2dpConnected = false;
        public boolean a2dpSinkConnected = false;
        public boolean spareFlag1 = false;
        public boolean spareFlag2 = false;


        /**
         * True for the LE ACL or any profile link, but not for the classic ACL alone; the map
         * upkeep in updateProfileConnState therefore checks both methods.
         */
        public boolean hasAnyConnection() {
            return leAclConnected || headsetConnected || headsetClientConnected || a2dpConnected || a2dpSinkConnected;
        }

        /**
         * Counts profile links only and leaves out both ACLs; isDeviceConnected relies on this.
         */
        public boolean hasProfileConnection() {
            return headsetConnected || headsetClientConnected || a2dpConnected || a2dpSinkConnected;
        }

        public boolean hasClassicAclConnection() {
            return classicAclConnected;
        }

    }

    /**
     * Entries are mutated in place under the updateProfileConnState lock, and the concurrent map
     * lets isDeviceConnected read without that lock.
     */
    public final ConcurrentHashMap<String, DeviceConnectionState> connectedDevices = new ConcurrentHashMap<>();
    /**
     * Single thread, so every queued state update runs in the order it was submitted.
     */
    public ExecutorService executor;

    /**
     * A null context throws a NullPointerException before any field is set.
     */
    public BluetoothAdapterStateReceiver(Context context) {
        Logger.info(TAG, "BluetoothAdapterStateReceiver context " + context);
        appContext = Objects.requireNonNull(context);
        bleAdapter = BleUtil.getBleAdapter(appContext);
        classicAdapter = BleUtil.getClassicAdapter(appContext);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized, so updates from the executor and any direct caller never interleave. Example:
     * an A2DP CONNECTED event for an unknown address creates a state object, sets a2dpConnected
     * and notifies true, and the object is put in the map. A later DISCONNECTED event clears the
     * flag, notifies false, and, with no flags left, removes the entry.
     */
    public final synchronized void updateProfileConnState(BluetoothDevice device, int profile, int oldState,
                                        int profileState) {
        if (device == null || profileState == BluetoothProfile.STATE_CONNECTING) {
            // 过滤正在连接的状态
            return;
        }
        // The -1 here is the default for a missing EXTRA_STATE. Only CONNECTED and DISCONNECTED
        // get past this check, so DISCONNECTING is dropped as well.
        if (profileState == -1 || (profileState != BluetoothProfile.STATE_CONNECTED
                && profileState != BluetoothProfile.STATE_DISCONNECTED)) {
            return;
        }
        String address = device.getAddress();
        if (address == null) {
            return;
        }
        Logger.info(TAG, "onProfileConnectStateChanged " + BleUtil.maskAddress(address) + ", " + profile + ", "
                + oldState + "->" + profileState);
        // 获取状态
        DeviceConnectionState devConnState = null;
        if (connectedDevices.containsKey(address)) {
            devConnState = connectedDevices.get(address);
        } else {
            devConnState = new DeviceConnectionState();
            devConnState.address = address;
        }

        // 更新状态并通知
        switch (profile) {
            case LE_ACL:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.leAclConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.leAclConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            case CLASSIC_ACL:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.classicAclConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.classicAclConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            case PROFILE_HEADSET:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.headsetConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.headsetConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            case PROFILE_A2DP:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.a2dpConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.a2dpConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            case PROFILE_A2DP_SINK:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.a2dpSinkConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.a2dpSinkConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            case PROFILE_HEADSET_CLIENT:
                if (profileState == BluetoothProfile.STATE_CONNECTED) {
                    devConnState.headsetClientConnected = true;
                    notifyDeviceConnState(address, profile, true);
                } else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    devConnState.headsetClientConnected = false;
                    notifyDeviceConnState(address, profile, false);
                }
                break;
            // An unknown profile code changes no flag, so a new address is not added for it.
            default:
                break;
        }

        // 确保Map中数据同步维护
        if (devConnState.hasAnyConnection() || devConnState.hasClassicAclConnection()) {
            // Only a newly made object needs inserting; an existing entry is the same object that
            // was just mutated.
            if (!connectedDevices.containsKey(address)) {
                connectedDevices.put(address, devConnState);
            }
        }

        // Removal happens only when neither an ACL nor a profile flag is left set.
        if (!devConnState.hasAnyConnection() && !devConnState.hasClassicAclConnection()) {
            if (connectedDevices.containsKey(address)) {
                connectedDevices.remove(address);
            }
        }
    }

    /**
     * An address with only an ACL link, LE or classic, reports false here.
     */
    public final boolean isDeviceConnected(String address) {
        DeviceConnectionState devConnState = connectedDevices.get(address);
        return devConnState != null && devConnState.hasProfileConnection();
    }

    /**
     * Reads the property on every call, so changes to it are picked up without a restart.
     */
    public final boolean isGattAndSdpLocalCacheSupported() {
        boolean supportIdmService = SystemProperties2.getBoolean(IDM_SERVICE_PROPERTY, false);
        Logger.info(TAG, "IsGattAndSdpLocalCacheSupported " + supportIdmService);
        return supportIdmService;
    }

    /**
     * Proxies arrive later through onServiceConnected. A proxy that is already held is skipped, so
     * repeated adapter-on events do not request duplicates. Any exception is logged and dropped.
     */
    public final void getAllProfileProxies() {
        try {
            if (classicAdapter != null) {
                if (BleUtil.shouldSkipProfileProxy(appContext)) {
                    return;
                }

                if (a2dpProxy == null) {
                    Logger.debug(TAG, "getAllProfileProxy A2DP");
                    classicAdapter.getProfileProxy(appContext, this, BluetoothProfile.A2DP);
                }
                if (headsetProxy == null) {
                    Logger.debug(TAG, "getAllProfileProxy HEADSET");
                    classicAdapter.getProfileProxy(appContext, this, BluetoothProfile.HEADSET);
                }
            } else {
                Logger.warn(TAG, "getAllProfileProxy mClassicBtAdapter is null.");
            }
        } catch (Exception e) {
            Logger.warn(TAG, "error " + e);
        }
    }

    /**
     * Seeds the map after the A2DP proxy connects: each device it reports is fed in as a
     * DISCONNECTED-to-CONNECTED change, which sets the flag and notifies true.
     */
    public final void checkA2dpConnectedDevices() {
        try {
            if (a2dpProxy == null || a2dpProxy == null) {
                Logger.warn(TAG, "checkA2dpConnDevs a2dp is null");
                return;
            }
            List<BluetoothDevice> list = a2dpProxy.getConnectedDevices();
            // An empty or null list leaves the map unchanged.
            if (list == null || list.size() <= 0) {
                Logger.debug(TAG, "checkA2dpConnDevs connected devices is empty");
                return;
            }
            for (BluetoothDevice device : list) {
                updateProfileConnState(device, PROFILE_A2DP, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log-only stub; connecting an A2DP sink proxy seeds nothing.
     */
    public final void checkA2dpSinkConnectedDevices() {
        Logger.warn(TAG, "checkA2dpSinkConnDevs is not support");
    }

    /**
     * Log-only stub; connecting a headset-client proxy seeds nothing.
     */
    public final void checkHeadsetClientConnectedDevices() {
        Logger.warn(TAG, "checkHeadsetClientConnDevs is not support");
    }

    /**
     * Same seeding as for A2DP, but for the headset proxy, setting headsetConnected on each
     * reported device.
     */
    public final void checkHeadsetConnectedDevices() {
        try {
            if (headsetProxy == null || headsetProxy == null) {
                Logger.warn(TAG, "checkHeadsetConnDevs headset is null");
                return;
            }
            List<BluetoothDevice> list = headsetProxy.getConnectedDevices();
            if (list == null || list.size() <= 0) {
                Logger.debug(TAG, "checkHeadsetConnDevs connected devices is empty");
                return;
            }
            for (BluetoothDevice device : list) {
                updateProfileConnState(device, PROFILE_HEADSET, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 蓝牙支持Socket通道是否支持
     */
    public final boolean isBleSocketSupported() {
        // Q is API level 29, so the result depends only on the running platform version.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Logger.info(TAG, "IsSupportBleSocket " + Build.VERSION.SDK_INT + "," + supported);
        return supported;
    }

    /**
     * With a null classic adapter the field is left unchanged.
     */
    public final void closeA2dpProxy() {
        try {
            if (classicAdapter != null) {
                if (a2dpProxy == null) {
                    return;
                }
                Logger.debug(TAG, "closeA2dpProxy");
                // The field is nulled before closeProfileProxy runs, so other threads stop using
                // the proxy first, and a later getAllProfileProxies will request a fresh one.
                BluetoothA2dp a2dpTemp = a2dpProxy;
                a2dpProxy = null;
                // PROFILE_A2DP has the same value as BluetoothProfile.A2DP, so it names the right
                // profile here.
                classicAdapter.closeProfileProxy(PROFILE_A2DP, a2dpTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log-only stub; there is no A2DP sink proxy to release.
     */
    public final void closeA2dpSinkProxy() {
        Logger.warn(TAG, "closeA2dpSinkProxy is not support");
    }

    /**
     * Mirrors closeA2dpProxy: the field is nulled first, then the saved proxy is closed; nothing
     * changes when the classic adapter is null.
     */
    public final void closeHeadsetProxy() {
        try {
            if (classicAdapter != null) {
                if (headsetProxy == null) {
                    return;
                }
                Logger.debug(TAG, "closeHeadsetProxy");
                BluetoothHeadset headsetTemp = headsetProxy;
                headsetProxy = null;
                classicAdapter.closeProfileProxy(PROFILE_HEADSET, headsetTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log-only stub; there is no headset-client proxy to release.
     */
    public final void closeHeadsetClientProxy() {
        Logger.warn(TAG, "closeHeadsetClientProxy is not support");
    }

    /**
     * Only the A2DP and headset closes release anything; the other two only log.
     */
    public final void closeAllProxies() {
        closeA2dpProxy();
        closeA2dpSinkProxy();
        closeHeadsetProxy();
        closeHeadsetClientProxy();
    }

    /**
     * The off branch keys on the broadcast state, while the on branch keys on the live state from
     * getBtState. For example, a STATE_TURNING_ON broadcast with the live state already STATE_ON
     * requests the proxies. On off, each set flag sends a false notification, then the map is
     * cleared directly and the proxies are closed.
     */
    public final void processAdapterStateChange(int state) {
        int nowState = getBtState();
        Logger.debug(TAG, "processProfileProxyForBluetoothStateChanged newSt=" + state + ", nowSt=" + nowState);
        if (state == BluetoothAdapter.STATE_OFF) {
            for (DeviceConnectionState devConnState :
                    connectedDevices.values()) {
                if (devConnState.leAclConnected) {
                    notifyDeviceConnState(devConnState.address, LE_ACL, false);
                }
                if (devConnState.classicAclConnected) {
                    notifyDeviceConnState(devConnState.address, CLASSIC_ACL, false);
                }
                if (devConnState.a2dpConnected) {
                    notifyDeviceConnState(devConnState.address, PROFILE_A2DP, false);
                }
                if (devConnState.a2dpSinkConnected) {
                    notifyDeviceConnState(devConnState.address, PROFILE_A2DP_SINK, false);
                }
                if (devConnState.headsetConnected) {
                    notifyDeviceConnState(devConnState.address, PROFILE_HEADSET, false);
                }
                if (devConnState.headsetClientConnected) {
                    notifyDeviceConnState(devConnState.address, PROFILE_HEADSET_CLIENT, false);
                }

            }
            // The map is cleared in bulk rather than through updateProfileConnState, so the
            // per-flag notifications above are the only disconnect signals sent.
            connectedDevices.clear();
            closeAllProxies();
        } else if (nowState == BluetoothAdapter.STATE_ON || nowState == RESTRICTED_STATE) {
            getAllProfileProxies();
        }
    }

    /**
     * Runs on the receiver's thread. Only extraction, logging and handleAdapterState happen here;
     * all map changes are queued on the executor.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean restrict = false;
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int transport = intent.getIntExtra("android.bluetooth.device.extra.TRANSPORT", -1);
            Logger.info(TAG, "acl connected " + device + " deviceType=" + device.getType() + " transport=" + transport);
            // Transport 2 is handled as LE and 1 as classic; -1, for a missing extra, and any
            // other value are logged and ignored. All state work is moved to the single-thread
            // executor, so updates run in broadcast order.
            if (2 == transport) {
                executor.execute(() -> onLeConnected(device, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED));
            } else if (1 == transport) {
                executor.execute(() -> onClassicConnected(device, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED));
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int transport = intent.getIntExtra("android.bluetooth.device.extra.TRANSPORT", -1);
            Logger.info(TAG, "acl disconnected " + device + " deviceType=" + device.getType() + " transport=" + transport);
            if (2 == transport) {
                executor.execute(() -> onLeDisconnected(device, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED));
            } else if (1 == transport) {
                executor.execute(() -> onClassicDisconnected(device, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED));
            }
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra gives -1, which updateProfileConnState filters out.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);//通过 EXTRA_STATE 获取连接状态
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logger.debug(TAG, "a2dpSource state changed " + device
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            executor.execute(() -> onA2dpStateChanged(device, preState, state));
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);//通过 EXTRA_STATE 获取连接状态
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logger.debug(TAG, "hfp state changed " + device + " deviceType " + device.getType() + ", " + preState + "->" + state);
            executor.execute(() -> onHeadsetStateChanged(device, preState, state));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);//通过 EXTRA_STATE 获取连接状态
            Logger.info(TAG, "Previous state: " + previousState + " New state: " + newState);
            // When the restrict setting is on and the broadcast carries the restrict extra as
            // true, the broadcast state is replaced by the live state from getBtState, which can
            // be RESTRICTED_STATE.
            boolean isSupportBluetoothRestrict = isBluetoothRestricted();
            if (isSupportBluetoothRestrict) {
                restrict = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                Logger.info(TAG, "BluetoothRestrict is " + restrict);
            }
            if (isSupportBluetoothRestrict && restrict) {
                newState = getBtState();
                Logger.info(TAG, "current state: " + newState);
            }
            // Copied into an effectively final local because the lambda cannot capture newState,
            // which is reassigned above.
            int finalNewState = newState;
            executor.execute(() -> onAdapterStateChanged(finalNewState));
            // Runs right away on the receiver thread, while the queued onAdapterStateChanged may
            // not have cleared the map yet when BleDeviceManager is told.
            handleAdapterState(newState);
        }
    }

    /**
     * Returns STATE_OFF when the context is null, the adapter is null or disabled, or the
     * BLUETOOTH permission is missing. Otherwise it returns the adapter's state, replaced by
     * RESTRICTED_STATE when both global restrict settings equal 1.
     */
    public final int getBtState() {
        int ret = BluetoothAdapter.STATE_OFF;

        if (appContext == null) {
            Logger.warn(TAG, "context is null");
            return ret;
        }
        if (bleAdapter != null && bleAdapter.isEnabled()) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn(TAG, "Mission Manifest.permission.BLUETOOTH");
                return ret;
            }
            ret = bleAdapter.getState();
            if (isBluetoothRestricted() && Settings.Global.getInt(appContext.getContentResolver(), "bluetooth_restricte_state", 0) == 1) {
                ret = RESTRICTED_STATE;
            }
            Logger.info(TAG, "Get Bt State: " + ret);
        } else {
            Logger.info(TAG, "BT Off or No Supported");
        }
        return ret;
    }


    /**
     * A missing setting reads as 0 and gives false; any exception is logged and also gives false.
     */
    public final boolean isBluetoothRestricted() {
        int enable = 0;
        boolean isRestricted = false;
        try {
            enable = Settings.Global.getInt(appContext.getContentResolver(), "enable_bluetooth_restricte", 0);
            isRestricted = (enable == 1);
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
        }


        Logger.info(TAG, "isSupportBluetoothRestrict " + isRestricted);
        return isRestricted;
    }

    /**
     * Only STATE_ON and STATE_OFF reach BleDeviceManager; RESTRICTED_STATE and other values fall
     * through to default and are only logged. The ON path passes AppContext.getContext(), not the
     * appContext field.
     */
    public void handleAdapterState(int state) {
        Logger.info(TAG, "onBluetoothStateChanged " + state);
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON:
                Logger.info(TAG, "蓝牙正在打开...");
                break;
            case BluetoothAdapter.STATE_ON:
                Logger.info(TAG, "蓝牙已打开");
                BleDeviceManager.INSTANCE.onBluetoothOn(AppContext.getContext());
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Logger.info(TAG, "蓝牙正在关闭...");
                break;
            case BluetoothAdapter.STATE_OFF:
                Logger.info(TAG, "蓝牙已关闭");
                BleDeviceManager.INSTANCE.onBluetoothOff();
                break;
            default:
                break;
        }
    }

    /**
     * The ACL and profile handlers below only pick the domain code; whether an event connects or
     * disconnects comes from the state arguments their callers pass.
     */
    public final void onLeConnected(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, LE_ACL, previousState, currentState);
    }

    public final void onClassicConnected(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, CLASSIC_ACL, previousState, currentState);
    }

    public final void onLeDisconnected(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, LE_ACL, previousState, currentState);
    }

    public final void onClassicDisconnected(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, CLASSIC_ACL, previousState, currentState);
    }

    public final void onA2dpStateChanged(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, PROFILE_A2DP, previousState, currentState);
    }

    public final void onHeadsetStateChanged(BluetoothDevice device, int previousState, int currentState) {
        updateProfileConnState(device, PROFILE_HEADSET, previousState, currentState);
    }

    /**
     * Runs on the executor, so the map clear and proxy work stay in order with queued device
     * updates.
     */
    public final void onAdapterStateChanged(int state) {
        processAdapterStateChange(state);
    }

    /**
     * Moved onto the executor so the proxy assignment and the seeding of the map are serialized
     * with broadcast-driven updates.
     */
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Logger.info(TAG, "onServiceConnected profile=" + profile);
        executor.execute(() -> onProfileProxyConnected(profile, proxy));
    }

    @Override
    public void onServiceDisconnected(int profile) {
        Logger.info(TAG, "onServiceDisconnected profile=" + profile);
        executor.execute(() -> onProfileProxyDisconnected(profile));
    }

    /**
     * The proxy field is set before its check method runs, because the check methods return early
     * when the field is null.
     */
    public final void onProfileProxyConnected(int profile, BluetoothProfile proxy) {
        switch (profile) {
            case PROFILE_HEADSET:
                headsetProxy = (BluetoothHeadset) proxy;
                checkHeadsetConnectedDevices();
                break;
            case PROFILE_A2DP:
                a2dpProxy = (BluetoothA2dp) proxy;
                checkA2dpConnectedDevices();
                break;
            case PROFILE_A2DP_SINK:
                checkA2dpSinkConnectedDevices();
                break;
            case PROFILE_HEADSET_CLIENT:
                checkHeadsetClientConnectedDevices();
                break;
            default:
                break;
        }
    }

    /**
     * Nulls the field and closes the proxy, so the next adapter-on event requests it again.
     */
    public final void onProfileProxyDisconnected(int profile) {
        switch (profile) {
            case PROFILE_HEADSET:
                closeHeadsetProxy();
                break;
            case PROFILE_A2DP:
                closeA2dpProxy();
                break;
            case PROFILE_HEADSET_CLIENT:
                closeHeadsetClientProxy();
                break;
            case PROFILE_A2DP_SINK:
                closeA2dpSinkProxy();
                break;
            default:
                break;
        }
    }

    /**
     * Public and non-final, so a subclass can override it to act on changes; here it only logs.
     */
    public void notifyDeviceConnState(String address, int domain, boolean connected) {
        Logger.info(TAG, "onBtDevConnStateChanged " + address + ", " + domain + ", " + connected);
    }


    /**
     * Returns an empty string on every failure: null context, null adapter, either permission
     * missing, a null address, or the placeholder value.
     */
    @SuppressLint("MissingPermission")
    public final String getLocalBtAddress() {
        if (appContext == null) {
            Logger.warn(TAG, "context is null");
            return "";
        }
        if (classicAdapter != null) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(appContext, "android.permission.LOCAL_MAC_ADDRESS") != PackageManager.PERMISSION_GRANTED) {
                Logger.warn(TAG, "Mission Manifest.permission.BLUETOOTH or android.permission.LOCAL_MAC_ADDRESS");
                return "";
            }
            String localBtAddr = classicAdapter.getAddress();
            if (localBtAddr == null) {
                Logger.warn(TAG, "Get Local Bt Address is null ");
                return "";
            }
            Logger.verbose(TAG, "Get Bt Address: "+ BleUtil.maskAddress(localBtAddr));
            // This fixed value is handled as the missing LOCAL_MAC_ADDRESS permission case that
            // the log message names.
            if (localBtAddr.equals("02:00:00:00:00:00")) {
                Logger.warn(TAG, "Mission Manifest.permission.LOCAL_MAC_ADDRESS as system app");
                return "";
            }
            return localBtAddr;
        } else {
            Logger.warn(TAG, "BT No Supported");
            return "";
        }

    }

    /**
     * Returns 0 on success and -3 if already initialized. Proxies are requested only if the
     * adapter is enabled now; otherwise a later STATE_ON broadcast requests them through
     * processAdapterStateChange.
     */
    public int register() {
        if (initialized) {
            Logger.warn(TAG, "BluetoothAdapterStateReceiver already initiated");
            return -3;
        }

        if (!receiverRegistered) {
            IntentFilter intentfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentfilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            intentfilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

            // The RECEIVER_EXPORTED flag is passed only above TIRAMISU (API 33); at or below that,
            // the flagless overload is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(this, intentfilter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(this, intentfilter);
            }
            receiverRegistered = true;
        }

        if (bleAdapter != null && bleAdapter.isEnabled()) {
            getAllProfileProxies();
        }

        initialized = true;

        return 0;
    }

    /**
     * Returns -2 when register has not succeeded. Proxies are closed before the receiver is
     * removed; connectedDevices is left as it is.
     */
    public final int unregister() {
        if (!initialized) {
            Logger.warn(TAG, "BluetoothAdapterStateReceiver not initiated");
            return -2;
        }
        closeAllProxies();
        // unregister listener
        if (receiverRegistered) {
            appContext.unregisterReceiver(this);
            receiverRegistered = false;
        }
        initialized = false;
        return 0;
    }


    /**
     * Calls isLeEnabled through reflection; any failure, including a null bleAdapter, is caught
     * and gives false.
     */
    public final boolean isBleEnabled() {
        boolean enabthe = false;
        try {
            Method isLeEnable = bleAdapter.getClass().getDeclaredMethod("isLeEnabled");
            enabthe = (boolean) isLeEnable.invoke(bleAdapter);
        } catch (Exception e) {
            Logger.warn(TAG, "Exception in get BLE state, e =" + e);
        }
        Logger.info(TAG, "Ble state = " + enabthe);

        return enabthe;

    }
}
