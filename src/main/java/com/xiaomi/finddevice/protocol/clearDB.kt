package com.xiaomi.finddevice.protocol

/**
 * 清空数据库
 */
public suspend fun clearDB() {
    // Unlike the single delete, exceptions here are not caught and reach the caller.
    DeviceDataManager.getDeviceDao().deleteAll()
}
