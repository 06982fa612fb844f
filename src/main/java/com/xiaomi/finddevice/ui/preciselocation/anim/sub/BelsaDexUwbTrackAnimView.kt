/*
 * Draws the UWB tracking layer: an arrow image, a trail and looping fade waves, all rotated
 * together about the view centre by the current direction. Timing updates from the base class move
 * the trail from the centre toward the little circle and shrink it toward one eighth scale, while
 * Folme value transitions slide the arrow in from the view's far edge. The waves restart from
 * their own completion listener through startTargetAnim, which plays only when isReady, so pause,
 * stop and preTransitionOut stop them and resume or postTransitionIn start them again. targetY is
 * captured during layout and becomes the resting height for both waves and trail.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.content.Context
import android.graphics.Canvas
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.withRotation
import app.animation.AnimViewType
import app.animation.AnimState2 as AnimationStage
import app.animation.CloudRequest as TimingConfig
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import kotlin.jvm.JvmOverloads
import kotlin.math.max
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class BelsaDexUwbTrackAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AbstractBelsaDexAnimView(context, attrs) {

    private val arrowView = ImageView(context)
    private val trail = TrailRenderer()
    private val animator = FadeAnimator()
    private val arrowConfig = WaveConfig(
            1.0f / 8.0f, 1.0f / 2.0f, 0.2f, 0f,
            FolmeEase.linear(400))
    /**
     * Holds the running arrow transition so a new transition or stop can cancel it; the transition
     * listener resets it to null when it ends.
     */
    private var arrowStyle: IStateStyle? = null
    /**
     * Stays 0 until updateArrowLayout first resizes the arrow, so waves started before that use a
     * zero y override.
     */
    private var targetY = 0f
    private val animConfig = AnimConfig()

    private inner class VibratorHelper {
        private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Cancelling first keeps repeated entries from queueing buzzes; the one-shot is 30 ms at
        // amplitude 1, the lowest non-default amplitude.
        fun vibrate() {
            vibrator.cancel()
            vibrator.vibrate(VibrationEffect.createOneShot(30, 1))
        }
    }

    private val vibrator = VibratorHelper()

    init {
        arrowView.setImageResource(FindDeviceResources.Drawable2.precise_find_uwb_arrow)
        arrowView.visibility = INVISIBLE
        addView(arrowView)
        // Each completed wave cycle restarts the target animation, so the waves loop while the
        // view is ready (page resumed, attached, visible).
        animator.start(arrowConfig, object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                startTargetAnim()
            }
        })
    }

    override fun preTransitionIn(type: AnimationStage) {
        super.preTransitionIn(type)
        vibrator.vibrate()
    }

    override fun preTransitionOut(type: AnimationStage) {
        super.preTransitionOut(type)
        animator.stopWave()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val dir = direction
        val centerX = centerX
        val centerY = centerY
        // Layout, children, waves and trail share one rotation, so the arrow and its effects
        // always point the same way.
        canvas.withRotation(dir, centerX, centerY) {
            updateArrowLayout()
            super.dispatchDraw(this)
            animator.draw(this)
            trail.draw(this)
        }
    }

    /**
     * Runs on every draw; the first pass that sees a new target size only resizes, and the arrow
     * turns visible on a later pass once the size matches, which avoids showing it at a stale
     * size.
     */
    private fun updateArrowLayout() {
        (arrowView.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
            val targetSize = getTargetSize()
            if (lp.width != targetSize) {
                lp.width = targetSize
                lp.height = targetSize
                lp.gravity = Gravity.CENTER
                lp.topMargin = getOffsetY().toInt()
                arrowView.layoutParams = lp
                // Records the little-circle height as the arrow's resting position for
                // startTargetAnim and postTransitionIn.
                targetY = littleCircleY
            } else {
                if (arrowView.visibility != VISIBLE) {
                    arrowView.visibility = VISIBLE
                }
            }
        }
    }

    override fun pause() {
        super.pause()
        animator.stopWave()

    }

    private fun startTargetAnim() {
        if (isReady) {
            animator.yOverride = targetY
            animator.playWave()
        }
    }

    override fun resume() {
        super.resume()
        startTargetAnim()
    }

    override fun stop() {
        super.stop()
        animator.stopWave()
        arrowStyle?.cancel()
    }

    override fun onValueTimingUpdate(type: TimingConfig, easeValue: Float) {
        super.onValueTimingUpdate(type, easeValue)
        val centerY = centerY
        // A zero centre means the view is not laid out yet, so the layer is hidden instead of
        // interpolating from 0.
        if (centerY == 0f) {
            alpha = 0f
            return
        }
        alpha = 1f
        // Linear blend from centre to little circle; for example centerY 400, littleCircleY 200
        // and easeValue 0.5 give 300.
        val resultY = centerY + easeValue * (littleCircleY - centerY)
        (type.value as? Float)?.let { sizeScale ->
            val scale = sizeScale + easeValue * ((1.0f / 8.0f) - sizeScale)
            trail.update(scale, easeValue, resultY)
        }
    }

    override fun postTransitionIn(type: AnimationStage) {
        super.postTransitionIn(type)
        // Pins the trail to its final scale and position so it matches the end state regardless of
        // the last timing update.
        trail.update(1.0f / 8.0f, 1f, targetY)
        startTargetAnim()
    }

    override fun startTransition(type: AnimationStage, isEnter: Boolean, startState: AnimState, endState: AnimState,
                              endAction: (Boolean, AnimationStage) -> Unit, updateAction: (Float) -> Unit) {
        super.startTransition(type, isEnter, startState, endState, endAction, updateAction)
        // A paused view (page not resumed) gets no arrow animation even though the base class still animates the
        // state.
        if (!isPageResume) return
        if (type is TimingConfig) {
            animConfig.ease = FolmeEase.quadOut(type.duration)
            // Entering and leaving use separate delays from the same timing config.
            animConfig.delay = if (isEnter) type.inDelay else type.outDelay
            // animConfig is shared across transitions, so each listener removes itself when its
            // transition completes or is cancelled rather than piling up.
            animConfig.addListeners(object : TransitionListener() {
                private fun finish() {
                    arrowStyle = null
                    animConfig.removeListeners(this)
                }

                override fun onCancel(toTag: Any?) {
                    finish()
                }

                override fun onComplete(toTag: Any?) {
                    finish()
                }

                override fun onUpdate(toTag: Any?, updateList: MutableCollection<out UpdateInfo>?) {
                    if (this@BelsaDexUwbTrackAnimView.centerY == 0f)
                        return
                    val info = UpdateInfo.findByName(updateList, "anim_in_out_property" + hash)
                    info?.let { updateInfo ->
                        val easeValue = updateInfo.floatValue
                        // Starting at the larger side keeps the arrow off-screen at any rotation;
                        // with a 1080×2000 view, easeValue 0.25 gives a translation of 1500.
                        val maxSize = max(this@BelsaDexUwbTrackAnimView.width, height)
                        // Slides the arrow from the far edge of the view back to its resting position
                        arrowView.translationY = maxSize + easeValue * (0 - maxSize)
                    }
                }
            })
            // Cancels an arrow transition still running so two transitions never drive the arrow
            // at once.
            arrowStyle?.cancel()
            arrowStyle = Folme.useValue(SOLBEVEX_PROPERTY_KEY + hash)?.apply {
                setFlags(1L)
                setTo(startState)
                to(endState, animConfig)
            }
        }
    }

    override fun getState(): AnimViewType {
        return AnimViewType.UWB_TRACKING
    }

    override val logTag: String
        get() = TAG

    companion object {
        const val TAG = "BelsaDexUwbTrackAnimView"
        const val SOLBEVEX_PROPERTY_KEY = "solbevex_target_arrow"
    }
}
