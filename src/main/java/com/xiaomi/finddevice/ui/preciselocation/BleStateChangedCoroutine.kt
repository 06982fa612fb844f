package com.xiaomi.finddevice.ui.preciselocation

/** BLE 回调状态变化后，重新开启精确查找。 */
internal suspend fun BelsaDexFragment.BleStateChangedCoroutine() {
    // A silent (auto-start) enable: each state change restarts precise find without the
    // connecting UI.
    getBluetoothLocatorManager().controlBelsaDex(enable = true, autoStart = true)
}
