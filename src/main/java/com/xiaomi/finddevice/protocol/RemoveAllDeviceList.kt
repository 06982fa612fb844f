package com.xiaomi.finddevice.protocol

suspend fun removeAllDeviceList(){
    try {
        // Errors are printed only; the caller cannot tell whether the table was cleared.
        DeviceDataManager.getDeviceDao().deleteAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
