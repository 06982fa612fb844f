/*
 * Maps each UWB reading to an animation layer and holds back layer changes until they prove
 * stable, then hands the layer to a subclass. A DISCONNECTED code goes straight to WAVE and
 * forgets the current layer. A SUCCESS code farther than 1.5 m goes straight to UWB_TRACKING.
 * Every other reading goes through targetLayer, which picks a layer from code and distance. It
 * then passes through applyHysteresis, which keeps the shown layer until a different target
 * repeats after the configured retry delay.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.os.SystemClock
import app.animation.AnimViewType
import app.belsadex.TimingConfig
import app.belsadex.UwbErrorCode

abstract class UwbLayerStabilizer : UwbManager2.OnDataReceiveListener {
    private var currentLayer: AnimViewType? = null
    private var pendingLayer: AnimViewType? = null
    private var pendingSince: Long = 0
    // 无有效距离时，这些错误码对应 UWB_INIT 图层，其余对应 UWB_ERROR
    private val transitionalCodes = listOf(
        UwbErrorCode.INITIALIZING,
        UwbErrorCode.WEAK_SIGNAL,
        UwbErrorCode.LOST_SIGNAL,
        UwbErrorCode.DOUBLE_ARROW
    )

    override fun onReceiveData(code: UwbErrorCode, distance: Double?, heading: Double?) {
        // 高优先级路径：断连不做滞环，直接切换
        if (code == UwbErrorCode.DISCONNECTED) {
            // Clearing currentLayer lets the first branch of applyHysteresis accept the next
            // reading's layer at once.
            currentLayer = null
            onLayerChanged(AnimViewType.WAVE, code, distance, heading)
            return
        }

        // 高优先级路径：进入追踪距离不做滞环，直接切换
        if (code == UwbErrorCode.SUCCESS && distance != null) {
            if (distance > 1.5) {
                currentLayer = AnimViewType.UWB_TRACKING
                pendingLayer = null
                pendingSince = 0
                onLayerChanged(AnimViewType.UWB_TRACKING, code, distance, heading)
                return
            }
        }

        // 其他场景做滞环防抖
        onLayerChanged(
            applyHysteresis(targetLayer(code, distance)),
            code,
            distance,
            heading
        )
    }

    /** 子类在此处处理图层切换 */
    abstract fun onLayerChanged(
        layer: AnimViewType,
        code: UwbErrorCode,
        distance: Double?,
        heading: Double?
    )

    private fun targetLayer(code: UwbErrorCode, distance: Double?): AnimViewType {
        val fallback = if (code in transitionalCodes) AnimViewType.UWB_INIT else AnimViewType.UWB_ERROR
        return when {
            distance == null -> fallback
            distance <= 0.2 -> AnimViewType.UWB_TARGET
            // Entering UWB_TARGET needs 0.2 m or less, but leaving it needs more than 0.4 m; e.g.
            // 0.3 m stays UWB_TARGET only if that layer is already current, otherwise it becomes
            // WAVE.
            currentLayer == AnimViewType.UWB_TARGET && distance <= 0.4 -> AnimViewType.UWB_TARGET
            distance <= 1.5 ||
                    code == UwbErrorCode.CLOSING -> AnimViewType.WAVE

            else -> fallback
        }
    }

    private fun applyHysteresis(target: AnimViewType): AnimViewType =
        when {
            currentLayer == null || target == currentLayer -> {
                currentLayer = target
                pendingLayer = null
                pendingSince = 0
                target
            }

            // A new candidate starts its timer while the current layer keeps showing.
            target != pendingLayer -> {
                pendingLayer = target
                pendingSince = SystemClock.elapsedRealtime()
                currentLayer!!
            }

            // Switches only when the same pending target arrives again after the delay; e.g. with
            // a 500 ms delay, readings at 0 ms and 600 ms switch, while 0 ms and 400 ms do not.
            SystemClock.elapsedRealtime() - pendingSince > TimingConfig.instance.retryDelay -> {
                pendingLayer = null
                pendingSince = 0
                currentLayer = target
                target
            }

            else -> currentLayer!!
        }

    companion object {
        private const val TAG = "UwbLayerStabilizer"
    }
}
