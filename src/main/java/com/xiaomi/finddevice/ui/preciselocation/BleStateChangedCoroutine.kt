package com.xiaomi.finddevice.ui.preciselocation

/** BLE 回调状态变化后，重新开启精确查找。 */
internal suspend fun BelsaDexFragment.BleStateChangedCoroutine() {
    // Preconnect is requested along with enabling, so each state change restarts precise find
    // fully.
    getBluetoothLocatorManager().controlBelsaDex(enable = true, preconnect = true)
}
