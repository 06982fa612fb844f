/*
 * Loads saved devices and family info from the local database, caches each device's marker image
 * URL, then reports the converted list to the listener; exceptions propagate.
 */
package com.xiaomi.finddevice.protocol

import app.bluetooth.DeviceImageCache
import app.map.marker.MarkerUrlStore
import com.xiaomi.finddevice.db.Converters

/**
 * 从本地数据库加载设备列表数据，并更新缓存和相关状态。
 *
 * @param listener 设备加载监听器，监听加载接口。
 */
suspend fun loadLocalDataTask(listener: DeviceDataManager.DeviceListLoadListener) {
    // 从本地数据库中获取所有设备实体列表
    val deviceEntities = DeviceDataManager.deviceDao.getAllDevices()
    // 将数据库中的设备实体转换为业务层使用的设备对象列表
    val devices = deviceEntities.map { Converters.entityToFDevice(it) }
    // 更新家庭信息列表
    DeviceDataManager.familyInfos = DeviceDataManager.familyDao.getAll()
    // 更新设备地图标记图标URL缓存
    devices.forEach {
        val url = DeviceImageCache.getImageUrl(it, "0")
        // URLs are keyed by fid, so a duplicate fid overwrites the earlier entry.
        MarkerUrlStore.putUrl(it.fid, url)
    }
    // 通知监听器设备加载成功
    DeviceDataManager.notifyLoadSuccess(devices, listener)
}
