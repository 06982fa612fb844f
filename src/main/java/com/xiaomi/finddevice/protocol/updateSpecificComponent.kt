/*
 * Applies a caller-supplied transformation to one component of a device, re-serializes the whole
 * component list and stores it. The outcome is reported through the callback.
 */
package com.xiaomi.finddevice.protocol

import com.xiaomi.finddevice.db.Converters
import app.proxy.Logger

suspend fun updateSpecificComponentTask(
    fid: String,
    componentId: String,
    callback: (Boolean) -> Unit,
    update: (ComponentInfo) -> ComponentInfo
) {
    try {
        val device = DeviceDataManager.deviceDao.getDeviceByFid(fid)
        // For an unknown fid the list is empty, so an empty list is written and success is still
        // reported.
        val componentInfo = device?.componentInfo ?: emptyList()
        val updatedComponentInfo = componentInfo.map {
            // Every component with a matching id is transformed, and the others pass through
            // unchanged in their original order.
            if (it.componentId == componentId) {
                update(it)
            } else it
        }
        val updatedString = Converters.componentInfoListToString(updatedComponentInfo.toMutableList())
        DeviceDataManager.deviceDao.updateComponentInfo(fid, updatedString)
        Logger.info("updateSpecificComponent success for fid: $fid, componentId: $componentId")
        callback.invoke(true)
    } catch (e: Exception) {
        // Failures are logged at info level, and the callback receives false.
        Logger.info("updateSpecificComponent failed: ${e.message}")
        callback.invoke(false)
    }
}
