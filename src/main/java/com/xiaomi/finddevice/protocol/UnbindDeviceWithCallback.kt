package com.xiaomi.finddevice.protocol

/**解绑设备，解绑成功返回true，解绑失败返回false
 * @param fid 设备id
 * @param callback 返回是否解绑成功的回调
 * */
suspend fun unbindDeviceTask(fid: String, callback: (Boolean) -> Unit) {
    try {
        // The callback runs exactly once, true only if the delete succeeded.
        callback(deleteDeviceIDForDataBaseTask(fid))
    } catch (e: Exception) {
        callback(false)
    }
}
