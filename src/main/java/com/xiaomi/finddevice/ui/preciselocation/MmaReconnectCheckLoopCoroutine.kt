/*
 * Polls MMA connection state every two seconds and, after seeing disconnected then connected,
 * launches the restart in the fragment's scope and stops.
 */
package com.xiaomi.finddevice.ui.preciselocation

import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.splitComponentIdsByChannelLevel
import battery.MmaDeviceStateManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * 每 2 秒轮询一次：mmaConnected 先为 false、再变为 true 后，在 fragment 的作用域中启动
 * [MmaReconnectCheckCoroutine]，并结束本协程。
 */
internal suspend fun CoroutineScope.MmaReconnectCheckLoopCoroutine(
    selected: DeviceWithComponent,
    fragment: BelsaDexFragment
) {
    val fid = selected.device.fid
    val cid = selected.splitComponentIdsByChannelLevel()
    // Latches true; a device connected from the first poll never triggers.
    var seenDisconnected = false
    while (isActive) {
        val state = MmaDeviceStateManager.getInstance().getState(fid, cid)
        // A null state counts as disconnected.
        val connected = state?.mmaConnected == true
        if (connected) {
            if (seenDisconnected) {
                // The fragment's scope keeps the restart running after this scope is cancelled.
                fragment.getFragmentScope().launch { fragment.MmaReconnectCheckCoroutine() }
                // Cancels the whole receiver scope, not only this loop.
                cancel()
                break
            }
        } else {
            seenDisconnected = true
        }
        delay(2_000L)
    }
}
