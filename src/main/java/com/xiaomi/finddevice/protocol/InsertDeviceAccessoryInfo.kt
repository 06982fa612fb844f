package com.xiaomi.finddevice.protocol

import app.proxy.Logger
import kotlinx.coroutines.CancellationException

/**兼容配件接口返回的设备开启信息
 * @param accessoryOpenResult 配件开启返回的设备信息
 * */
 suspend fun insertDeviceAccessoryInfoTask(accessoryOpenResult: AccessoryOpenResult) {
    try {
        val existingDevice = DeviceDataManager.deviceDao.getDeviceByFid(accessoryOpenResult.fid)
        val tempEntity = AccessoryOpenResult.convertToFDeviceEntity(accessoryOpenResult)
        // Only status, showTrackingAlert and findAccountRole always take the new value; findMyInfo
        // and offLineFindInfo keep the stored value when the accessory result has none. With no
        // stored row, the converted entity is inserted as is.
        val deviceEntity = existingDevice?.copy(
            status = tempEntity.status,
            findMyInfo = tempEntity.findMyInfo ?: existingDevice.findMyInfo,
            offLineFindInfo = tempEntity.offLineFindInfo ?: existingDevice.offLineFindInfo,
            showTrackingAlert = tempEntity.showTrackingAlert,
            findAccountRole = tempEntity.findAccountRole
        ) ?: tempEntity
        DeviceDataManager.deviceDao.insertDevice(deviceEntity)
    } catch (e: Exception) {
        // Cancellation is passed on to the caller. Any other failure is logged and swallowed,
        // because the only caller launches this without a handler and a rethrow would crash it.
        if (e is CancellationException) throw e
        Logger.error("updateSpecificComponent failed: ${e.message}")
    }
}
