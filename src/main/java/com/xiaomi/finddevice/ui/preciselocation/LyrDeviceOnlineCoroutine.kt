/*
 * Re-enables precise find with the same silent auto-start call.
 */
package com.xiaomi.finddevice.ui.preciselocation

/** lyr 设备上线后，重新开启精确查找。 */
internal suspend fun BelsaDexFragment.LyrDeviceOnlineCoroutine() {
    getBluetoothLocatorManager().controlBelsaDex(enable = true, autoStart = true)
}
