/*
 * Re-enables precise find silently; the reconnect polling loop launches it.
 */
package com.xiaomi.finddevice.ui.preciselocation

/** MMA 重新连接后，重新开启精确查找。 */
internal suspend fun BelsaDexFragment.MmaReconnectCheckCoroutine() {
    getBluetoothLocatorManager().controlBelsaDex(enable = true, autoStart = true)
}
