/*
 * Signals success only through the callback.
 */
package com.xiaomi.finddevice.protocol

/**
 * 直接回调成功结果，不修改数据库
 */
suspend fun updateDeviceFcsnStatusTask(
    callback: (Boolean) -> Unit
) {
    try {
        callback.invoke(true)
    } catch (e: Exception) {
        e.printStackTrace()
        // This runs only when the callback itself throws, and then it is called a second time.
        callback.invoke(false)
    }
}
