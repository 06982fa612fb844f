/*
 * Wraps the platform Bluetooth adapter for the SDK. It covers adapter on/off, classic discovery
 * and LE scanning, bonded and connected device lists, and a per-address cache of virtual addresses
 * kept in shared preferences. Every notify method posts its callback to the main handler and walks
 * a copy of the listener list, so a listener may add or remove listeners while it is being called.
 * StateReceiver turns system broadcasts into these notifications and into updates of the device
 * records held by deviceManager. handleConnection is the central path for connection status: it
 * updates the record, cancels a matching ConnectTimeoutTask, calls listeners and prunes records
 * after a failure or disconnect. registerStateReceiver must have run before any broadcast is seen,
 * and startConnectTimeout arms a 60-second timer that reports status 5 unless handleConnection
 * stops it first.
 */
package app.bluetooth.dispatch;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import bluetooth.device.BluetoothDeviceInfo;

import com.xiaomi.aivsbluetoothsdk.constant.TrackEvent;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.PreferencesHelper;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * bluetooth base class
 * 蓝牙基类
 */
@SuppressLint("MissingPermission")
public class BluetoothBase {
    static {
        // Runs once, when the class is first initialized; if the native library cannot be found,
        // an UnsatisfiedLinkError aborts class initialization and no instance can be built.
        System.loadLibrary("xm_bluetooth");
    }

    public static final String TAG = "BluetoothBase";
    /**
     * Created lazily by addEventListener and null until the first add, which is why every notify
     * runnable checks it for null before copying it.
     */
    public ArrayList<IBluetoothEventListener> listeners;
    public BluetoothEngine2 deviceManager;
    /**
     * Read once in the constructor and passed as the second argument of every adapter-status
     * notification.
     */
    public boolean bleSupported = false;  // System Ble Feature ?
    /**
     * Cache filled by getPhoneVirtualAddress; it is reused only while it holds exactly 4 bytes.
     */
    public byte[] phoneVirtualAddress = null;
    /**
     * Non-null exactly while the receiver is registered, so register and unregister use it as
     * their guard against doing the same work twice.
     */
    public StateReceiver stateReceiver; // 注册了广播，有需要时才监听
    /**
     * May be null on hardware without Bluetooth; getRemoteDevice and isBluetoothEnabled retry
     * getDefaultAdapter, and the other methods return false, null or nothing.
     */
    public BluetoothAdapter adapter;
    /**
     * At most one timeout is pending: startConnectTimeout cancels the previous task before it
     * stores a new one, and stopConnectTimeout clears the field.
     */
    public ConnectTimeoutTask connectTimeoutTask;

    /**
     * The main context is stored first because later calls read it back through
     * CommonUtil.getMainContext. A missing adapter is only logged, so the object is still built.
     */
    public BluetoothBase(@NonNull Context mainContext, @NonNull BluetoothEngine2 deviceManager) {
        CommonUtil.setMainContext(mainContext);
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }
        this.deviceManager = deviceManager;
        bleSupported = mainContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * EDR or BLE
     */
    public int getTransportType() {
        // Fixed value 2 for this class; the method is not final, so a subclass can report a
        // different transport.
        return 2;
    }

    /**
     * 添加一个Listener
     *
     * @return 是否添加成功
     */
    public boolean addEventListener(IBluetoothEventListener listener) {
        // listener.getClass() throws NullPointerException for a null listener, so a null can never
        // be added to the list.
        XLog.i(TAG, "addBluetoothEventLister:" + listener.getClass().getName());
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // ArrayList allows duplicates: a listener added twice gets every event twice, and one
        // removeEventListener call removes only one of the two entries.
        return listeners.add(listener);
    }

    /**
     * 移除一个Listener
     *
     * @param listener -需要移除的Listener
     * @return 是否移除成功
     */
    public boolean removeEventListener(IBluetoothEventListener listener) {
        // Returns false when the listener is null, when no listener was ever added, or when this
        // listener is not in the list.
        return listener != null && listeners != null && listeners.remove(listener);
    }

