package com.xiaomi.finddevice.protocol

import app.proxy.Logger

/**
 * 从远程数据获取设备信息入口
 *
 * @param listener 设备加载监听
 */
public suspend fun getDeviceList(listener: DeviceDataManager.DeviceListLoadListener) {
    /**
     * 防止并发加载
     * 如果当前加载状态为"加载中"，则不再执行加载
     */
    if (DeviceDataManager.loadState == DeviceDataManager.LoadState.LOADING) {
        // A second call while loading returns at once without calling the listener.
        Logger.info("load state is LOADING")
        return
    }
    // 更新加载状态为"加载中"
    DeviceDataManager.loadState = DeviceDataManager.LoadState.LOADING
    // 实际的加载逻辑，加载远程数据
    try {
        DeviceDataManager.loadRemoteData(listener)
    } finally {
        // Reset after loadRemoteData returns or fails so later calls can load again.
        DeviceDataManager.loadState = DeviceDataManager.LoadState.NOT_LOADED
    }
}
