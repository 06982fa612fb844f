/*
 * Caches one near-device record per fid for devices that connect over BLE or finish binding, and
 * pushes each new record to the registered state listeners. init, which reloadStates also calls,
 * registers this instance with CmdSender as a connect-state listener once. After that, onConnected
 * and onDeviceBound look the fid up in the device list and keep only devices that pass the
 * single-component check in DeviceExtensionsKt. For each such device they build a fresh record
 * with component "0", store it and notify every listener. getState and getAllStates read the
 * cache, while the per-device listener methods do nothing, so only listeners added through
 * registerListener hear changes.
 */
package bind.ble;

import android.text.TextUtils;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;

import app.device.command.CmdSender;
import app.device.common.TimeUtils;
import app.devicestate.ChangeChannel;
import app.devicestate.StatesBinding;
import app.devicestate.DeviceStatesManager2;
import app.devicestate.NearDeviceInfo;
import app.proxy.Logger;

import androidx.annotation.Nullable;

import callback.AbstractManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NOTE: 绑定过程中的蓝牙链路状态
 */
@StatesBinding(changeChannel = ChangeChannel.BIND_BLE_CONN)
public class BindBleConnStateManager extends AbstractManager implements DeviceStatesManager2 {

    public static final String TAG = "BindBleConnStateManager";

    /**
     * Static, so the cache is shared by every instance. It is keyed by fid, and a later connect or
     * bind for the same fid replaces the earlier record.
     */
    public final static Map<String, NearDeviceInfo> devicesByFid = new ConcurrentHashMap<>();

    /**
     * Concurrent set: a listener added or removed during a notify loop does not break the loop.
     */
    public final static Set<StateListener> callbacks = ConcurrentHashMap.newKeySet();

    /**
     * Supplies the version stamped on each record, so two records built for the same fid almost
     * always carry different versions.
     */
    public final Random random = new Random();

    /**
     * Keeps init from adding this instance to CmdSender's connect-state listeners more than once.
     */
    public boolean initialized = false;

    public static BindBleConnStateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public BindBleConnStateManager() {

    }

    @Override
    public void onConnected(String type, String fid, String data) {
        Logger.log(TAG, "onConnected: " + type + "; " + fid + "; " + data);
        // Only events on the "channel_ble" type with a non-empty fid are handled; other types are
        // logged and dropped.
        if ("channel_ble".equals(type) && !TextUtils.isEmpty(fid)) {
            FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFid(fid);
            if (fDevice != null && DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(fDevice)) {
                // NOTE：缓存单组件信息
                NearDeviceInfo info = convertToNearDeviceInfo(fDevice);
                devicesByFid.put(fDevice.getFid(), info);
                // NOTE：通知所有回调
                for (StateListener callback : callbacks) {
                    // The component id "0" matches the componentId set by convertToNearDeviceInfo,
                    // so getState(fid, "0") returns this same record.
                    callback.onStatesChanged(this, fDevice.getFid(), "0", info);
                }
            }
        }
    }

    @Override
    public void registerDeviceListener(String did, StateListener listener) {
        // ignore
    }


    @Override
    public void unregisterDeviceListener(String did, StateListener listener) {
        // ignore
    }


    @Override
    public void registerListener(StateListener listener) {
        callbacks.add(listener);
    }

    @Override
    public void unregisterListener(StateListener listener) {
        callbacks.remove(listener);
    }

    @Override
    public void init() {
        // Any later call, including one made through reloadStates, is a no-op.
        if(!initialized) {
            Logger.log(TAG, "init");
            CmdSender.INSTANCE.addConnectStateListener(this);
            initialized = true;
        }
    }

    @Override
    public void reloadStates() {
        // Nothing is read back from anywhere; this only ensures the connect listener is
        // registered, and the cache keeps its current contents.
        init();
    }

    @Nullable
    @Override
    public NearDeviceInfo getState(String deviceId, String component) {
        NearDeviceInfo info = devicesByFid.get(deviceId);
        if(info == null) {
            return null;
        } else if(!Objects.equals(component, info.componentId)) {
            return null;
        } else {
            return info;
        }
    }

    @Nullable
    @Override
    public List<NearDeviceInfo> getAllStates() {
        // Copies the values into a new list, so callers get a snapshot that later puts do not
        // change; it is empty, not null, when nothing is cached.
        return new ArrayList<>(devicesByFid.values());
    }

    public final NearDeviceInfo convertToNearDeviceInfo(FDevice device) {
        Logger.log(TAG, "convert2NearDeviceInfo: " + device.getFid());
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.empty();
        nearDeviceInfo.deviceType = device.getDeviceType();
        nearDeviceInfo.fid = device.getFid();
        nearDeviceInfo.componentId = "0";
        nearDeviceInfo.lastUpdateTime = TimeUtils.currentServerTime();
        // The version is random, not increasing: a newer record differs from an older one but is
        // not ordered after it.
        nearDeviceInfo.version = newRandomToken();
        return nearDeviceInfo;
    }

    public final int newRandomToken() {
        return random.nextInt();
    }

    /**
     * The JVM builds INSTANCE when InstanceHolder is first used, and class initialization makes
     * that creation thread-safe.
     */
    public static class InstanceHolder {
        public final static BindBleConnStateManager INSTANCE = new BindBleConnStateManager();

        public static BindBleConnStateManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Only a successful bind with a non-empty address updates the cache. The address is looked up
     * as a fid, and the same caching and notification as onConnected follow.
     */
    public void onDeviceBound(String otaAddress, boolean success) {
        Logger.log(TAG, "onDeviceBind: " + otaAddress + "; " + "success=" + success);
        if(!TextUtils.isEmpty(otaAddress) && success) {
            // The bind address is passed straight to getDeviceByFid, so a device listed under a
            // different fid is not found and nothing is cached.
            FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFid(otaAddress);
            if (fDevice != null && DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(fDevice)) {
                // NOTE：缓存单组件信息
                NearDeviceInfo info = convertToNearDeviceInfo(fDevice);
                devicesByFid.put(fDevice.getFid(), info);
                // NOTE：通知所有回调
                for (StateListener callback : callbacks) {
                    callback.onStatesChanged(this, fDevice.getFid(), "0", info);
                }
            }
        }
    }
}
