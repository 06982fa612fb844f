/*
 * Ends noise for sn after noiseDelayMs.
 */
package com.xiaomi.finddevice.ui.preciselocation

import kotlinx.coroutines.delay

/**
 * 等待指定时长后结束发噪。
 */
internal suspend fun BelsaDexFragment.OnStartNoiseCoroutine(noiseDelayMs: Long, sn: String) {
    // Cancellation here skips onFinishNoise.
    delay(noiseDelayMs)
    onFinishNoise(sn)
}
