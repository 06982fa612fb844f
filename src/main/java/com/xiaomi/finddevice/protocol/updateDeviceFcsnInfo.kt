/*
 * Stores a device's offline-find info as its JSON string through the DAO. The outcome goes to the
 * callback instead of a return value.
 */
package com.xiaomi.finddevice.protocol

/**
 * 更新设备的脱网寻址信息（FCSN信息）
 * @param fid 设备fid
 * @param offlineFindInfo 脱网寻址信息
 */
suspend fun updateDeviceFcsnInfoTask(
    fid: String,
    offlineFindInfo: CloudOfflineFindInfo,
    callback: (Boolean) -> Unit
) {
    try {
        DeviceDataManager.deviceDao.updateOfflineFindInfo(fid, offlineFindInfo.toJsonString())
        callback.invoke(true)
    } catch (e: Exception) {
        e.printStackTrace()
        // An exception from either serialization or the update reports false.
        callback.invoke(false)
    }
}
