/*
 * Gives the protocol layer one eagerly created singleton that forwards every lookup and callback
 * call to the BroadcastDeviceStateManager singleton and keeps no state of its own. Components are
 * looked up by fid and component id or listed per fid. Listeners are registered either globally or
 * for a single fid.
 */
package com.xiaomi.finddevice.protocol;

import java.util.List;

import ble.broadcast.BaseComponent;
import ble.broadcast.BroadcastDeviceStateManager;
import ble.broadcast.ComponentListener;

public class DeviceStatesManager {

    private static final DeviceStatesManager INSTANCE = new DeviceStatesManager();

    private DeviceStatesManager() {
    }

    public static DeviceStatesManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取单个设备组件。
     */
    public BaseComponent getLocalDevice(String fid, String componentId) {
        return BroadcastDeviceStateManager.getInstance().getLocalDevice(fid, componentId);
    }

    /**
     * 获取指定 fid 下的所有设备组件，返回 List<BaseComponent>。
     */
    public List<BaseComponent> getLocalDevicesByFid(String fid) {
        return BroadcastDeviceStateManager.getInstance().getDevicesByFid(fid);
    }

    /**
     * 注册全局组件变化回调。
     */
    public void registerLocalDeviceChangeCallback(ComponentListener callback) {
        BroadcastDeviceStateManager.getInstance().addGlobalCallback(callback);
    }

    /**
     * 注册特定 fid 的组件变化回调。
     */
    public void registerLocalDeviceChangeCallback(String fid, ComponentListener callback) {
        BroadcastDeviceStateManager.getInstance().addFidCallback(fid, callback);
    }

    public void unregisterLocalDeviceChangeCallback(ComponentListener callback) {
        BroadcastDeviceStateManager.getInstance().removeGlobalCallback(callback);
    }

    /**
     * Removes a listener added with the fid overload of registerLocalDeviceChangeCallback, so pass
     * the same fid. Global listeners are removed through unregisterLocalDeviceChangeCallback
     * instead.
     */
    public void unregisterNearCallback(String fid, ComponentListener callback) {
        BroadcastDeviceStateManager.getInstance().removeFidCallback(fid, callback);
    }
}
