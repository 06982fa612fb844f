/*
 * Merges incoming trust-location entries into the device stored for a fid and saves it through
 * deviceDao; returns true on success, false if the device is missing or any exception is thrown.
 */
package com.xiaomi.finddevice.protocol

import app.proxy.Logger

internal suspend fun DeviceDataManager.updateTrustLocationInfoTask(
    fid: String,
    trustLocationInfo: Map<String, TrustLocationInfo>
): Boolean {
    return try {
        // The early return false leaves the whole function, so nothing is saved.
        val device = deviceDao.getDeviceByFid(fid) ?: run {
            Logger.e("DeviceDataManager", "Device not found for fid: $fid")
            return false
        }
        // Before update
        Logger.d("DeviceDataManager", "Before update: ${device.trustLocationInfo}")
        // A null stored map starts as empty, so a first update still saves.
        val currentMap = device.trustLocationInfo?.toMutableMap() ?: mutableMapOf()
        // An empty input map clears every stored entry, so it is not a no-op.
        if (trustLocationInfo.isEmpty()) {
            // 新数据为空 → 清空原有数据
            currentMap.clear()
            Logger.d("DeviceDataManager", "New data is empty -> clearing existing trustLocationInfo")
        } else {
            trustLocationInfo.forEach { (key, value) ->
                // 只在新数据有实际内容时才更新；空或占位数据保留旧值
                val isMeaningful = value.gpsInfos.isNotEmpty() || value.imgInfo != null
                if (isMeaningful) {
                    currentMap[key] = value
                    Logger.d("DeviceDataManager", "Merged key $key with new meaningful data")
                } else {
                    Logger.d("DeviceDataManager", "Ignoring new empty/placeholder info for key: $key, keeping existing if any")
                }
            }
        }
        val updatedDevice = device.copy(trustLocationInfo = currentMap)
        Logger.d("DeviceDataManager", "After update: ${updatedDevice.trustLocationInfo}")
        deviceDao.updateDevice(updatedDevice)
        Logger.d("DeviceDataManager", "Database update completed")
        true
    } catch (e: Exception) {
        Logger.e("DeviceDataManager", "updateTrustLocationInfo failed: ${e.message}", e)
        false
    }
}
