package com.xiaomi.finddevice.protocol

/**
 * 从数据库获取设备个数
 *
 * @param callback 回调成功返回 Int，失败返回 null
 */
public suspend fun getDevicesCountTask(callback: (Int?) -> Unit) {
    // 调用DAO方法获取设备数量
    try {
        val count = DeviceDataManager.deviceDao.count()
        // Success passes the count, which may be zero.
        callback(count)
    } catch (e: Exception) {
        e.printStackTrace()
        // Null tells the caller the query failed, as distinct from zero devices.
        callback(null)
    }
}
