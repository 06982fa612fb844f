package com.xiaomi.finddevice.protocol

import androidx.room.withTransaction
import kotlin.coroutines.cancellation.CancellationException

/**
 * 无需协程的保存设备数据到数据库
 * @param devicesFromCloud 从cloud获取的最新设备列表
 * */
suspend fun saveDevicesToDatabaseTask(devicesFromCloud: List<FDeviceEntity>) {
    try {
        val existingDevices = DeviceDataManager.deviceDao.getAllDevices()
        // If stored rows share a fid, associateBy keeps the last one.
        val existingDeviceMap = existingDevices.associateBy { it.fid }

        val mergedDevices = devicesFromCloud.map { entity ->
            existingDeviceMap[entity.fid]?.let {
                DeviceDataManager.mergeDeviceEntity(it, entity)
            } ?: entity
        }

        // Devices absent from the cloud list are dropped. The delete and insert share one
        // transaction, so a failed insert keeps the stored rows.
        DeviceDataManager.database.withTransaction {
            DeviceDataManager.deviceDao.deleteAll()
            DeviceDataManager.deviceDao.insertDevices(mergedDevices)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
