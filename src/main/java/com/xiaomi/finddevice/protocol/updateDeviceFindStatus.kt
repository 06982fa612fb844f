/*
 * Writes a new status string for the device with this fid. The callback is told whether the DAO
 * call threw.
 */
package com.xiaomi.finddevice.protocol

/**
 * 更新设备查找状态
 */
suspend fun updateDeviceFindStatusTask(
    fid: String,
    status: String,
    callback: (Boolean) -> Unit
) {
    try {
        DeviceDataManager.deviceDao.updateStatus(fid, status)
        callback.invoke(true)
    } catch (e: Exception) {
        e.printStackTrace()
        callback.invoke(false)
    }
}
