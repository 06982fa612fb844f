package com.xiaomi.finddevice.protocol

/**
 * 删除指定设备
 *
 * @param deviceId 设备ID
 */
public suspend fun deleteDeviceIDForDataBaseTask(deviceId: String): Boolean {
    try {
        // Failures are printed and returned as false.
        DeviceDataManager.deviceDao.deleteByFid(deviceId)
        return true
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}