    /**
     * 调用系统API获取经典蓝牙地址
     */
    @SuppressLint("HardwareIds")
    public static String getLocalMacAddress() {
        // The empty string is the result whenever the adapter is absent or the reflective lookup
        // fails.
        String bluetoothMacAddress = "";
        // 获取本地蓝牙适配器
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mBtAdapter) {
            try {
                //局部反射
                Field field = mBtAdapter.getClass().getDeclaredField("mService");
                field.setAccessible(true);
                Object bluetoothManagerService = field.get(mBtAdapter);
                if (bluetoothManagerService != null) {
                    Method method = bluetoothManagerService.getClass().getMethod("getAddress");
                    bluetoothMacAddress = (String) method.invoke(bluetoothManagerService);
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "getAddress", e);
            }
        }
        XLog.i(TAG, "-getBluetoothMacAddress- bluetoothMacAddress : " + bluetoothMacAddress);
        return bluetoothMacAddress;
    }

    public void notifyA2dpStatus(final BluetoothDeviceExt device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    // The copy is taken on the main thread at delivery time. A listener that
                    // removes itself during the loop therefore causes no
                    // ConcurrentModificationException, and the change applies from the next event
                    // on.
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onA2dpStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifyActiveDeviceChanged(final BluetoothDevice device) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onActiveDeviceChanged(device);
                    }
                }
            }
        });
    }

    public void notifyAdapterStatus(final boolean enable, final boolean ble) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onAdapterStatus(enable, ble);
                    }
                }
            }
        });
    }

    public void notifyBleStatus(final BluetoothDeviceExt device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onBleStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifyBondStatus(final BluetoothDeviceExt device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onBondStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifyDeviceCommand(final BluetoothDeviceExt device, final CommandBase command) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onDeviceCommand(device, command);
                    }
                }
            }
        });
    }

    public void notifyDeviceData(final BluetoothDeviceExt device, final byte[] data) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    /**
     * Unlike the notify methods, this routes UUID results to the EDR manager and not to the
     * listeners. Posting keeps that call on the main thread, in order with the other posted
     * callbacks.
     */
    public void handleUuids(final BluetoothDeviceInfo deviceInfo, final ParcelUuid[] uuids) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                deviceManager.getEdrManager().onDeviceUuidsDiscovery(deviceInfo, uuids);
            }
        });
    }

    public void notifyDeviceVoiceData(final BluetoothDeviceExt device, final byte[] data) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    public void notifyDiscovery(final BluetoothDeviceExt device) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onDiscovery(device);
                    }
                }
            }
        });
    }

    public void notifyDiscoveryStatus(final boolean isStart, final boolean isEdr) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onDiscoveryStatus(isStart, isEdr);
                    }
                }
            }
        });
    }

    public void notifyError(final BluetoothDeviceExt device, final BaseError error) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onError(device, error);
                    }
                }
            }
        });
    }

    public void notifyHfpStatus(final BluetoothDeviceExt device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onHfpStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifyPowerMode(final BluetoothDeviceExt device, final int powerMode) {
        // The new power mode is written into the device at once, before posting, so code that
        // reads the device before the listeners run already sees the new value. A null device
        // throws here.
        device.setPowerMode(powerMode);
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onPowerMode(device, powerMode);
                    }
                }
            }
        });
    }

    public void notifyServiceConnectionStatus(final int serviceID, final int isConnected) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onServiceConnectionStatus(serviceID, isConnected);
                    }
                }
            }
        });
    }

    public void notifySppStatus(final BluetoothDeviceExt device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onSppStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifySystemA2dpStatus(final BluetoothDevice device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onSystemA2dpStatus(device, state);
                    }
                }
            }
        });
    }

    public void notifySystemHfpStatus(final BluetoothDevice device, final int state) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onSystemHfpStatus(device, state);
                    }
                }
            }
        });
    }

    /**
     * The null guard makes repeated calls harmless: the receiver is built and registered only once
     * until unregisterStateReceiver clears it.
     */
    public void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            int sdkInt = Build.VERSION.SDK_INT;
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothDevice.ACTION_UUID);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            // The active-device actions are written as literal strings; onReceive matches these
            // same literals in its switch.
            filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED");
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // On API level 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED.
            // Older levels use the two-argument overload, which has no such flag.
            if (sdkInt >= 33) {
                CommonUtil.getMainContext().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CommonUtil.getMainContext().registerReceiver(stateReceiver, filter);
            }
        }
    }

    /**
     * Final, so subclasses keep the unregister-then-clear order that lets registerStateReceiver
     * register again later.
     */
    public final void unregisterStateReceiver() {
        if (stateReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * 比较是否是同一个设备
     */
    public boolean isSameAddress(BluetoothDevice newDevice, BluetoothDevice oldDevice) {
        // 只判断地址
        return newDevice != null && oldDevice != null && newDevice.getAddress().equals(oldDevice.getAddress());
    }

    /**
     * Tied to garbage collection: when the instance is collected, the receiver is unregistered
     * before the superclass finalizer runs.
     */
    @Override
    public void finalize() throws Throwable {
        unregisterStateReceiver();
        super.finalize();
    }

    /**
     * disable system BT
     */
    public boolean disableBluetooth() {
        // Returns false when there is no adapter or when disable() is refused.
        if (adapter == null) {
            return false;
        }

        // An adapter that is already off skips disable() and still counts as success.
        if (adapter.isEnabled() && !adapter.disable()) {
            return false;
        }
        // The disabled status is reported right away, on top of any STATE_OFF broadcast the
        // receiver may deliver later.
        notifyAdapterStatus(false, bleSupported);
        return true;
    }

    /**
     * Enable system BT
     */
    public boolean enableBluetooth() {
        // Here, and only here, the method returns false.
        if (adapter == null) {
            XLog.i(TAG, "-enableSystemBluetooth- mBluetoothAdapter is null.");
            notifyAdapterStatus(false, bleSupported);
            return false;
        }

        // Three outcomes. If the adapter is already on, listeners get enabled=true. If enable() is
        // accepted, nothing is reported here, and the STATE_ON broadcast reaches listeners through
        // StateReceiver. If enable() is refused, listeners get enabled=false, yet the method still
        // returns true.
        try {
            if (adapter.isEnabled()) {
                notifyAdapterStatus(true, bleSupported);
            } else if (!adapter.enable()) {
                notifyAdapterStatus(false, bleSupported);
            }
            return true;
        } catch (Exception e) {
            // Any exception from the adapter calls is logged, and the method returns false.
            XLog.e(TAG, "SaveFile IOException", e);
        }
        return false;
    }

    /**
     * Get LeScanner
     */
    public BluetoothLeScanner getBluetoothLeScanner() {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    /**
     * Reads what saveDeviceVirtualAddress stored: the key is the device address and the value is a
     * hex string converted back to bytes. Returns null if nothing was saved for that address.
     */
    public byte[] loadDeviceVirtualAddress(String address) {
        byte[] virtualAddress = null;

        SharedPreferences mPreferences = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext());
        // 默认值为null
        String sVirtualAddress = mPreferences.getString(address, null);
        if (sVirtualAddress != null) {
            XLog.i(TAG, "Get Device bleAddress:" + address + " sVirtualAddress:" + sVirtualAddress);
            virtualAddress = CHexConver.hexStringToByteArray(sVirtualAddress);
        }

        return virtualAddress;
    }

    /**
     * Get the set of paired (bonded) devices.
     */
    public List<BluetoothDevice> getBondedDevices() {
        // A null result means no adapter, while an empty list means no bonded devices, so callers
        // can tell the two cases apart.
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        // getBondedDevices is called twice, once for the null check and once to copy the set.
        if (adapter.getBondedDevices() != null) {
            bluetoothDevices.addAll(adapter.getBondedDevices());
        }
        return bluetoothDevices;
    }

    /**
     * Get the set of paired (bonded) BLE devices.
     */
    public List<BluetoothDevice> getBleDevices() {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return null;
        }
        //获取已配对的设备列表
        List<BluetoothDevice> bleDevice = new ArrayList<>();
        Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
        for (BluetoothDevice btd : bluetoothDevices) {
            // Dual-mode devices count as LE here, so only pure classic devices are left out.
            if (btd.getType() == BluetoothDevice.DEVICE_TYPE_LE || btd.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {// 合并设备也返回
                bleDevice.add(btd);

            }
        }
        return bleDevice;
    }

    /**
     * 实现设备虚拟地址的缓存
     */
    public byte[] getPhoneVirtualAddress() {
        // Without a main context the method returns null before it touches the cache or the
        // config.
        if (CommonUtil.getMainContext() == null) {
            XLog.w(TAG, "main context is null. error");
            return null;
        }

        // A cached value is reused only when it has the expected 4 bytes.
        if ((phoneVirtualAddress != null) && phoneVirtualAddress.length == 4) {
            XLog.i(TAG, "-getPhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(phoneVirtualAddress, phoneVirtualAddress.length));
            return phoneVirtualAddress;
        }

        String addrTmp = getLocalMacAddress();
        // The MAC is used only when it is non-empty and not the fixed "02:00:00:00:00:00" value;
        // otherwise the config fallback below applies.
        if (!TextUtils.isEmpty(addrTmp) && !addrTmp.equals("02:00:00:00:00:00")) {
            byte[] addressToby = CHexConver.addressCovertToByteArray(addrTmp);
            if (addressToby != null && addressToby.length >= 6) {
                phoneVirtualAddress = new byte[4];
                // Takes the last four of the six address bytes. For example, "AA:BB:CC:DD:EE:FF"
                // gives {CC, DD, EE, FF}.
                System.arraycopy(addressToby, 2, phoneVirtualAddress, 0, 4);
                XLog.i(TAG, "-getPhoneVirtualAddress- get edr mac addr : " + addrTmp + "virtual Addr: " + CHexConver.byte2HexStr(phoneVirtualAddress, phoneVirtualAddress.length));
            }
        }

        // Config fallback. The config entry must hold at least 4 bytes, or arraycopy throws. The
        // field is assigned here too, so the fallback is cached and returned on later calls.
        if (phoneVirtualAddress == null || phoneVirtualAddress.length != 4) {
            phoneVirtualAddress = new byte[4];
            System.arraycopy(deviceManager.getConfig().getBytes("rcsp.ble.virtualAddress"), 0, phoneVirtualAddress, 0, 4);
        }
        XLog.i(TAG, "-getCachePhoneVirtualAddress- mVirtualAddr : " + CHexConver.byte2HexStr(phoneVirtualAddress, phoneVirtualAddress.length));

        return phoneVirtualAddress;
    }

    /**
     * The proxy itself arrives asynchronously through the ServiceListener; true only means the
     * platform accepted the request.
     */
    public boolean getProfileProxy(BluetoothProfile.ServiceListener listener, int serviceID) {

        if (adapter == null || CommonUtil.getMainContext() == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        XLog.i(TAG, "before getProfileProxy profile:" + serviceID);
        // The serviceID is passed through as the platform profile constant.
        return adapter.getProfileProxy(CommonUtil.getMainContext(), listener, serviceID);
    }

    /**
     * A null address is ignored; otherwise the saved hex entry for that address is deleted.
     */
    public void removeDeviceVirtualAddress(String address) {
        if (address != null) {
            XLog.i(TAG, "Remove DeviceVirtualAddress" + address);
            PreferencesHelper.remove(CommonUtil.getMainContext(), address);
        }
    }

    /**
     * Returns the hex string that was written, or null when virtualAddress is null and nothing was
     * stored.
     */
    public String saveDeviceVirtualAddress(String address, byte[] virtualAddress) {
        String sVirtualAddress = null;
        if (virtualAddress != null) {
            sVirtualAddress = CHexConver.byte2HexStr(virtualAddress, virtualAddress.length);
            XLog.i(TAG, "Set Device bleAddress:" + address + " sVirtualAddress:" + sVirtualAddress);
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(), address, sVirtualAddress);
        }
        return sVirtualAddress;
    }

    /**
     * Get Remote Device
     */
    public BluetoothDevice getRemoteDevice(String address) {
        BluetoothDevice device = null;
        // Null or empty addresses return null without touching the adapter.
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (adapter == null) {
            return null;
        }

        // The platform's getRemoteDevice throws IllegalArgumentException for a malformed address.
        // That is caught and logged here, and null is returned.
        try {
            device = adapter.getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getRemoteDevice Exception " + e.getMessage() + "\n targetAddress:" + address, e);
        }
        return device;
    }

    /**
     * Uses a freshly fetched default adapter rather than the adapter field. Returns null rather
     * than an empty list when no connected device is found, and callers test for null.
     */
    public List<BluetoothDevice> getSystemConnectedDevices() {
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            // The state comes from getAdapterState's reflective call; when reflection fails it is
            // -1, and the bonded-device scan is skipped.
            int state = getAdapterState(mBluetoothAdapter);

            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothAdapter.STATE_DISCONNECTED) {
                Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
                XLog.i(TAG, "-getSystemConnectedBtDeviceList- devices:" + bondedDevices.size());
                for (BluetoothDevice device : bondedDevices) {
                    // Each bonded device is tested with the reflective isConnected, which gives
                    // false whenever reflection fails, so such devices are left out.
                    boolean isConnected = isDeviceConnected(device);
                    XLog.i(TAG, "-getSystemConnectedBtDeviceList- bonded device:" + (device == null ? "null" : device.getName()) + ", Addr : " + device.getAddress() + ", isConnected : " + isConnected);
                    if (isConnected) {
                        bluetoothDevices.add(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getSystemConnectedBtDeviceList", e);
        }

        if (bluetoothDevices.size() > 0) {
            return bluetoothDevices;
        }

        return null;
    }

    /**
     * BluetoothAdapter is enabled or not
     */
    public boolean isBluetoothEnabled() {
        // Retries the default adapter in case none was available at construction.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
        }
        // Both a main context and an adapter are required; without either, the result is false.
        return CommonUtil.getMainContext() != null && adapter != null && adapter.isEnabled();
    }

    /**
     * Start Discovery
     *
     * @return boolean value : Start Discovery successful or not.
     */
    public boolean startDiscovery() {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return adapter.startDiscovery();
    }

    /**
     * Start LeScan
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback mScanCallback) {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return adapter.startLeScan(mScanCallback);
    }

    /**
     * Stop Discovery
     *
     * @return boolean value : cancel Discovery successful or not.
     */
    public boolean cancelDiscovery() {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        return adapter.cancelDiscovery();
    }

    /**
     * Is discovering
     */
    public boolean isDiscovering() {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return false;
        }
        // Without the Bluetooth permission check passing, false is returned instead of asking the
        // adapter.
        if (!CommonUtil.isBluetoothPermissionGrantedForS()) {
            XLog.e(TAG, "isDiscovering: permission is not granted.");
            return false;
        }
        return adapter.isDiscovering();
    }

    /**
     * Stop LeScan
     */
    public void stopLeScan(BluetoothAdapter.LeScanCallback mScanCallback) {
        if (adapter == null) {
            XLog.e(TAG, "this device is not supported bluetooth.");
            return;
        }
        adapter.stopLeScan(mScanCallback);
    }

    /**
     * Check device is system connected or not
     *
     * @param checkDev 需要检查的device
     */
    public boolean isSystemConnected(BluetoothDevice checkDev) {
        // List.contains relies on BluetoothDevice.equals, which compares addresses, so a different
        // object for the same address still matches.
        List<BluetoothDevice> systemConnectedDevices = getSystemConnectedDevices();
        return systemConnectedDevices != null && systemConnectedDevices.size() != 0 && systemConnectedDevices.contains(checkDev);
    }

    public void startConnectTimeout(BluetoothDeviceExt deviceExt) {
        // Only one timer exists at a time; a new connect attempt replaces the pending one.
        stopConnectTimeout();
        connectTimeoutTask = new ConnectTimeoutTask(deviceExt);
        // After 60 000 ms the task reports the attempt as failed, unless handleConnection or
        // stopConnectTimeout removes it from the handler first.
        CommonUtil.getMainHandler().postDelayed(connectTimeoutTask, 60 * 1000L);
    }

    /**
     * Final, so the remove-then-clear order cannot be changed by a subclass. Calling it with no
     * pending task does nothing.
     */
    public final void stopConnectTimeout() {
        if (connectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
            XLog.d(TAG, "stop connect timeout task.");
        }
    }

    /**
     * Reports the end of a connect attempt: result 0 as connected (status 4), any other result as
     * a failed connection (status 5).
     */
    public void notifyConnectResult(BluetoothDeviceExt device, int result) {
        handleConnection(device, result == 0 ? 4 : 5);
    }

    /**
     * 鉴定系统已连接设备中是否有经典蓝牙设备
     */
    public boolean hasClassicDevice() {
        // getSystemConnectedDevices returns null when nothing is connected, hence the null check.
        List<BluetoothDevice> deviceList = getSystemConnectedDevices();
        if (deviceList != null && deviceList.size() != 0) {
            for (BluetoothDevice bluetoothDevice : deviceList) {
                // Dual-mode devices do not count; only DEVICE_TYPE_CLASSIC makes this return true.
                if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    return true;
                }
            }
        }
        return false;
    }

    public void notifyPlaceholder(final BluetoothDeviceExt device, final int state, final int state2) {
        // 异步回调
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                    }
                }
            }
        });
    }

    /**
     * 封装调用蓝牙连接状态通知的公共方法
     *
     * @param device 蓝牙设备
     * @param status 连接状态
     */
    public void handleConnection(BluetoothDeviceExt device, int status) {
        // Logging and the null check run on the caller's thread; all the state changes below run
        // later, on the main handler.
        XLog.e(TAG, "onConnection status :" + status + ", device:" + device);
        // 异步回调
        if (CommonUtil.getMainHandler() == null) {
            XLog.e(TAG, "onConnection getMainHandler null !!!!");
        }
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // For statuses 4 and 2, a device without an EDR name takes the system device's
                // name, so listeners see a name.
                if (status == 4 || status == 2) {
                    if (device != null && TextUtils.isEmpty(device.getEdrName()) && device.getEdrDevice() != null) {
                        device.setEdrName(device.getEdrDevice().getName());
                    }
                }

                // For the same statuses, the device's virtual address is saved under its BLE
                // address, so loadDeviceVirtualAddress can read it back after a restart.
                if (status == 4 || status == 2) {
                    if (device != null && device.getBleAddress() != null && device.getDeviceVirtualAddress() != null) {
                        saveDeviceVirtualAddress(device.getBleAddress(), device.getDeviceVirtualAddress());
                    }
                }

                // With no matching record, both flags below stay false, so the callback always
                // reaches listeners.
                BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByExt(device);
                boolean isAlreadyConnected;
                boolean isNotConnected;
                if (deviceInfo != null) {
                    XLog.i(TAG, "onConnection Find:" + deviceInfo);
                    // A status-4 event for a record whose channel status is already 2 is treated
                    // as a duplicate. The record is still updated and the timer still stopped, but
                    // the return further down skips the listener callbacks.
                    isAlreadyConnected =
                            status == 4
                                    && deviceInfo.getChannelStatus() == 2;
                    // A status-0 event for a record already at 0 is only logged; listeners are
                    // still called.
                    isNotConnected =
                            status == 0
                                    && deviceInfo.getChannelStatus() == 0;
                    // The new status is stored before the timeout check and the early return, so
                    // the record stays current even when listeners are skipped.
                    deviceInfo.setChannelStatus(status);

                    // A failure or disconnect resets the auth stage to 0, so the next connection
                    // starts authentication from the beginning.
                    if (status == 5 || status == 0) {
                        deviceInfo.setAuthStage(0);
                    }
                } else {
                    XLog.e(TAG, "onConnection Find device :" + device + " failed.");
                    isAlreadyConnected = false;
                    isNotConnected = false;
                }

                // Any status except 1 for the device being timed cancels the timer. A match on
                // either the EDR or the BLE address is enough, and status 1 leaves the timer
                // running.
                if (connectTimeoutTask != null && device != null && status != 1) {
                    if (isSameAddress(device.getEdrDevice(), connectTimeoutTask.getDevice().getEdrDevice())
                            || isSameAddress(device.getBleDevice(), connectTimeoutTask.getDevice().getBleDevice())) {
                        stopConnectTimeout();
                    }
                }

                if (isAlreadyConnected) {
                    XLog.w(TAG, "onConnection: already connected, not handle callback.");
                    return;
                }

                if (isNotConnected) {
                    XLog.w(TAG, "onConnection: already disconnected, but still callback.");
                }

                // The failure reason shown here is the one set on the device, for example by
                // ConnectTimeoutTask before it reports status 5.
                if (status == 5 || status == 0) {
                    XLog.e(TAG, "onConnection.reason:" + TrackEvent.getConnectFailReasonString(device.getFailedReason()));
                }

                // For a device matching isM75A that is an LE audio device and reports status 4,
                // the record's auth stage is forced to 3.
                if (CommonUtil.isM75A(device.getVendorID(), device.getProductID())
                        && status == 4
                        && device.isLeAudioDevice()) {
                    if (deviceInfo != null && deviceInfo.getAuthStage() != 3) {
                        XLog.i(TAG, "onConnection: connection ok ,but Auth Stage not ok.");
                        deviceInfo.setAuthStage(3);
                    }
                }

                if (listeners != null) {
                    XLog.i(TAG, "onConnection: start to callback.");
                    // A copy is iterated, as in the notify methods, so listeners can change the
                    // list while they are being called.
                    for (IBluetoothEventListener listener : new ArrayList<>(listeners)) {
                        listener.onConnection(device, status);
                    }
                } else {
                    XLog.i(TAG, "onConnection: mBluetoothEventListenerSet is null");
                }

                // Runs after the listeners, so they still see the record before it is pruned.
                if (status == 5 || status == 0) {
                    deviceManager.getDeviceManager().logConnectedDevices();
                    if (deviceInfo != null) {
                        // Records are removed in two cases: a known VID/PID that matches one of
                        // the listed model checks, or an unknown VID/PID. Records of any other
                        // known model are kept.
                        if (
                                !CommonUtil.isUnknownVidPid(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                        && (
                                        CommonUtil.isN75(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isN74(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isN79(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isN77S(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isN76(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isO71(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isO73(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isO76(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isO77(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                                || CommonUtil.isFindDevice(deviceInfo.getVendorId(), deviceInfo.getProductId())
                                )
                        ) {
                            XLog.i(TAG, "onConnection: (1)remove the current devinfo" + deviceInfo);
                            deviceManager.getDeviceManager().removeDevice(deviceInfo);
                        } else if (CommonUtil.isUnknownVidPid(deviceInfo.getVendorId(), deviceInfo.getProductId())) {
                            XLog.i(TAG, "onConnection: (2)remove the current devinfo" + deviceInfo);
                            deviceManager.getDeviceManager().removeDevice(deviceInfo);
                        }
                    }
                    // Runs for every failure or disconnect, whether or not a record was found,
                    // keyed by the device's EDR address.
                    deviceManager.getDeviceManager().removeDisconnectedByAddress(device.getEdrAddress());
                }
            }
        });

    }

    /**
     * Calls the adapter's non-public getConnectionState by reflection; -1 means a null adapter or
     * a failed call.
     */
    public static int getAdapterState(BluetoothAdapter adapter) {
        int stateTmp = -1;
        try {
            if (adapter != null) {
                Method getConnectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                getConnectionState.setAccessible(true);
                stateTmp = (int) getConnectionState.invoke(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "invoke getConnectionState exception", e);
        }
        XLog.i(TAG, "BluetoothAdapter state : " + stateTmp);
        return stateTmp;
    }

    /**
     * Calls BluetoothDevice's non-public isConnected by reflection; false covers a null device, a
     * failed call and a device that is not connected.
     */
    public static boolean isDeviceConnected(BluetoothDevice device) {
        boolean result = false;
        try {
            if (device != null) {
                Method getConnectionState = BluetoothDevice.class.getDeclaredMethod("isConnected");
                getConnectionState.setAccessible(true);
                result = (boolean) getConnectionState.invoke(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "invoke isConnected exception", e);
        }
        return result;
    }

    /**
     * 监听系统蓝牙广播并分发
     */
    public class StateReceiver extends BroadcastReceiver {
        /**
         * Handles every action added in registerStateReceiver. Since it is registered without a
         * handler, onReceive runs on the main thread.
         */
        public StateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent or action ends handling without effect.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (adapter != null) {
                        try {
                            int currentState = adapter.getState();
                            XLog.i(TAG, "recv action : ACTION_STATE_CHANGED, state : " + currentState);

                            // Only the final states are reported; intermediate turning-on and
                            // turning-off states are logged and then ignored.
                            if (BluetoothAdapter.STATE_OFF == currentState) {
                                notifyAdapterStatus(false, bleSupported);
                            } else if (BluetoothAdapter.STATE_ON == currentState) {
                                notifyAdapterStatus(true, bleSupported);
                            }
                        } catch (Exception e) {
                            XLog.e(TAG, "state changed exception:" + e);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    BluetoothDevice conDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (conDev != null) {
                        // An unknown device still gets a record built from it, so the ACL flag and
                        // the BLE notification have a target.
                        BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(conDev);
                        if (deviceInfo == null){
                            XLog.i(TAG, "onConnection Find device :" + conDev + " not exist.");
                            deviceInfo = new BluetoothDeviceInfo(conDev);
                        }

                        deviceInfo.setAclConnected(true);
                        XLog.i(TAG, "onReceive: ACTION_ACL_CONNECTED,  device : " + deviceInfo);

                        // Only LE or dual devices produce a BLE status of 4; a classic ACL connect
                        // only sets the flag.
                        if (conDev.getType() == BluetoothDevice.DEVICE_TYPE_LE || conDev.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            notifyBleStatus(deviceInfo.getDeviceExt(), 4);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BluetoothDevice disconnectedDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (disconnectedDev != null) {
                        XLog.w(TAG, "onReceive: ACTION_ACL_DISCONNECTED, device:" + disconnectedDev.getName() + " type:" + disconnectedDev.getType());
                        // Disconnects of devices with no record are only logged.
                        BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(disconnectedDev);
                        if (deviceInfo != null) {
                            deviceInfo.setAclConnected(false);
                            // A dual-mode device takes both branches: listeners get the BLE
                            // disconnect, and the EDR manager handles the classic disconnect.
                            if (disconnectedDev.getType() == BluetoothDevice.DEVICE_TYPE_LE || disconnectedDev.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                notifyBleStatus(deviceInfo.getDeviceExt(), BluetoothProfile.STATE_DISCONNECTED);
                            }
                            if (disconnectedDev.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || disconnectedDev.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                deviceManager.getEdrManager().handleClassicStatus(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
                            }
                        } else {
                            XLog.w(TAG, "onReceive: ACTION_ACL_DISCONNECTED deviceInfo null");
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        int bondState = device.getBondState(); // 获取配对状态
                        BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(device);
                        if (deviceInfo != null) {
                            deviceInfo.setType(device.getType());
                            // The reason extra defaults to 0 when the broadcast carries none.
                            deviceInfo.setBondReason(intent.getIntExtra("android.bluetooth.device.extra.REASON", 0));
                            XLog.i(TAG, "name: " + device.getName() + " type: " + device.getType() + " address: " + device.getAddress() + " bond state: " + bondState + " bond reason: " + deviceInfo.getBondReason());
                            XLog.i(TAG, "[deviceInfo]isAclConnected: " + deviceInfo.isAclConnected() + " mChannelStatus: " + deviceInfo.getChannelStatus());
                            // A bond loss while there is no ACL link and the channel status is 1
                            // is kept from listeners; every other bond change is forwarded.
                            if (!deviceInfo.isAclConnected() && deviceInfo.getChannelStatus() == 1 && bondState == BluetoothDevice.BOND_NONE) {
                                XLog.i(TAG, "onReceive: ACTION_BOND_STATE_CHANGED not callback to the listeners");
                            } else {
                                notifyBondStatus(deviceInfo.getDeviceExt(), bondState);
                            }
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_UUID:
                    BluetoothDevice uuidDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (uuidDev != null) {
                        Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                        BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(uuidDev);
                        if (deviceInfo == null) {
                            XLog.w(TAG, "onReceive: ACTION_UUID no device :" + uuidDev.getAddress() + "on list");
                            // This return leaves onReceive entirely, not just the switch case.
                            return;
                        }
                        deviceInfo.setType(uuidDev.getType());
                        if (uuids == null) {
                            // A broadcast without UUIDs is still forwarded, with null, so the EDR
                            // manager learns that discovery finished empty.
                            handleUuids(deviceInfo, null);
                            XLog.d(TAG, "onReceive: ACTION_UUID no uuids");
                            return;
                        }
                        ParcelUuid[] parcelUuids = new ParcelUuid[uuids.length];
                        for (int i = 0; i < uuids.length; i++) {
                            // Each Parcelable is converted through its string form into a
                            // ParcelUuid before it is forwarded.
                            parcelUuids[i] = ParcelUuid.fromString(uuids[i].toString());
                            XLog.d(TAG, "onReceive: ACTION_UUID " + parcelUuids[i].toString());
                        }
                        handleUuids(deviceInfo, parcelUuids);
                    }
                    break;
                case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                    BluetoothDevice ppState = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (ppState != null) {
                        // Playing-state changes are only logged; no listener is called.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        XLog.w(TAG, "onReceive: ACTION_PLAYING_STATE_CHANGED, device:" + ppState.getName() + " state:" + state);
                    }
                    break;
                case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED":
                    BluetoothDevice activeDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (activeDev != null) {
                        XLog.w(TAG, "onReceive: A2DP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + activeDev.getName() + " type:" + activeDev.getType());
                        // Unlike the HFP variant below, the A2DP active-device change is forwarded
                        // to listeners.
                        notifyActiveDeviceChanged(activeDev);
                    }
                    break;
                case "android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED":
                    BluetoothDevice headActiveDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (headActiveDev != null) {
                        XLog.w(TAG, "onReceive: HFP_ACTION_ACTIVE_DEVICE_CHANGED, device:" + headActiveDev.getName() + " type:" + headActiveDev.getType());
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    BluetoothDevice a2player = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (a2player != null) {
                        try {
                            int a2state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                            // The record-level A2DP status goes out only for known devices, while
                            // the system-level status goes out for every device. An exception is
                            // logged, and the rest of this broadcast is skipped.
                            BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(a2player);
                            if (deviceInfo != null) {
                                XLog.i(TAG, "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName2() + ", state : " + a2state);
                                notifyA2dpStatus(deviceInfo.getDeviceExt(), a2state);
                            }
                            notifySystemA2dpStatus(a2player, a2state);
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(TAG, "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED " + e.getMessage(), e);
                        }
                    }
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    BluetoothDevice headSetDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (headSetDev != null) {
                        try {
                            int hfpstate = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                            // Same split as the A2DP case: the record-level HFP status goes only
                            // to known devices, and the system-level status goes for any device.
                            BluetoothDeviceInfo deviceInfo = deviceManager.getDeviceManager().findByDevice(headSetDev);
                            if (deviceInfo != null) {
                                XLog.i(TAG, "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + deviceInfo.getName2() + ", state : " + hfpstate);
                                notifyHfpStatus(deviceInfo.getDeviceExt(), hfpstate);
                            }
                            notifySystemHfpStatus(headSetDev, hfpstate);
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(TAG, "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED " + e.getMessage(), e);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Record the connection device, used to determine the connection timeout status
     */
    public class ConnectTimeoutTask implements Runnable {

        /**
         * The device whose connect attempt is being timed; handleConnection compares its EDR and
         * BLE devices with each incoming status.
         */
        public BluetoothDeviceExt device;

        public ConnectTimeoutTask(BluetoothDeviceExt device) {
            this.device = device;
        }

        public BluetoothDeviceExt getDevice() {
            return device;
        }

        @Override
        public void run() {
            if (device != null) {
                XLog.w(TAG, "-ConnectTaskTimeout- connect timeout, deviceExt : " + device.getName());
                // The failure reason is set before reporting, so handleConnection's failure log
                // and the listeners see it.
                device.setFailedReason(772);
                // Status 5 goes through the normal path. When the device has an EDR or BLE device,
                // that posted handling matches the task's own device and clears
                // connectTimeoutTask.
                handleConnection(device, 5);
                // The main handler runs posts in order, so release and disconnect run after the
                // status-5 handling has reached the listeners.
                CommonUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deviceManager.releaseDevice(device);
                        deviceManager.getEdrManager().disconnectEdrDevice(device.getEdrDevice());
                    }
                });
            }
        }
    }
}
