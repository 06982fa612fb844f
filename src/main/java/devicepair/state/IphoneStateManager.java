/*
 * Keeps a process-wide map from fid to NearDeviceInfo for iPhones linked to this phone and
 * notifies registered StateListeners. reloadStates rebuilds it from the device list: it keeps
 * iPhones whose link id matches the current trusted device id, drops entries for devices no longer
 * linked, then refreshes each remaining one with its app-running status from
 * PairedDeviceStateManager. init registers this manager as an active listener, so each
 * running-state change replaces that device's entry and fires onStatesChanged to every listener.
 * The map and listener set are static concurrent collections, shared by every instance.
 */
package devicepair.state;

import app.device.common.TimeUtils;
import app.devicestate.DeviceStatesManager2;
import app.devicestate.NearDeviceInfo;
import app.proxy.Logger;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.device.common.DeviceChannel;

import androidx.annotation.Nullable;

/**
 * 配对iOS设备状态管理器
 */
public class IphoneStateManager implements DeviceStatesManager2, PairedDeviceStateManager.ActiveListener {
    public static final String TAG = "`IphoneStateManager`";
    public static final Map<String, NearDeviceInfo> NEAR_DEVICE_INFOS = new ConcurrentHashMap<>();
    public static final Set<StateListener> STATE_LISTENERS = ConcurrentHashMap.newKeySet();

    /**
     * Guards init so addActiveListener runs only once per instance even if init is called again.
     */
    public boolean initialized = false;

    /**
     * The instance is created when the holder class is first used.
     */
    public static class SingletonHolder {
        public static final IphoneStateManager INSTANCE = new IphoneStateManager();

        public static IphoneStateManager getInstance() {
            return INSTANCE;
        }
    }

    // 获取单例的静态方法
    public static IphoneStateManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public IphoneStateManager() {
    }

    public static boolean isIphone(FDevice fDevice) {
        return fDevice.getDeviceType().equals("apple_iphone");
    }

    public static boolean isConnectedToCurrentDevice(String currentTrustedDeviceId, FDevice fDevice) {
        // Devices without Apple info are never treated as linked.
        if (fDevice.getAppleDeviceInfo() == null) {
            return false;
        }

        // Compares against this phone's trusted device id, so only iPhones paired to the current
        // device pass the filter in reloadStates.
        return currentTrustedDeviceId.equals(fDevice.getAppleDeviceInfo().getConnectDeviceLyraDid());
    }

    // 实现PairedDeviceStateManager.ActiveListener接口：活跃态即 iOS App 运行状态
    @Override
    public void onActiveChanged(String deviceId, boolean isActive) {
        onIOSAppRunningChanged(deviceId, isActive);
    }

    /**
     * Looks the device up by lyraDid; an unknown device is ignored and no listener is told.
     */
    public void onIOSAppRunningChanged(String lyraDid, boolean isIOSAppRunning) {
        Logger.debug(TAG, "onIOSAppRunningChanged: " + lyraDid + "; " + isIOSAppRunning);
        FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByLryFid(lyraDid);
        if (fDevice != null) {
            NearDeviceInfo nearDeviceInfo = convert2NearDeviceInfo(fDevice, isIOSAppRunning);
            NEAR_DEVICE_INFOS.put(fDevice.getFid(), nearDeviceInfo);
            for (StateListener stateListener : STATE_LISTENERS) {
                // Every listener receives the same NearDeviceInfo object with component id "0".
                stateListener.onStatesChanged(this, fDevice.getFid(), "0", nearDeviceInfo);
            }
        }
    }

    @Override
    public void registerListener(StateListener stateListener) {
        STATE_LISTENERS.add(stateListener);
    }

    @Override
    public void registerDeviceListener(String systemAccount, StateListener stateListener) {

    }

    @Override
    public void reloadStates() {
        Logger.debug(TAG, "loadData");
        List<FDevice> devices = DeviceListBusiness.getInstance().getDeviceList();
        // An empty device list returns before pruning, so entries already in the map are kept.
        if (devices.isEmpty()) {
            return;
        }

        List<FDevice> entityList = devices.stream()
                .filter(IphoneStateManager::isIphone)
                .toList();
        String currentTrustedDeviceId = DeviceChannel.getTrustedDeviceId(Application.getCurrent());
        entityList = entityList.stream()
                .filter(fDevice -> isConnectedToCurrentDevice(currentTrustedDeviceId, fDevice))
                .toList();

        Set<String> linkedFids = new HashSet<>();
        for (FDevice fDevice : entityList) {
            linkedFids.add(fDevice.getFid());
        }
        // Pruning runs before the empty check so that, with no linked iPhones left, the map is
        // cleared; for example, if it holds A and B and only B is linked, A is removed.
        NEAR_DEVICE_INFOS.keySet().retainAll(linkedFids);

        if (entityList.isEmpty()) {
            return;
        }

        // A failure for one device is logged and skipped, leaving any earlier entry for it in
        // place; reloadStates itself fires no listeners.
        for (FDevice entity : entityList) {
            try {
                boolean isIOSAppRunning = PairedDeviceStateManager.getInstance().isIOSAppRunning(entity.getAppleDeviceInfo().getDeviceId());
                NearDeviceInfo nearDeviceInfo = convert2NearDeviceInfo(entity, isIOSAppRunning);
                NEAR_DEVICE_INFOS.put(entity.getFid(), nearDeviceInfo);
            } catch (Exception e) {
                Logger.error(TAG, "getIOSAppRunning error: " + e);
            }
        }
    }

    @Nullable
    @Override
    public NearDeviceInfo getState(String fid, String componentId) {
        return null;
    }

    @Override
    public void unregisterDeviceListener(String fid, StateListener stateListener) {

    }

    @Nullable
    @Override
    public List<NearDeviceInfo> getAllStates() {
        // Returns a copy, so callers cannot change the shared map through it.
        return new ArrayList<>(NEAR_DEVICE_INFOS.values());
    }

    @Override
    public void unregisterListener(StateListener stateListener) {
        STATE_LISTENERS.remove(stateListener);
    }

    @Override
    public void init() {
        if (!initialized) {
            Logger.debug(TAG, "init");
            PairedDeviceStateManager.getInstance().addActiveListener(this);
        }
        initialized = true;
    }

    /**
     * Builds a new iPhone entry on each call, stamped with the current server time and component
     * id "0".
     */
    public final NearDeviceInfo convert2NearDeviceInfo(FDevice entity, boolean isIOSAppRunning) {
        Logger.debug(TAG, "convert2NearDeviceInfo: " + entity.getFid() + "; " + isIOSAppRunning);
        NearDeviceInfo nearDeviceInfo = NearDeviceInfo.appleIphone();
        nearDeviceInfo.iosAppRunning = isIOSAppRunning;
        nearDeviceInfo.fid = entity.getFid();
        nearDeviceInfo.componentId = "0";
        nearDeviceInfo.lastUpdateTime = TimeUtils.currentServerTime();
        return nearDeviceInfo;
    }


}
