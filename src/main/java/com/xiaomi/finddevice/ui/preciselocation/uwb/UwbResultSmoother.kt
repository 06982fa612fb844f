/*
 * Smooths raw UWB readings and pushes the results to a listener from a loop that reposts itself on
 * the ReconnectingServiceClient handler. update feeds three inner smoothers. Codes pass through a
 * debouncer, except changes into or out of SUCCESS. Distances pass through a median window of five
 * samples. Headings pass through a jitter filter and then step toward the raw angle once per
 * frame. Each smoother calls UpdateLoop.schedule, which posts the loop only when the code,
 * distance or heading differs from what was last delivered. Unless the active flag is set, nothing
 * is posted before start, and the loop ends at its first run after stop.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.content.Context
import android.view.WindowManager
import app.bluetooth.ReconnectingServiceClient
import app.debounce.HandlerTaskDebouncer
import app.belsadex.UwbErrorCode
import app.proxy.Logger
import app.scheduling.SchedulerProvider
import kotlin.math.abs
import kotlin.math.min
import sdk.compat.SdkTimeouts

/**
 * UWB 结果平滑器，负责对 UWB 测距结果（错误码、距离、方向角）进行平滑处理。
 *
 * - 错误码：通过 [CODE_DEBOUNCE_MS] 防抖过滤瞬态错误，仅持续超过阈值才下发
 * - 距离值：使用中位数滑动窗口滤波，抑制 UWB 测量噪声
 * - 方向角：基于设备屏幕刷新率的自适应插值，实现丝滑过渡
 */
