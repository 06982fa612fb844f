/*
 * Deletes every stored device; failures are printed, not rethrown.
 */
package com.xiaomi.finddevice.protocol

suspend fun removeAllDeviceListTask(){
    try {
        DeviceDataManager.deviceDao.deleteAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
