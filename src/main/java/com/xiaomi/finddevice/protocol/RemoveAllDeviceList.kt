/*
 * Deletes every stored device row; failures other than cancellation are only printed.
 */
package com.xiaomi.finddevice.protocol

import kotlin.coroutines.cancellation.CancellationException

suspend fun removeAllDeviceListTask(){
    try {
        DeviceDataManager.deviceDao.deleteAll()
    } catch (e: CancellationException) {
        // This catch must stay before the general one, because CancellationException is also an
        // Exception.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
