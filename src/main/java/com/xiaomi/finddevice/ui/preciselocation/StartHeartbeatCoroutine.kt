package com.xiaomi.finddevice.ui.preciselocation

/**
 * 心跳启动时，重新开启精确查找。
 */
internal suspend fun BelsaDexFragment.StartHeartbeatCoroutine() {
    // Heartbeat start restarts precise find silently (auto-start), like other triggers.
    getBluetoothLocatorManager().controlBelsaDex(enable = true, autoStart = true)
}
