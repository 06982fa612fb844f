package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import app.animation.AnimViewType
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.FolmeEase
import miuix.animation.listener.TransitionListener

/**
 * Wave layer of the precise-finding screen: white rings pulse out of the centre circle; the pulse
 * pace follows the signal kind (AnimType) set by BelsaDexAnimManager, NONE stops the pulses.
 */
class BelsaDexWaveAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AbstractBelsaDexAnimView(context, attrs) {

    /** Signal kinds the manager and UWBAnimTestActivity set; HERE and UWB_NEAR show the blue background. */
    enum class AnimType {
        NONE,
        HERE,
        UWB_NEAR,
        WEAK,
        STRONG,
    }

    private var animType = AnimType.NONE

    private var distance = 0.0

    private var animTypeChangeCallback: ((AnimType) -> Unit)? = null

    private val waveState = WaveState()

    private val fadeAnimator = FadeAnimator()

    // Each finished pulse starts the next one while the view is ready and a kind is set.
    private val pulseListener = object : TransitionListener() {
        override fun onComplete(toTag: Any?) {
            post { startWave() }
        }
    }

    init {
        setWillNotDraw(false)
    }

    fun setAnimType(type: AnimType) {
        if (animType == type) return
        animType = type
        animTypeChangeCallback?.invoke(type)
        startWave()
    }

    fun setDistance(value: Double) {
        distance = value
    }

    fun setAnimTypeChangeCallback(callback: (AnimType) -> Unit) {
        animTypeChangeCallback = callback
    }

    fun getWaveState(): WaveState = waveState

    private fun startWave() {
        if (animType == AnimType.NONE || !isReady) {
            fadeAnimator.stopWave()
            invalidate()
            return
        }
        fadeAnimator.start(waveConfigFor(animType), pulseListener)
        fadeAnimator.playWave()
    }

    private fun waveConfigFor(type: AnimType): WaveConfig {
        // A stronger signal pulses faster; the ring grows from the inner circle outwards.
        val duration = when (type) {
            AnimType.STRONG -> 800L
            AnimType.UWB_NEAR, AnimType.HERE -> 1000L
            else -> 1600L
        }
        return WaveConfig(1f, DEFAULT_RATE_HIGH, 0.4f, 0f, FolmeEase.linear(duration))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        fadeAnimator.draw(canvas)
    }

    override fun resume() {
        super.resume()
        startWave()
    }

    override fun pause() {
        super.pause()
        fadeAnimator.stopWave()
    }

    override fun stop() {
        super.stop()
        fadeAnimator.stopWave()
    }

    override fun restart() {
        startWave()
    }

    override fun getState(): AnimViewType = AnimViewType.WAVE

    override val logTag: String
        get() = TAG

    /** Delay the wave group waits after a pulse before its finish action runs. */
    class WaveState {
        private var delayMillis = 0L

        fun getDelay(): Long = delayMillis
    }

    private class WaveAnimGroup(private val scope: CoroutineScope) {
        private var finishAction: Runnable? = null

        private class WaveFinishListener(view: BelsaDexWaveAnimView, private val waveAnimGroup: WaveAnimGroup) : TransitionListener() {
            var group = view.getWaveState()

            override fun onCancel(toTag: Any?) = callFinish()

            override fun onComplete(toTag: Any?) = callFinish()

            private fun callFinish() {
                waveAnimGroup.scope.launch {
                    // The finish action waits for the group's delay, run in the scope so it can be
                    // cancelled with it.
                    delay(this@WaveFinishListener.group.getDelay())
                    // finishAction may be null, in which case the listener does nothing.
                    waveAnimGroup.finishAction?.run()
                }
            }
        }
    }

    companion object {
        private const val TAG = "BelsaDexWaveAnimView"
    }
}
