package com.xiaomi.finddevice.ui.preciselocation

/** 蓝牙监听状态变化后，重新开启精确查找。 */
internal suspend fun BelsaDexFragment.BluetoothListenerStateChangeCoroutine() {
    // Same silent auto-start enable call as the other restart triggers, kept identical.
    getBluetoothLocatorManager().controlBelsaDex(enable = true, autoStart = true)
}
