/*
 * Removes one trusted-location entry from a stored device, writes the remaining map back, and
 * returns it. A missing device or any failure is logged and gives an empty map.
 */
package com.xiaomi.finddevice.protocol

import com.xiaomi.finddevice.db.Converters
import app.proxy.Logger

/**
 * 删除位置信任
 *
 * @param fid 设备ID
 * @param locationKey 位置key
 */
public suspend fun deleteTrustLocationInfoSyncTask(fid: String, locationKey: String): Map<String, TrustLocationInfo> {
    try {
        val device = DeviceDataManager.deviceDao.getDeviceByFid(fid)
        if (device == null) {
            Logger.error("DeviceDataManager", "Device not found for fid: $fid")
            return emptyMap()
        }
        val trustLocationInfo = device.trustLocationInfo?.toMutableMap()
        trustLocationInfo?.remove(locationKey)
        // An emptied or absent map is stored as null instead of serialized empty data. For
        // example, removing the only key writes null.
        val trustLocationInfoJson = if (trustLocationInfo.isNullOrEmpty()) {
            null
        } else {
            Converters.trustLocationMapToString(trustLocationInfo)
        }
        DeviceDataManager.deviceDao.updateTrustLocationInfo(fid, trustLocationInfoJson)
        return trustLocationInfo ?: emptyMap()
    } catch (e: Exception) {
        Logger.error("DeviceDataManager", "deleteTrustLocationInfoSync failed: ${e.message}", e)
        return emptyMap()
    }
}