class UwbResultSmoother(
    context: Context,
    private val listener: UwbManager2.OnDataReceiveListener
) {
    /** 错误码平滑器，防抖过滤瞬态错误 */
    private val codeSmoother = CodeSmoother()

    /** 距离平滑器，中位数滑动窗口滤波 */
    private val distanceSmoother = DistanceSmoother()

    /** 方向角平滑器，自适应帧率插值，最短路径转向 */
    private val headingSmoother = HeadingSmoother(context)

    /** 更新循环，按设备刷新率推送平滑结果 */
    private val updateLoop = UpdateLoop()

    @Volatile
    private var started = false

    /**
     * When true, schedule may post before start or while a post is pending, and run keeps going
     * after stop; run clears it after each delivery.
     */
    private var active = false

    val isActive get() = active

    fun setActive(value: Boolean) {
        active = value
    }

    /**
     * 停止平滑处理，并取消待执行的防抖任务。
     */
    fun stop() {
        started = false
        codeSmoother.stop()
    }

    /**
     * 上报原始测量数据。
     *
     * @param code UWB 错误码
     * @param distance 距离（米），null 表示无有效距离值
     * @param heading 方向角（度）
     */
    fun update(code: UwbErrorCode, distance: Double?, heading: Double?) {
        codeSmoother.update(code)
        distanceSmoother.update(distance, code)
        headingSmoother.rawHeading = heading
    }

    /**
     * 启动平滑处理，开始接收并处理测量数据。
     */
    fun start() {
        started = true
    }

    /**
     * 错误码平滑器：通过防抖过滤瞬态错误码。
     *
     * 当错误码发生变化时，仅在该状态持续 [CODE_DEBOUNCE_MS] 后才下发。
     * 进入或离开 SUCCESS 的变化不做防抖，立即响应。
     */
    private inner class CodeSmoother {
        private val debouncer = HandlerTaskDebouncer(CODE_DEBOUNCE_MS, SchedulerProvider.get())

        /** 原始接收的错误码 */
        @Volatile
        private var rawCode: UwbErrorCode = UwbErrorCode.SUCCESS
        /** 平滑后的错误码 */

        @Volatile
        var smoothedCode: UwbErrorCode = UwbErrorCode.SUCCESS
            private set

        /**
         * 取消待执行的防抖任务。
         *
         */
        fun stop() {
            debouncer.cancel()
        }

        fun update(newCode: UwbErrorCode) {
            if (rawCode == newCode) return

            val oldCode = rawCode

            // 从断连恢复时清空距离窗口
            if (oldCode == UwbErrorCode.DISCONNECTED &&
                newCode != UwbErrorCode.DISCONNECTED
            ) {
                // Samples from before the disconnect would otherwise keep shaping the median after
                // reconnecting.
                distanceSmoother.window.clear()
                Logger.warn(TAG, "CodeSmoother#update: distanceSmoother.window.size=${distanceSmoother.window.size}")
            }

            // 进入或离开 SUCCESS 时立即下发
            if (newCode == UwbErrorCode.SUCCESS || rawCode == UwbErrorCode.SUCCESS) {
                debouncer.cancel()
                rawCode = newCode
                smoothedCode = newCode
                Logger.debug(TAG, "CodeSmoother#update: newCode=$newCode")
                updateLoop.schedule()
            } else {
                // rawCode changes at once, so a repeat of this code returns early; smoothedCode
                // changes only when the debounced task runs.
                rawCode = newCode
                debouncer.debounce {
                    smoothedCode = newCode
                    Logger.debug(TAG, "CodeSmoother#update: newCode=$newCode")
                    updateLoop.schedule()
                }
            }
        }
    }

    /**
     * 距离平滑器：使用中位数滑动窗口滤波，抑制 UWB 距离测量噪声。
     */
    private inner class DistanceSmoother {
        @Volatile
        var smoothedDistance: Double? = null
            private set
        var lastDistance: Double? = null
            private set

        val window = ArrayDeque<Double>(DISTANCE_WINDOW_SIZE)

        private val sortBuffer = mutableListOf<Double>()

        fun update(newDistance: Double?, code: UwbErrorCode) {
            // Before start or after stop, samples are dropped, the window is emptied and no update
            // is scheduled.
            if (!started) {
                window.clear()
                return
            }
            lastDistance = newDistance

            // A null distance publishes null but keeps the window, so the median resumes from
            // earlier samples.
            smoothedDistance = if (newDistance == null) {
                null
            } else {
                // 滑动窗口，超出容量时移除最早的值
                window.addLast(newDistance)
                if (window.size > DISTANCE_WINDOW_SIZE) {
                    window.removeFirst()
                }

                // 使用当前窗口计算中位数
                sortBuffer.clear()
                sortBuffer.addAll(window)
                sortBuffer.sort()
                // Index size/2 is the middle of an odd window; e.g. 1.0, 1.2, 9.0, 1.1, 1.3 sorts
                // to 1.0, 1.1, 1.2, 1.3, 9.0 and yields 1.2, dropping the 9.0 spike.
                val median = sortBuffer[sortBuffer.size / 2]

                median
            }
            updateLoop.schedule()
        }
    }

    /**
     * 方向角平滑器：自适应帧率插值，实现方向角丝滑过渡。
     *
     * 每帧转动步长按屏幕刷新率缩放，并沿最短路径转向。
     */
    inner class HeadingSmoother(context: Context) {
        @Volatile
        var rawHeading: Double? = null
            set(value) {
                // 忽略微小抖动
                if (value != null && field != null) {
                    // Plain difference without wraparound: from 10, a new 12 is ignored and 14 is
                    // accepted; 179 to -179 counts as 358.
                    val diff = abs(value - field!!)
                    if (diff <= MAX_JITTER) return
                }
                field = value
                updateLoop.schedule()
            }

        @Volatile
        private var smoothedHeading: Double? = null

        val frameIntervalMs: Long

        val hasChanged: Boolean
            get() {
                val rawHeading = rawHeading ?: return false
                return rawHeading != smoothedHeading
            }
        private val frameDurationMs: Double

        init {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            // Falls back to 60 Hz without a WindowManager or display; 60 Hz gives 16.67 ms per
            // frame and an interval of 16 ms after truncation.
            val refreshRate = wm?.defaultDisplay?.refreshRate?.toDouble() ?: 60.0
            frameDurationMs = 1000.0 / refreshRate
            frameIntervalMs = frameDurationMs.toLong()
        }

        /**
         * 计算从 [current] 到 [target] 的最短转向方向。
         */
        fun turnDirection(current: Double, target: Double): Int {
            val diff = target - current
            // +1 raises and -1 lowers the angle along the arc of at most 180°; e.g. 170 to -170
            // gives diff -340, so +1, crossing 180.
            return if (diff > 0) {
                if (diff <= HALF_CIRCLE_DEG) 1 else -1
            } else {
                if (-diff <= HALF_CIRCLE_DEG) -1 else 1
            }
        }

        /**
         * 处理最短转向越界
         * 目标角与当前角相差中的较小值
         */
        fun smoothAngle(current: Double, target: Double): Double {
            val dir = turnDirection(current, target)
            val interval = abs(current - target);
            val delta = min(interval, abs(360 - interval))

            // 角度差过小时直接到目标角
            if (delta < MIN_STEP_DEG) return target

            // 越界时回绕到 (-180°, 180°]
            var next = current + stepSize(delta) * dir
            // Continuing at 60 Hz, the shorter arc of 20 gives a step of about 2.78, so 170 moves
            // to 172.78; a result above 180, such as 181, becomes -179.
            if (next > HALF_CIRCLE_DEG) next -= 360
            if (next <= NEG_HALF_CIRCLE_DEG) next += 360
            return next
        }

        /**
         * 每帧转动步长，与角度差成正比，不小于 [MIN_STEP_DEG]
         */
        fun stepSize(interval: Double): Double {
            // 以 120FPS 为基准，按比例缩放到当前帧率
            val scale = frameDurationMs / REFERENCE_FPS
            val step = interval * scale
            return if (step < MIN_STEP_DEG) MIN_STEP_DEG else step
        }

        /**
         * 返回当前帧插值方向角（已平滑，可直接输出）。
         * 无原始数据时，输出已平滑的最后一次值。
         */
        fun getSmoothedHeading(): Double? {
            // Each call advances at most one step, so the heading converges only while the loop
            // keeps calling; the first raw value is taken unchanged.
            val raw = rawHeading ?: return smoothedHeading
            val smoothed = smoothedHeading
            if (smoothed == null) {
                smoothedHeading = raw
                return raw
            }
            if (smoothed != raw) {
                smoothedHeading = smoothAngle(smoothed, raw)
            }
            return smoothedHeading
        }
    }

    /**
     * 更新循环，按设备刷新率定时推送平滑结果到监听器。
     *
     */
    inner class UpdateLoop : Runnable {
        @Volatile
        private var scheduled = false
        @Volatile
        private var intervalMs = SdkTimeouts.getTimeout()

        val smoothedDistance: Double?
            get() = distanceSmoother.smoothedDistance

        private var lastHeading: Double? = null
        private var lastDistance: Double? = null
        private var lastCode: UwbErrorCode? = null

        @Synchronized
        fun schedule() {
            // 根据帧率动态调整运行频率
            intervalMs = headingSmoother.frameIntervalMs
            if (!isActive && (scheduled || !started)) return
            val currCode = codeSmoother.smoothedCode
            // hasChanged compares the raw heading with the smoothed one, so a heading still
            // converging keeps posting.
            if (currCode == lastCode && smoothedDistance == lastDistance && !headingSmoother.hasChanged) return
            scheduled = true
            ReconnectingServiceClient.handler().post(this)
        }

        override fun run() {
            // scheduled is cleared only here, which lets a later schedule call post again.
            if (!started && !isActive) {
                scheduled = false
                return
            }

            // 读取各平滑器的当前结果
            var code = codeSmoother.smoothedCode
            val heading = headingSmoother.getSmoothedHeading()
            val distance = smoothedDistance

            // 统一的数据合法性检查
            if (code == UwbErrorCode.SUCCESS && (distance == null || heading == null)) {
                code = UwbErrorCode.OTHER
            }
            // Also overrides OTHER: a reading without a smoothed distance is always delivered as
            // DISCONNECTED.
            if (distance == null) {
                code = UwbErrorCode.DISCONNECTED
            }

            // Steady output slows the loop to the SDK timeout until schedule restores the frame
            // interval.
            if (code == lastCode && heading == lastHeading) {
                intervalMs = SdkTimeouts.getTimeout()
            }

            setActive(false)
            listener.onReceiveData(code, distance, heading)
            lastCode = code
            lastDistance = distance
            lastHeading = heading

            // Reposts itself on every run, so the loop continues until the guard above ends it.
            ReconnectingServiceClient.handler().postDelayed(this, intervalMs)
        }
    }

    companion object {
        private const val TAG = "UwbResultSmoother"

        /** 错误码防抖阈值（毫秒） */
        private const val CODE_DEBOUNCE_MS = 1000L
        /** 距离滤波窗口大小 */
        private const val DISTANCE_WINDOW_SIZE = 5

        /** 以 120FPS 为基准，按比例缩放到当前帧率 */
        private const val REFERENCE_FPS = 120
        /** 最小插值步长（度），角度差低于此值直接到目标值 */
        private const val MIN_STEP_DEG = 0.1

        // 最大抖动阈值
        private const val MAX_JITTER = 3.0

        /** 半圆角度（度） */
        private const val HALF_CIRCLE_DEG = 180
        /** 负半圆角度（度） */
        private const val NEG_HALF_CIRCLE_DEG = -180
    }
}
