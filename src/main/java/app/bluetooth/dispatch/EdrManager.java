/*
 * Manages classic Bluetooth A2DP and HFP connections for the engine. It binds the two profile
 * proxies through the connect manager and keeps them in a2dp and headset, then reacts to engine
 * events for bonding, A2DP, HFP and adapter state. A connect attempt starts in connectEdr, which
 * records connectingDevice and runs connectEdrProfile: it bonds an unpaired device, fetches UUIDs
 * over SDP when none are cached (resuming in onDeviceUuidsDiscovery), or connects A2DP directly.
 * Profile status flows through handleA2dpStatus into notifyEdrConnectStatus, which either reports
 * the connection to the connect manager or releases the device. One retryTask at a time is posted
 * on the main handler and reports the device disconnected after TIMEOUT_MS unless a profile status
 * for that device cancels it first.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.ParcelUuid;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.constant.ErrorCode;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;
import bluetooth.device.BluetoothDeviceInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 管理传统蓝牙(A2DP/HFP)连接
 */
public class EdrManager {

    public static final String TAG = "BluetoothEdr";
    /**
     * A2DP proxy, set by profileListener when the service binds and reset to null when it unbinds;
     * while null, most queries below return a fallback value instead of asking the platform.
     */
    public BluetoothA2dp a2dp;
    /**
     * HFP proxy with the same lifecycle as a2dp, filled and cleared by profileListener.
     */
    public BluetoothHeadset headset;

    /**
     * The single pending timeout; scheduleRetry replaces it, so at most one device has a pending
     * timeout at a time.
     */
    public ConnectTask retryTask;
    /**
     * Delay in milliseconds before a posted ConnectTask reports the device disconnected.
     */
    public static final long TIMEOUT_MS = 5000L;

    /**
     * True while a bond or an SDP UUID fetch started by connectEdrProfile is outstanding;
     * onDeviceUuidsDiscovery resumes the connect only when this is set and the device matches
     * connectingDevice.
     */
    public boolean requestingUuid;
    /**
     * Device of the current EDR connect attempt, set in connectEdr and cleared by
     * clearConnectingDevice on an address match; isConnectingEdr reports whether it is set.
     */
    public BluetoothDeviceInfo connectingDevice;
    public BluetoothEngine2 manager;

    /**
     * Field initializers run before this body, so eventListener and profileListener already exist
     * when they are registered and passed on here; the listener is registered before proxies are
     * requested.
     */
    public EdrManager(@NonNull BluetoothEngine2 bluetoothManager) {
        manager = CommonUtil.checkNotNull(bluetoothManager);
        manager.addBluetoothEventListener(eventListener);
        initProfiles();
    }

    /**
     * One listener serves both profile proxy requests and branches on the profile id.
     */
    public BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            XLog.i(TAG , "------------onServiceConnected--------profile=" + profile);
            //服务已连接
            if (BluetoothProfile.A2DP == profile) {
                // The proxy object's type follows the profile id, which is why each branch casts
                // to its own proxy class.
                a2dp = (BluetoothA2dp) proxy;
            } else if (BluetoothProfile.HEADSET == profile) {
                headset = (BluetoothHeadset) proxy;
            }
            //profile连接成功之后通知连接管理
            manager.getConnectManager().notifyServiceConnectionStatus(profile, 1);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            XLog.i(TAG , "------------onServiceDisconnected--------");
            //服务已断开
            if (BluetoothProfile.A2DP == profile) {
                a2dp = null;
            } else if (BluetoothProfile.HEADSET == profile) {
                headset = null;
            }

