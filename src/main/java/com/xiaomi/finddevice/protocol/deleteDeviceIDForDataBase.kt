/*
 * Deletes the device row with the given id through the shared DAO, printing any failure rather
 * than rethrowing it.
 */
package com.xiaomi.finddevice.protocol

/**
 * 删除指定设备
 *
 * @param deviceId 设备ID
 */
public suspend fun deleteDeviceIDForDataBaseTask(deviceId: String) {
    try {
        DeviceDataManager.deviceDao.deleteByFid(deviceId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
