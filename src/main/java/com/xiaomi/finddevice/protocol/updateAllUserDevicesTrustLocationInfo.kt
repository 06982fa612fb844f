/*
 * Merges a map of trust-location entries into every stored device of one user and writes each
 * merged device back. Each device is read, merged and saved inside its own try, so one device's
 * failure is logged and the loop moves on. The function returns true only when at least one device
 * was written.
 */
package com.xiaomi.finddevice.protocol

import app.proxy.Logger

suspend fun updateAllUserDevicesTrustLocationInfoTask(
    userId: String,
    trustLocationInfo: Map<String, TrustLocationInfo>
): Boolean {
    // This outer try covers the DAO lookup as well, and any exception escaping it turns into
    // false.
    return try {
        val devices = DeviceDataManager.deviceDao.getDevicesByUserIdSync(userId)

        // A user with no devices returns false, which is the same result as a failure.
        if (devices.isEmpty()) {
            Logger.info("DeviceDataManager", "No devices found for user: $userId")
            return false
        }

        var updatedCount = 0

        for (device in devices) {
            try {
                Logger.info("DeviceDataManager", "Updating device: ${device.fid}")
                // 合并已有的 trustLocationInfo 和新的 trustLocationInfo
                val existingTrustLocationInfo =
                    device.trustLocationInfo?.toMutableMap() ?: mutableMapOf()

                // 合并逻辑：保留旧数据中的其他 key；相同 key 仅在旧数据不完整时被新数据覆盖
                val mergedTrustLocationInfo = existingTrustLocationInfo.toMutableMap()

                // Example: an existing "home" entry with GPS points and an image is kept, an
                // existing "work" entry with empty gpsInfos is replaced, and a new "park" key is
                // added. Old keys missing from the input survive.
                trustLocationInfo.forEach { (key, newInfo) ->
                    // 检查是否已有相同 key 的数据
                    val existingInfo = mergedTrustLocationInfo[key]

                    // 如果已有数据的 gpsInfos 不为空且 imgInfo 不为空，则保留已有数据
                    if (existingInfo != null &&
                        existingInfo.gpsInfos.isNotEmpty() &&
                        existingInfo.imgInfo != null
                    ) {
                        // 保留已有数据，不覆盖
                        Logger.info(
                            "DeviceDataManager", "Keeping existing data for device ${device.fid}, key: $key"
                        )
                    } else {
                        // 覆盖或添加新数据
                        mergedTrustLocationInfo[key] = newInfo
                    }
                }

                Logger.info("DeviceDataManager", "mergedTrustLocationInfo: $mergedTrustLocationInfo")

                // 创建更新后的设备实体
                val updatedDevice = device.copy(
                    trustLocationInfo = mergedTrustLocationInfo
                )

                // 更新到数据库
                DeviceDataManager.deviceDao.updateDevice(updatedDevice)

                // The counter goes up only after updateDevice returns without throwing.
                updatedCount++
                Logger.info("DeviceDataManager", "Successfully updated device: ${device.fid}")
            } catch (e: Exception) {
                Logger.error("DeviceDataManager", "Failed to update device ${device.fid}: ${e.message}", e)
                // 继续处理其他设备，不中断整个流程
            }
        }

        Logger.info(
            "DeviceDataManager", "Updated $updatedCount out of ${devices.size} devices for user: $userId"
        )

        // Example: with 3 devices and 1 failure, 2 > 0 gives true. If all 3 fail, the result is
        // false.
        updatedCount > 0
    } catch (e: Exception) {
        Logger.error("DeviceDataManager", "updateAllUserDevicesTrustLocationInfo failed: ${e.message}", e)
        false
    }
}