            // When either proxy unbinds, every known device gets both its A2DP state (edrStatus)
            // and its HFP state (pairStatus) set to disconnected, whichever profile went away.
            List<BluetoothDeviceInfo> devices = manager.getDeviceManager().getDevices();
            for (BluetoothDeviceInfo deviceInfo : devices) {
                if (deviceInfo != null) {
                    deviceInfo.setEdrStatus(BluetoothAdapter.STATE_DISCONNECTED);
                    deviceInfo.setPairStatus(BluetoothAdapter.STATE_DISCONNECTED);
                }
            }

        }

    };

    /**
     * Requests a proxy only for a profile not yet bound; the proxy arrives later in
     * profileListener, so a2dp and headset are still null right after this returns. The return
     * value reflects only HFP: true if headset is already bound, otherwise the HFP request result,
     * while the A2DP outcome reaches only the log.
     */
    public final boolean initProfiles() {
        boolean success = false;
        // BluetoothA2dp.class  BluetoothProfile.A2DP
        if (a2dp == null) {
            try {
                success =
                        manager.getConnectManager().getProfileProxy(profileListener, BluetoothProfile.A2DP);
                if (!success) {
                    XLog.e(TAG, "BluetoothEdr: a2dp error.");
                }
                XLog.i(TAG , "getProfileProxy profile:" + BluetoothProfile.A2DP + " success");
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: a2dp error.", e);
            }
        }
        // Starts at true so that an already-bound headset counts as success.
        boolean result = true;
        // BluetoothHeadset.class     BluetoothProfile.HEADSET
        if (headset == null) {
            try {
                success = manager.getConnectManager().getProfileProxy(profileListener, BluetoothProfile.HEADSET);
                if (!success) {
                    XLog.e(TAG, "BluetoothEdr: hfp error");
                }
                XLog.i(TAG , "getProfileProxy profile:" + BluetoothProfile.HEADSET + " success");
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothEdr: hfp error", e);
            }
            // If the HFP request throws, success still holds the earlier A2DP outcome, or false
            // when A2DP was already bound, and that value is returned.
            result = success;
        }

        return result;
    }

    /**
     * Engine event handler; only HFP, A2DP, adapter, bond and service-connection events act here,
     * and the other callbacks are empty.
     */
    public IBluetoothEventListener eventListener = new IBluetoothEventListener() {

        @Override
        public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {
            // Status for a device the device manager does not know is logged and dropped.
            BluetoothDeviceInfo deviceInfo = manager.getDeviceManager().findByExt(deviceExt);
            if (deviceInfo == null) {
                XLog.e(TAG, "device:" + deviceExt.getEdrAddress() + " not found on connected list");
                return;
            }
            handleHfpStatus(deviceInfo, status);
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {
            // Same lookup as for HFP; only known devices reach handleA2dpStatus, which cancels any
            // retry and evaluates the connect outcome.
            BluetoothDeviceInfo deviceInfo = manager.getDeviceManager().findByExt(deviceExt);
            if (deviceInfo == null) {
                XLog.e(TAG, "device:" + deviceExt.getEdrAddress() + " not found on connected list");
                return;
            }
            handleA2dpStatus(deviceInfo, status);

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase data) {
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }

        @Override
        public void onAdapterStatus(boolean enabled, boolean enable) {
            if (enabled) {
                // Proxies are requested again on adapter enable only when SDK_INT is above
                // TIRAMISU (API 33), so on API 34 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    XLog.i(TAG, "onAdapterStatus getProfileProxy");
                    initProfiles();
                }
            }
        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int status) {
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {
        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean success) {
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onServiceConnectionStatus(int profile, int status) {
            XLog.i(TAG, "BluetoothEdr onServiceConnectionStatus profile:" + profile + ", status:" + status);
        }

        @Override
        public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {
            // On BOND_NONE, a BLE-transport device of type 2 has its EDR link torn down if A2DP is
            // still connected; any other device fails its pending connect only if it was the
            // device of the current attempt.
            if (deviceExt == null) {
                XLog.e(TAG, "onBondStatus: deviceExt null.");
                return;
            }
            if (status == BluetoothDevice.BOND_NONE) {
                if (deviceExt.isUseBleType() && deviceExt.getType() == 2) {
                    if (deviceExt.getEdrDevice() != null &&
                            getProfileConnectionState(deviceExt.getEdrDevice()) ==
                                    BluetoothAdapter.STATE_CONNECTED) {
                        XLog.w(TAG, "-onBondStatus- disconnectEdrDevice");
                        disconnectEdrDevice(deviceExt.getEdrDevice());
                    }
                } else {
                    // clearConnectingDevice both tests and clears, so the disconnect is dispatched
                    // at most once and only for the device being connected.
                    if (clearConnectingDevice(deviceExt)) {
                        if (deviceExt.getType() == 3
                                || deviceExt.getType() == 1) {
                            // The bond reason is ORed with 0x200; for example a bond reason of
                            // 0x0A is stored as 0x20A before the disconnect is dispatched.
                            deviceExt.setFailedReason(
                                    deviceExt.getBondReason() | 0x200);
                            XLog.i(TAG, "onBondStatus: to distribute connection Status");
                            manager.getConnectManager().handleConnection(deviceExt, BluetoothAdapter.STATE_DISCONNECTED);
                        }
                    }
                }
            } else if (status == BluetoothDevice.BOND_BONDED) {
                // On BOND_BONDED, a device still in the connecting channel phase goes back into
                // connectEdr, where connectEdrProfile now finds it paired and moves on to UUIDs or
                // A2DP.
                BluetoothDeviceInfo deviceInfo = manager.getDeviceManager().findByExt(deviceExt);
                if (deviceInfo == null) {
                    XLog.e(TAG, "onBondStatus: device:" + deviceExt.getEdrAddress() + " not found on connected list");
                    return;
                }
                if (deviceInfo.getChannelStatus() == BluetoothAdapter.STATE_CONNECTING) {
                    XLog.d(TAG, "onBondStatus:device bonded:" + deviceExt.getName() + ", start connect edr.");
                    connectEdr(deviceInfo);
                }
            }
        }

    };


    public List<BluetoothDevice> getConnectedHfpDevices() {
        // Returns a new empty list when HFP is unbound, so callers can iterate without a null
        // check.
        if (headset == null) {
            XLog.e(TAG, "getConnectedDevicesHfp BluetoothHfp is null");
            return new ArrayList<>();
        }
        return headset.getConnectedDevices();
    }

    public List<BluetoothDevice> getConnectedDevicesA2dp() {
        // Same empty-list fallback as the HFP variant when A2DP is unbound.
        if (a2dp == null) {
            XLog.e(TAG, "getConnectedDevicesA2dp BluetoothA2dp is null");
            return new ArrayList<>();
        }
        return a2dp.getConnectedDevices();
    }

    /**
     * @description 判断设备电话是否处于活动状态
     */
    public boolean isAudioOn() {
        // Calls BluetoothHeadset.isAudioOn by reflection; an unbound proxy and any reflection
        // failure both yield false, so false cannot tell "no audio" apart from "could not ask".
        if (headset == null) {
            XLog.e(TAG, "isAudioOn: no HFP proxy.");
            return false;
        }
        boolean ret = false;
        try {
            Method method = BluetoothHeadset.class.getMethod("isAudioOn");
            method.setAccessible(true);
            ret = (boolean) method.invoke(headset);
        } catch (Exception e) {
            XLog.e(TAG, "isAudioOn: exception:" + e.getMessage());
        }
        return ret;
    }

    /**
     * @description 判断设备A2dp是否处于活动状态
     */
    public Boolean isA2dpPlaying(BluetoothDevice device) {
        // Returns a Boolean so that null means the A2DP proxy is unbound, while a reflection
        // failure yields false.
        if (a2dp == null) {
            XLog.e(TAG, "-isA2dpPlaying- mBluetoothA2dp is null");
            return null;
        }
        boolean ret = false;
        try {
            Method method = BluetoothA2dp.class.getMethod("isA2dpPlaying", BluetoothDevice.class);
            method.setAccessible(true);
            ret = (boolean) method.invoke(a2dp, device);
        } catch (Exception e) {
            XLog.e(TAG, "-isA2dpPlaying- have an exception : " + e.toString());
            e.printStackTrace();
        }
        XLog.i(TAG, "-isA2dpPlaying- ret : " + ret);
        return ret;
    }

    /**
     * @description 设置已连接的蓝牙设备为上位设备
     */
    public boolean setActiveDeviceA2dp(BluetoothDevice device) {
        // Reflectively sets the active A2DP device; false comes back both when the proxy is
        // unbound and when the call throws.
        boolean ret = false;
        if (a2dp == null) {
            XLog.e(TAG, "-setActiveDeviceA2dp- mBluetoothA2dp is null");
            return ret;
        }
        try {
            Method method = BluetoothA2dp.class.getMethod("setActiveDevice", BluetoothDevice.class);
            method.setAccessible(true);
            ret = (boolean) method.invoke(a2dp, device);
        } catch (Exception e) {
            XLog.e(TAG, "-setActiveDeviceA2dp- have an exception : " + e.toString());
            e.printStackTrace();
        }
        XLog.i(TAG, "-setActiveDeviceA2dp- ret : " + ret);
        return ret;
    }

    /**
     * Returns null both when A2DP is unbound and when the reflective call fails.
     */
    public BluetoothDevice getActiveDeviceA2dp() {
        if (a2dp == null) {
            XLog.e(TAG, "getActiveDeviceA2dp mBluetoothA2dp is null");
            return null;
        }
        BluetoothDevice activeDevice = null;
        try {
            Method method = BluetoothA2dp.class.getMethod("getActiveDevice");
            method.setAccessible(true);
            activeDevice = (BluetoothDevice) method.invoke(a2dp);
        } catch (Exception e) {
            XLog.e(TAG, "getActiveDeviceA2dp have an exception : " + e.toString());
            e.printStackTrace();
        }
        XLog.i(TAG, "getActiveDeviceA2dp activeDevice : " + activeDevice);
        return activeDevice;
    }

    /**
     * HFP counterpart of setActiveDeviceA2dp, with the same false result on an unbound proxy or a
     * reflection error.
     */
    public boolean setActiveDeviceHfp(BluetoothDevice device) {
        boolean ret = false;
        if (headset == null) {
            XLog.e(TAG, "setActiveDeviceHfp BluetoothHfp is null");
            return ret;
        }
        try {
            Method method =
                    BluetoothHeadset.class.getMethod("setActiveDevice", BluetoothDevice.class);
            method.setAccessible(true);
            ret = (boolean) method.invoke(headset, device);
        } catch (Exception e) {
            XLog.e(TAG, "setActiveDeviceHfp have an exception : " + e.toString());
            e.printStackTrace();
        }
        XLog.i(TAG, "setActiveDeviceHfp ret : " + ret);
        return ret;
    }

    /**
     * HFP counterpart of getActiveDeviceA2dp; null covers both an unbound proxy and a failed call.
     */
    public BluetoothDevice getActiveDeviceHfp() {
        if (headset == null) {
            XLog.e(TAG, "getActiveDeviceHfp BluetoothHfp is null");
            return null;
        }
        BluetoothDevice activeDevice = null;
        try {
            Method method = BluetoothHeadset.class.getMethod("getActiveDevice");
            method.setAccessible(true);
            activeDevice = (BluetoothDevice) method.invoke(headset);
        } catch (Exception e) {
            XLog.e(TAG, "getActiveDeviceHfp have an exception : " + e.toString());
            e.printStackTrace();
        }
        XLog.i(TAG, "getActiveDeviceHfp activeDevice : " + activeDevice);
        return activeDevice;
    }

    /**
     * @description 判断设备A2dp是否连接
     */
    public int getA2dpConnectionState(BluetoothDevice device) {
        // Checks the connected list by address first and falls back to the platform's
        // getConnectionState for connecting and disconnecting states. With A2DP unbound it
        // requests proxies and returns 4103, which matches none of the STATE_ constants 0 to 3, so
        // callers comparing against those constants take none of the branches.
        if (device == null) {
            XLog.e(TAG, "-isConnectedByA2dp- device is null");
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
        if (a2dp == null) {
            XLog.e(TAG, "-isConnectedByA2dp- mBluetoothA2dp is null");
            initProfiles();
            return 4103;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        if (devices != null) {
            for (BluetoothDevice bd : devices) {
                // Devices are matched by address string rather than by object identity.
                if (bd.getAddress().equals(device.getAddress())) {
                    XLog.i(TAG, "-isConnectedByA2dp- ret : true");
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
        } else {
            XLog.i(TAG, "-isConnectedByA2dp- connect list is null");
        }
        int status = a2dp.getConnectionState(device);
        XLog.i(TAG, "-isConnectedByA2dp- status :" + status);
        return status;
    }

    /**
     * @description 判断设备Hfp是否连接
     */
    public int getHfpConnectionState(BluetoothDevice device) {
        // Same lookup order as getA2dpConnectionState, but for HFP; an unbound headset requests
        // proxies and returns 4105.
        if (device == null) {
            XLog.e(TAG, "-isConnectedByHfp- device is null");
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
        if (headset == null) {
            XLog.e(TAG, "-isConnectedByHfp- mBluetoothHfp is null");
            initProfiles();
            return 4105;
        }

        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if (devices != null) {
            for (BluetoothDevice bd : devices) {
                if (bd.getAddress().equals(device.getAddress())) {
                    XLog.i(TAG, "-isConnectedByHfp- ret : true.");
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
        } else {
            XLog.i(TAG, "-isConnectedByHfp- no connect list");
        }

        int status = headset.getConnectionState(device);
        XLog.i(TAG, "-isConnectedByHfp- status :" + status);
        return status;
    }

    /**
     * 获取传统蓝牙连接状态
     * @param device
     * @return
     */
    public int getProfileConnectionState(BluetoothDevice device) {
        // Only the A2DP connected list decides: HFP is not consulted, and a connecting device
        // reports disconnected. The proxy check comes before the LE check, so an LE-only device
        // still gets 4103 while A2DP is unbound.
        if (device == null) {
            XLog.e(TAG, "-isConnectedByProfile- device is null.");
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
        if (a2dp == null) {
            XLog.e(TAG, "mBluetoothA2dp is null.");
            initProfiles();
            return 4103;
        }
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            XLog.e(TAG, "device is Invalid.");
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        if (devices != null) {
            for (BluetoothDevice bd : devices) {
                if (bd.getAddress().equals(device.getAddress())) {
                    XLog.w(TAG, "device connect a2dp.");
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }

    /**
     * True while an EDR connect attempt is recorded in connectingDevice.
     */
    public boolean isConnectingEdr() {
        XLog.i(TAG, "Current connecting edr device:" + connectingDevice);
        return connectingDevice != null;
    }

    /**
     * @description 通知连接结果
     */
    public final void notifyEdrConnectStatus(BluetoothDeviceInfo deviceInfo, int status) {
        // The stored A2DP state (edrStatus) and HFP state (pairStatus) are read here; both callers
        // in this class call with a status that equals the stored A2DP state, handleA2dpStatus by
        // storing it just before.
        int deviceA2dpStatus = deviceInfo.getEdrStatus();
        int deviceHfpStatus = deviceInfo.getPairStatus();
        BluetoothDevice device = deviceInfo.getEdrDevice();
        XLog.d(TAG, "-notifyEdrConnectStatus- deviceInfo : " + deviceInfo + "\n, status : " + status
                + ", isConnecting : " + manager.isConnecting()
                + ", mCurrentConnectingEdrDevice : " + connectingDevice
                + ", isRequestUuid : " + requestingUuid + ", deviceA2dpStatus : "
                + deviceA2dpStatus + " ,deviceHfpStatus : " + deviceHfpStatus);
        if (status == BluetoothAdapter.STATE_CONNECTED) {
            //连接成功，要先判断连接设备是否是发起的最后设备
            if (connectingDevice != null && manager.getConnectManager().isSameAddress(connectingDevice.getEdrDevice(), device)) {
                requestingUuid = false;
            }

            // Success requires A2DP to be connected; the HFP state is not checked on this path.
            if (BluetoothAdapter.STATE_CONNECTED == deviceA2dpStatus) {
                deviceInfo.setUpgradeResult(0);
                deviceInfo.setEdrConnectedByOtherDevice(false); // 连接成功，重置标志
                clearConnectingDevice(deviceInfo.getDeviceExt()); // 无论是不是后连上的，都需要清空

                // The connection is reported only when the data channel for the device's transport
                // (BLE if isUseBleType, else SPP) has status 4; if the channel is merely
                // connected, only the auth-stage result is sent.
                if ((deviceInfo.isUseBleType() && deviceInfo.getBleStatus() == 4)
                        || (!deviceInfo.isUseBleType() && deviceInfo.getSppStatus() == 4)) {
                    manager.getEdrManager().refreshConnectionState(deviceInfo); // 刷新连接状态
                    if (deviceInfo.isInfoUpdated()) {
                        XLog.i(TAG, "notifyEdrConnectStatus: to distribute connection Status");
                        // handleConnection with 4 is sent only once the device info is updated;
                        // otherwise no connection callback is made, though an auth stage of 1
                        // still gets notifyConnectResult with 0.
                        manager.getConnectManager().handleConnection(deviceInfo.getDeviceExt(), 4);
                    } else {
                        XLog.w(TAG, "notifyEdrConnectStatus: device info not updated, cannot callback connection ok");
                    }
                    if (deviceInfo.getAuthStage() == 1) {
                        manager.getConnectManager().notifyConnectResult(deviceInfo.getDeviceExt(), 0);
                    }
                } else if (deviceInfo.getChannelStatus() == BluetoothAdapter.STATE_CONNECTED) {
                    if (deviceInfo.getAuthStage() == 1) {
                        manager.getConnectManager().notifyConnectResult(deviceInfo.getDeviceExt(), 0);
                    }
                }
            }
        } else if (status == BluetoothAdapter.STATE_DISCONNECTED) {
            //连接断开，最初连接成功的标准是，a2dp和hfp都要连接成功
            boolean isConnecting = deviceInfo.getChannelStatus() ==
                    BluetoothAdapter.STATE_CONNECTING;
            boolean isConnectingDevice = connectingDevice != null;
            boolean isSameDevice = !isConnectingDevice
                    || manager.getConnectManager().isSameAddress(
                    connectingDevice.getEdrDevice(),
                    device);
            // Example: channel connecting, no attempt recorded and A2DP disconnected leads to
            // markPending, which stores 525, and then onConnectFailed releases the device.
            if (isConnecting && (!isConnectingDevice || isSameDevice) &&
                    BluetoothAdapter.STATE_DISCONNECTED == deviceA2dpStatus) { // 判断传入设备和当前连接的设备是否一致
                // The failure reason is stored before onConnectFailed calls releaseDevice.
                markPending(deviceInfo);
                onConnectFailed(deviceInfo);
            } else {
                // Second failure case: the channel is already connected, auth stage is 0, the
                // device is neither a mandatory upgrade nor in update mode, and A2DP has dropped.
                if (deviceInfo.getChannelStatus() == BluetoothAdapter.STATE_CONNECTED
                        && deviceInfo.getAuthStage() == 0
                        && !deviceInfo.isMandatoryUpgrade()
                        && !deviceInfo.isUpdateMode()
                        && BluetoothAdapter.STATE_DISCONNECTED == deviceA2dpStatus) {
                    // 非强更设备，连接时已经断开edr，则直接告知连接失败
                    onConnectFailed(deviceInfo);
                }
            }

            // Checked after either failure path and separately from them; both A2DP and HFP must
            // be down while the device waits for an update.
            if (deviceInfo.isWaitingForUpdate()
                    && BluetoothAdapter.STATE_DISCONNECTED == deviceA2dpStatus
                    && BluetoothAdapter.STATE_DISCONNECTED == deviceHfpStatus) {
                // 升级时，传统蓝牙连接状态为连接失败时
                manager.getUpdateManager().checkNeedReconnect(deviceInfo, 0, 0);
            }
        }
    }

    public final void handleClassicStatus(BluetoothDeviceInfo deviceInfo, int status) {
        // Clears the attempt first, then dispatches by cached UUIDs, HFP before A2DP so that
        // pairStatus is current when notifyEdrConnectStatus reads it. A device with neither UUID
        // cached, or with Bluetooth off, gets no status update beyond the clear.
        XLog.d(TAG, "-onClassicBluetoothStatusCallBack- device : " + deviceInfo.getName2()
                + ", status : " + status);
        clearConnectingDevice(deviceInfo.getDeviceExt()); // 无论是不是此次连接设备，都需要清理
        if (deviceHasHfp(deviceInfo.getEdrDevice())) {
            handleHfpStatus(deviceInfo, status);
        }
        if (deviceHasA2dp(deviceInfo.getEdrDevice())) {
            handleA2dpStatus(deviceInfo, status);
        }
    }

    /**
     * @description 设备UUID获取完成后继续连接
     */
    public void onDeviceUuidsDiscovery(BluetoothDeviceInfo deviceInfo, ParcelUuid[] uuids) {
        // Two paths: resuming this manager's own pending connect once the awaited UUIDs arrive, or
        // starting the data channel for a type 3 device still in the connecting phase.
        BluetoothDevice device = deviceInfo.getEdrDevice();
        if (device == null) {
            XLog.e(TAG, "-onDeviceUuidsDiscovery- edr device is null.");
            return;
        }
        XLog.d(TAG, "-onDeviceUuidsDiscovery- isRequestUuid : " + requestingUuid + ", device : [" + device.getName() + "]");
        if (requestingUuid && connectingDevice != null
                && manager.getConnectManager().isSameAddress(connectingDevice.getEdrDevice(), device)) {
            requestingUuid = false;
            // Example: 4103 from an unbound A2DP proxy matches neither disconnected nor connected
            // and ends in the log-only branch.
            int profileStatus = getProfileConnectionState(device);
            XLog.d(TAG, "check device is connected byProfile result: " + profileStatus);
            if (profileStatus == BluetoothAdapter.STATE_DISCONNECTED) {
                // Any non-zero result, including 1 for a device without an A2DP UUID, arms the
                // timeout so the device is reported disconnected after TIMEOUT_MS.
                if (connectByProfiles(device) != 0) {
                    XLog.i(TAG, "-onDeviceUuidsDiscovery- connectByProfiles failed");
                    scheduleRetry(deviceInfo);
                }
            } else if (profileStatus == BluetoothAdapter.STATE_CONNECTED) {
                // With A2DP already up, only an SPP-transport device whose SPP link is down gets
                // SPP started; BLE-transport devices are left as they are.
                if (!deviceInfo.isUseBleType() && deviceInfo.getSppStatus() != BluetoothAdapter.STATE_CONNECTED) {
                    XLog.i(TAG, "-onDeviceUuidsDiscovery-  connectSppDevice");
                    manager.getSppManager().connectSppDevice(deviceInfo);
                }
            } else {
                XLog.w(TAG, "-onDeviceUuidsDiscovery- don't handler.");
            }
        } else if (deviceInfo.getType() == 3 && deviceInfo.getChannelStatus() == BluetoothAdapter.STATE_CONNECTING) {
            // The BLE or SPP link is started only if it is neither connecting nor connected, so
            // repeated UUID callbacks do not start a second attempt.
            if (deviceInfo.isUseBleType()) {
                if (deviceInfo.getBleStatus() != BluetoothAdapter.STATE_CONNECTING
                        && deviceInfo.getBleStatus() != BluetoothAdapter.STATE_CONNECTED) {
                    XLog.d(TAG, "onDeviceUuidsDiscovery: connect ble, ble status:" + deviceInfo.getBleStatus());
                    manager.getBleManager().connectBleDevice(deviceInfo);
                }
            } else if (deviceInfo.getSppStatus() != BluetoothAdapter.STATE_CONNECTING
                    && deviceInfo.getSppStatus() != BluetoothAdapter.STATE_CONNECTED) {
                XLog.d(TAG, "onDeviceUuidsDiscovery: connect spp, spp status:" + deviceInfo.getSppStatus());
                manager.getSppManager().connectSppDevice(deviceInfo);
            }
        }
    }

    public final void handleHfpStatus(BluetoothDeviceInfo deviceInfo, int status) {
        // Any HFP status stops the pending timeout for this device; HFP state lives in pairStatus
        // and never reaches notifyEdrConnectStatus, so HFP alone neither succeeds nor fails a
        // connect.
        cancelRetry(deviceInfo);
        XLog.d(TAG, "==========" + "onHfpStatus" + "=========" + " device : " + deviceInfo + " ,status : " + status);
        deviceInfo.setPairStatus(status);
    }

    public final void handleA2dpStatus(BluetoothDeviceInfo deviceInfo, int status) {
        cancelRetry(deviceInfo);
        XLog.i(TAG, "==========" + "onA2dpStatus" + "=========" + " device : " + deviceInfo + " ,status : " + status);
        // Stored before notifying because notifyEdrConnectStatus reads edrStatus back from
        // deviceInfo.
        deviceInfo.setEdrStatus(status);
        notifyEdrConnectStatus(deviceInfo, status);
    }


    public boolean clearConnectingDevice(BluetoothDeviceExt deviceExt) {
        // Clears only when the addresses match; the return value tells callers whether the given
        // device was the one being connected.
        if (connectingDevice != null && deviceExt != null
                && manager.getConnectManager().isSameAddress(connectingDevice.getEdrDevice(), deviceExt.getEdrDevice())) {
            connectingDevice = null;
            return true;
        }
        return false;
    }

    /**
     * Timeout runnable posted by scheduleRetry; when it runs it feeds a disconnected status
     * through handleClassicStatus and then drops the retryTask reference.
     */
    public class ConnectTask implements Runnable {
        public BluetoothDeviceInfo deviceInfo;

        public ConnectTask(BluetoothDeviceInfo info) {
            deviceInfo = info;
        }
        public BluetoothDevice getDevice() {
            if (deviceInfo != null) {
                return deviceInfo.getEdrDevice();
            }
            return null;
        }

        @Override
        public void run() {
            if (deviceInfo != null) {
                handleClassicStatus(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
            }
            retryTask = null;
        }
    }

    public final void cancelRetry(BluetoothDeviceInfo deviceInfo) {
        // Removes the pending task only if it targets the same address; a task pending for another
        // device is left to fire.
        if (retryTask != null && manager.getConnectManager().isSameAddress(deviceInfo.getEdrDevice(), retryTask.getDevice())) {
            CommonUtil.getMainHandler().removeCallbacks(retryTask);
            retryTask = null;
        }
    }

    public final void scheduleRetry(BluetoothDeviceInfo deviceInfo) {
        // Any earlier task is removed, even one for a different device, which then never reports
        // its timeout.
        if (retryTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(retryTask);
            retryTask = null;
        }
        retryTask = new ConnectTask(deviceInfo);
        CommonUtil.getMainHandler().postDelayed(retryTask, TIMEOUT_MS);
    }

    /**
     * @description 判断设备是否存在A2dp
     */
    public final boolean deviceHasA2dp(BluetoothDevice device) {
        // Compares cached UUID strings with the A2DP UUID; false when Bluetooth is off or no UUIDs
        // are cached, so a device can read as lacking A2DP until SDP completes.
        if (device == null) {
            XLog.e(TAG, "deviceHasA2dp: no device");
            return false;
        }
        if (!manager.getConnectManager().isBluetoothEnabled()) {
            return false;
        }
        ParcelUuid[] uids = device.getUuids();
        if (uids == null) {
            return false;
        }
        for (ParcelUuid uuid : uids) {
            if (uuid.toString().equals(BluetoothConstant.UUID_A2DP.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @description 判断设备是否存在Hfp
     */
    public final boolean deviceHasHfp(BluetoothDevice device) {
        // Same check as deviceHasA2dp, against the HFP UUID.
        if (device == null) {
            XLog.e(TAG, "deviceHasHfp: no device");
            return false;
        }
        if (!manager.getConnectManager().isBluetoothEnabled()) {
            return false;
        }

        ParcelUuid[] uids = device.getUuids();
        if (uids == null) {
            return false;
        }

        for (ParcelUuid uuid : uids) {
            if (uuid.toString().equals(BluetoothConstant.UUID_HFP.toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * @description 通过A2dp连接蓝牙设备
     */
    public final int connectByProfiles(BluetoothDevice device) {
        // Returns 0 when A2DP is connected, connecting or a connect was accepted, 60929 for a null
        // device, and 1 otherwise. Only A2DP is driven; a device without a cached A2DP UUID, or
        // with a state such as 4103 or disconnecting, keeps ret at 1.
        int ret = 1;

        if (device == null) {
            XLog.e(TAG, "-connectByProfiles- param error");
            return 60929;
        }

        XLog.d(TAG, "connectByProfiles : " + device.getName());

        if (deviceHasA2dp(device)) {
            int a2dpConnection = getA2dpConnectionState(device);
            if (a2dpConnection == BluetoothProfile.STATE_DISCONNECTED) {
                // When the configuration holds a communication-way hook, its chosen device is made
                // active for both A2DP and HFP before connecting.
                ICustomizeCommWay customizeCommWay = (ICustomizeCommWay) manager.getConfig().getObject(
                        "rcsp.customized.comm.way");
                if (customizeCommWay != null) {
                    BluetoothDevice on = customizeCommWay.getDeviceToActive();
                    if (on != null) {
                        setActiveDeviceA2dp(on);
                        setActiveDeviceHfp(on);
                    }
                }
                boolean result = connectByA2dp(device);
                XLog.d(TAG,"-connectByProfiles- connectByA2dp  ret : " + result);
                if (result) {
                    return 0;
                } else {

                    // On a refused connect, one more attempt follows after disconnecting a device
                    // the hook picks; a null pick makes disconnectEdrDevice return false and the
                    // retry still runs.
                    if (customizeCommWay != null) {
                        BluetoothDevice toDisconnect = customizeCommWay.getDeviceToDisconnect(device);
                        XLog.i(TAG, "Maybe Classic bluetooth device get maxed number, try to disconnect device:"
                                + (toDisconnect == null ? "null" : toDisconnect.getAddress()));
                        disconnectEdrDevice(toDisconnect);
                        if (connectByA2dp(device)) {
                            return 0;
                        }
                    }
                    return 1;
                }
            } else if (a2dpConnection == BluetoothProfile.STATE_CONNECTING) {
                return 0;
            } else if (a2dpConnection == BluetoothProfile.STATE_CONNECTED) {
                ret = 0;
            }
        }
        XLog.d(TAG, "-connectByProfiles- ret : " + (ret == 0));
        return ret;
    }

    public final boolean connectByA2dp(BluetoothDevice device) {
        boolean isConnected = false;
        // The state is read before the null check, and getA2dpConnectionState requests proxies
        // when A2DP is unbound. Any state other than connected, including connecting, goes on to
        // invoke connect on the proxy's runtime class, and the platform's boolean is returned.
        int is = getA2dpConnectionState(device);
        XLog.d(TAG, "-connectByA2dp- isConnectedByA2dp : " + is);
        if (a2dp == null) {
            XLog.e(TAG, "-connectByA2dp- ad2dp getProfileProxy error");
            return false;
        }

        if (BluetoothAdapter.STATE_CONNECTED == is) {
            XLog.d(TAG, "-connectByA2dp- device already connect a2dp.");
            return true;
        } else {
            Class<? extends BluetoothA2dp> profileClass = a2dp.getClass();
            try {
                Method method = profileClass.getMethod("connect", BluetoothDevice.class);
                isConnected = (boolean) method.invoke(a2dp, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.w(TAG,"-connectByA2dp- connect failed" + e.getMessage(), e);
            }
        }

        XLog.i(TAG, "-connectByA2dp- ret : " + isConnected);
        return isConnected;
    }

    /**
     * @description 连接HFP设备
     */
    public final boolean connectByHfp(BluetoothDevice device) {
        // Unlike connectByA2dp, connect is invoked only when the state is exactly disconnected;
        // connecting and other states return false.
        boolean isConnected = false;
        int is = getHfpConnectionState(device);
        XLog.d(TAG, "connectByHfp  ------------ isConnectedByHfp : " + is);
        if (headset == null) {
            XLog.e(TAG, "-connectByHfp- mBluetoothHfp is null");
            return false;
        }
        if (BluetoothAdapter.STATE_CONNECTED == is) {
            XLog.d(TAG, "-connectByHfp- device already connect hfp.");
            return true;
        } else if (BluetoothAdapter.STATE_DISCONNECTED == is) {
            Class<? extends BluetoothHeadset> profileClass = headset.getClass();
            try {
                Method method = profileClass.getMethod("connect", BluetoothDevice.class);
                method.setAccessible(true);
                isConnected = (boolean) method.invoke(headset, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG,"connectByHfp  invoke connect failed." + e);
            }
        }

        XLog.i(TAG, "connectByHfp  ------------ ret " + isConnected);
        return isConnected;
    }

    /**
     * @description 连接头戴设备
     */
    public void connectEdr(BluetoothDeviceInfo deviceInfo) {
        // connectingDevice is recorded before connectEdrProfile so that later bond, UUID and
        // profile callbacks can match this device by address.
        int edrStatus = deviceInfo.getEdrStatus();
        if (edrStatus == BluetoothAdapter.STATE_CONNECTED) {
            XLog.w(TAG, "device:" + deviceInfo + "edr already connected!");
            notifyEdrConnectStatus(deviceInfo, BluetoothAdapter.STATE_CONNECTED);
        } else {
            connectingDevice = deviceInfo;
            connectEdrProfile(deviceInfo);
        }
    }

    /**
     * @description 在主线程重新连接传统蓝牙，失败则延时重试
     */
    public final void reconnectEdr(BluetoothDeviceInfo deviceInfo) {
        // Runs on the main handler, the same handler that runs and cancels retry tasks; a non-zero
        // result arms the timeout.
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                int result = connectByProfiles(deviceInfo.getEdrDevice());
                if (result != 0) {
                    XLog.d(TAG, "reconnectEdr: failed:" + result);
                    scheduleRetry(deviceInfo);
                }
            }
        });
    }

    public void refreshConnectionState(BluetoothDeviceInfo deviceInfo) {
        // Queries the platform only when either stored state is not connected; the refreshed
        // values can be 4105 or 4103 when a proxy is unbound.
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.getEdrStatus() != BluetoothAdapter.STATE_CONNECTED ||
                deviceInfo.getPairStatus() != BluetoothAdapter.STATE_CONNECTED) {
            deviceInfo.setPairStatus(getHfpConnectionState(deviceInfo.getEdrDevice()));
            deviceInfo.setEdrStatus(getA2dpConnectionState(deviceInfo.getEdrDevice()));
        }
    }

    /**
     * @description 连接已配对的蓝牙设备
     */
    public final void connectEdrProfile(BluetoothDeviceInfo deviceInfo) {
        // Scans are stopped before connecting. The A2DP state then picks the path: disconnected
        // goes on to bond, UUID fetch or connect; connected is reported at once; other states are
        // only logged.
        BluetoothDevice bluetoothDevice;
        if (deviceInfo == null) {
            XLog.e(TAG, "-connectEdrProfile- device is null");
            return;
        }
        if (manager.getScanManager().isScanning()) {
            manager.getScanManager().stopAllScans();
        }

        bluetoothDevice = deviceInfo.getEdrDevice();
        if (bluetoothDevice != null) {
            int a2dpStatus = getProfileConnectionState(bluetoothDevice);
            XLog.i(TAG, "-connectEdrProfile- isConnectedByProfile ret : " + a2dpStatus);
            if (BluetoothProfile.STATE_DISCONNECTED == a2dpStatus) {
                boolean isPaired = manager.getPairManager().isPaired(bluetoothDevice);
                XLog.d(TAG, "-connectEdrProfile- isPaired  : " + isPaired);
                if (!isPaired) {//第一次配对，则向手机弹出配对请求
                    // requestingUuid records whether bonding started; the result continues in
                    // onBondStatus, and a bond that could not start is reported as disconnected at
                    // once.
                    requestingUuid = manager.getPairManager().createBond(bluetoothDevice, 1);
                    XLog.i(TAG, "-connectEdrProfile- createBound  : " + requestingUuid);
                    if (!requestingUuid) {
                        handleClassicStatus(deviceInfo, BluetoothAdapter.STATE_DISCONNECTED);
                    }
                } else {
                    // No cached UUIDs: an SDP fetch is started and the connect resumes in
                    // onDeviceUuidsDiscovery.
                    if (bluetoothDevice.getUuids() == null) {
                        //第一次使用此蓝牙设备时，有可能获取不到UUIDS，需刷新UUIDS
                        XLog.i(TAG, "-connectEdrProfile- uuid is null.");
                        requestingUuid = true;
                        bluetoothDevice.fetchUuidsWithSdp();
                    } else {
                        requestingUuid = false;
                        // The connect is tried before the UUID check below; with neither UUID
                        // cached it returns 1, which arms the timeout while an SDP fetch is also
                        // started.
                        int result = connectByProfiles(bluetoothDevice);
                        if (result != 0) {
                            XLog.w(TAG, "-connectEdrProfile- connectByProfiles is failed.");
                            scheduleRetry(deviceInfo);
                        }
                        boolean hfp = deviceHasHfp(bluetoothDevice);
                        boolean a2dp = deviceHasA2dp(bluetoothDevice);

                        if (!hfp && !a2dp) {
                            //未找到A2dp和Hfp，刷新UUIDS
                            requestingUuid = true;
                            bluetoothDevice.fetchUuidsWithSdp();
                        }
                    }
                }
            } else if (BluetoothProfile.STATE_CONNECTED == a2dpStatus) {
                // Goes through handleClassicStatus, which reaches notifyEdrConnectStatus only when
                // the A2DP UUID is cached.
                handleClassicStatus(deviceInfo, BluetoothProfile.STATE_CONNECTED);
            } else {
                // connectingDevice stays set on this path, so isConnectingEdr keeps returning
                // true.
                XLog.w(TAG, "-connectEdrProfile- this case not handler.");
            }
        } else {
            XLog.e(TAG, "-connectEdrProfile- no cache classic bluetooth");
            // Without a classic device the attempt is cleared and an error with type 2 and code
            // 8198 is sent.
            clearConnectingDevice(deviceInfo.getDeviceExt());
            manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), new BaseError(2,
                    8198, ErrorCode.code2Msg(2, 8198)));
        }
    }

    public final void onConnectFailed(BluetoothDeviceInfo deviceInfo) {
        // requestingUuid is reset only when this device was the current attempt; the upgrade
        // result is reset and the device released in every case.
        XLog.d(TAG, "-notifyEdrConnectStatus- onConnectFailed ....");
        if (clearConnectingDevice(deviceInfo.getDeviceExt())) {
            requestingUuid = false;
        }
        deviceInfo.setUpgradeResult(0);
        manager.releaseDevice(deviceInfo.getDeviceExt());
    }

    // A2dp未连接时标记失败原因
    public final void markPending(BluetoothDeviceInfo deviceInfo) {
        // Reason 525 is stored only when the stored A2DP state is disconnected.
        if (deviceInfo.getEdrStatus() == BluetoothAdapter.STATE_DISCONNECTED) {
            deviceInfo.setFailedReason(525);
        }
    }

    /**
     * @param device 蓝牙设备
     * @return boolean 是否断开成功
     * @description 断开蓝牙设备
     */
    public boolean disconnectEdrDevice(BluetoothDevice device) {
        // Returns the result of the last disconnect tried, so a failed HFP disconnect overrides a
        // successful A2DP one; true when both profiles already read disconnected, and false for
        // LE-only devices.
        if (device == null) {
            XLog.e(TAG, "-disconnectEdrDevice- param error");
            return false;
        }

        boolean ret = false;

        XLog.d(TAG, "-disconnectEdrDevice- device : " + device.getAddress());

        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return false;
        }

        // A2DP
        int a2dpStatus = getA2dpConnectionState(device);
        if (BluetoothAdapter.STATE_CONNECTED == a2dpStatus) {
            ret = disconnectFromA2dp(device);
            XLog.d(TAG, "-disconnectEdrDevice- disconnectFromA2dp ret : " + ret);
        }

        // HFP
        int hfpStatus = getHfpConnectionState(device);
        if (BluetoothAdapter.STATE_CONNECTED == hfpStatus) {
            ret = disconnectFromHfp(device);
            XLog.d(TAG, "-disconnectEdrDevice- disconnectFromHfp ret : " + ret);
        }

        // Example: A2DP connecting and HFP disconnected tries nothing and returns false.
        if (a2dpStatus == BluetoothAdapter.STATE_DISCONNECTED &&
                hfpStatus == BluetoothAdapter.STATE_DISCONNECTED) {
            ret = true;
        }

        return ret;
    }

    /**
     * @description 断开A2dp蓝牙设备
     */
    public final boolean disconnectFromA2dp(BluetoothDevice device) {
        // Re-reads the state; only a connected device is disconnected by reflection, and
        // intermediate states such as connecting return false.
        boolean result = false;
        if (a2dp == null) {
            XLog.e(TAG, "-disconnectFromA2dp- mBluetoothA2dp is null");
            return false;
        }
        int a2dpStatus = getA2dpConnectionState(device);
        if (a2dpStatus == BluetoothAdapter.STATE_DISCONNECTED) {
            // 已经断开
            XLog.i(TAG,"-disconnectFromA2dp- A2dp is disconnected");
            return true;
        }
        if (a2dpStatus == BluetoothAdapter.STATE_CONNECTED) {
            try {
                Method method = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                method.setAccessible(true);
                result = (boolean) method.invoke(a2dp, device);
            } catch (Exception e) {
                XLog.e(TAG, "-disconnectFromA2dp- have an exception : " + e.toString());
                e.printStackTrace();
            }
        }
        XLog.i(TAG, "-disconnectFromA2dp- ret : " + result);
        return result;
    }

    /**
     * @description 断开设备HFP连接
     */
    public final boolean disconnectFromHfp(BluetoothDevice device) {
        // HFP counterpart of disconnectFromA2dp with the same state rules.
        boolean result = false;
        if (headset == null) {
            XLog.e(TAG, "-disconnectFromHfp- mBluetoothHfp is null");
            return false;
        }

        int hfpStatus = getHfpConnectionState(device);
        if (hfpStatus == BluetoothAdapter.STATE_DISCONNECTED) {
            // 已经断开
            XLog.d(TAG,"-disconnectFromHfp- hfp is disconnected");
            return true;
        }
        if (hfpStatus == BluetoothAdapter.STATE_CONNECTED) {
            try {
                Method method = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class);
                method.setAccessible(true);
                result = (boolean) method.invoke(headset, device);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG,"-disconnectFromHfp- have an exception : " + e.toString(), e);
            }
        }
        XLog.i(TAG, "-disconnectFromHfp- ret : " + result);
        return result;
    }

    /**
     * Delegates to the superclass and adds no cleanup of its own.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
