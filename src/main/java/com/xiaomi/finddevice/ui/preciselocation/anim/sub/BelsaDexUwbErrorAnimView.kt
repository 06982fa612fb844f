/*
 * Shows the UWB error state of the precise-location animation: a rotating sweep image with a
 * centred tip text inside a ring container, and fading pulse waves drawn behind it. A one-second
 * looping rotator spins the sweep image and plays a wave on each loop once the view is ready.
 * Timing callbacks from the base class drive the container's scale, vertical position and the
 * view's alpha during transitions. dispatchDraw rotates the whole canvas by the direction, draws
 * the waves, then re-lays out the ring before drawing the children.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.animation.AnimState2
import app.animation.AnimViewType
import app.animation.DefaultTimingConfig
import app.animation.ShortTimingConfig
import app.animation.CloudRequest as ValueTimingConfig
import app.belsadex.UwbErrorCode
import util.ScreenUtils
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import miuix.animation.FolmeEase

class BelsaDexUwbErrorAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbstractBelsaDexAnimView(context, attrs) {
    /**
     * Codes missing from uwbErrorCodeToResId, such as the default OTHER, clear the tip. The setter
     * does not run for the initial value, so the tip starts empty.
     */
    var uwbErrorCode: UwbErrorCode = UwbErrorCode.OTHER
        set(value) {
            field = value
            val resId = uwbErrorCodeToResId[value]
            if (resId == null) {
                tipText.setText(null as CharSequence?)
            } else {
                tipText.setText(resId)
            }
        }

    /**
     * Each wave grows from 1.625 to 4.375 radius rate while fading from 0.2 to 0 alpha, linearly
     * over 1000 ms, which matches the rotator's period.
     */
    private val pulseConfig = WaveConfig(
        fromRadiusRate = 1.625f, toRadiusRate = 4.375f,
        fromAlpha = 0.2f,
        toAlpha = 0f,
        easeStyle = FolmeEase.linear(1000)
    )

    private val ringHelper = FadeAnimator()

    init {
        ringHelper.start(pulseConfig)
    }

    private val tipText: TextView = TextView(context)

    /**
     * Both children fill the container (-1 is MATCH_PARENT), so the tip text sits centred over the
     * sweep image.
     */
    private val sweepImageView = ImageView(context).apply {
        setImageResource(FindDeviceResources.Drawable2.precise_find_uwb_init_circle)
    }

    private val ringContainer = FrameLayout(context).apply {
        addView(sweepImageView, FrameLayout.LayoutParams(-1, -1))
        val textView = tipText.apply {
            setTextColor(context.getColor(FindDeviceResources.Color2.lost_msg_big_text))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(miuix.theme.R.dimen.miuix_font_size_headline1)
            )
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            // The 15 dp padding on every side keeps the ellipsized text inside the circle's
            // bounds.
            val padding = ScreenUtils.dpToPx(context, 15f)
            setPadding(padding, padding, padding, padding)
        }
        addView(textView, FrameLayout.LayoutParams(-1, -1))
    }.also { addView(it) }

    // 旋转动画
    private val rotateAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        // The sweep spins with the animated angle. The container is set to -direction, which
        // counteracts the canvas rotation applied in dispatchDraw.
        addUpdateListener { animator ->
            val angle = animator.animatedValue as? Float
            if (angle != null) {
                sweepImageView.rotation = angle
                ringContainer.rotation = -direction
                invalidate()
            }
        }
        addListener(object : AnimatorListenerAdapter() {
            // A repeat fires once per second, so a new wave starts each second while isReady
            // holds; after pause or stop, waves come back only on the next repeat.
            override fun onAnimationRepeat(animation: Animator) {
                if (isReady) ringHelper.playWave()
            }
        })
    }

    // 光环容器的基准尺寸（相对 targetSize 的倍数）
    private val ringBaseSize = 1.625f

    /**
     * Multiplies the container's scaleX/scaleY; it is set by timing updates and reset to 1 when a
     * transition ends.
     */
    private var ringScale = 1f

    override fun getState(): AnimViewType {
        return AnimViewType.UWB_ERROR
    }

    override fun preTransitionIn(type: AnimState2) {
        super.preTransitionIn(type)
        startRotation()
    }

    override fun preTransitionOut(type: AnimState2) {
        super.preTransitionOut(type)
        stopRotation()
        ringHelper.stopWave()
    }

    override fun onTransitionEnd(type: AnimState2) {
        super.onTransitionEnd(type)
        when (type) {
            is ShortTimingConfig -> {
                // After a transition ends, the ring is returned to full size and opacity.
                ringScale = 1f
                alpha = 1f
                tipText.alpha = 1f
            }

            is ValueTimingConfig -> {
                ringScale = 1f
                // Clearing the override makes dispatchDraw place the ring back at centerY.
                ringHelper.yOverride = null
                alpha = 1f
                tipText.alpha = 1f
            }

            else -> {
                tipText.alpha = 1f
            }
        }
    }

    override fun onDefaultTimingUpdate(type: DefaultTimingConfig, progress: Float) {
        super.onDefaultTimingUpdate(type, progress)
        updateTipAlpha(progress, type.duration)
    }

    override fun onValueTimingUpdate(type: ValueTimingConfig, progress: Float) {
        super.onValueTimingUpdate(type, progress)
        // A centerY of 0 means no target position exists yet, so the view stays invisible.
        if (centerY == 0f) {
            alpha = 0f
        } else {
            val currentY = littleCircleY + (centerY - littleCircleY) * progress
            val amount = type.value as? Float
            if (amount != null) {
                // The ring grows from amount back to its base size. Example: amount 0.65, progress
                // 0.5 gives (0.65 + 0.975 × 0.5) / 1.625 = 0.7, and progress 1 always gives 1.
                ringScale = (amount + (1.625f - amount) * progress) / ringBaseSize
                ringHelper.yOverride = currentY
                updateRingLayout(currentY)
                alpha = progress
                updateTipAlpha(progress, type.duration)
            }
        }
    }

    override fun onShortTimingUpdate(type: ShortTimingConfig, progress: Float) {
        super.onShortTimingUpdate(type, progress)
        alpha = progress
        ringScale = progress
        updateRingLayout(centerY)
        updateTipAlpha(progress, type.duration)
    }

    /**
     * This runs on every dispatchDraw. Layout params are reassigned only when a value changed,
     * because setting layoutParams requests a new layout. Example: targetSize 200 gives a diameter
     * of 325, and centerY 500 gives a topMargin of 337.
     */
    private fun updateRingLayout(centerY: Float) {
        var needsUpdate = false
        val layoutParams = ringContainer.layoutParams as? FrameLayout.LayoutParams

        val ringDiameter = (ringBaseSize * getTargetSize()).toInt()
        if (layoutParams != null) {
            if (layoutParams.width != ringDiameter) {
                layoutParams.width = ringDiameter
                layoutParams.height = ringDiameter
                needsUpdate = true
            }

            if (layoutParams.gravity != Gravity.TOP or Gravity.CENTER_HORIZONTAL) {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                needsUpdate = true
            }

            val topMargin = (centerY - (ringDiameter / 2f)).toInt()

            if (topMargin != layoutParams.topMargin) {
                layoutParams.topMargin = topMargin
                needsUpdate = true
            }

            if (needsUpdate) {
                ringContainer.layoutParams = layoutParams
            }
        }

        // Scale is applied around the container's pivot, so it leaves the laid-out size unchanged.
        ringContainer.scaleX = ringScale
        ringContainer.scaleY = ringScale
    }

    override fun dispatchDraw(canvas: Canvas) {
        val rotationAngle = direction
        val centerX = centerX
        val centerY = centerY

        // The save/restore in finally keeps the rotation from leaking into later drawing, even if
        // a draw throws.
        val count: Int = canvas.save()
        canvas.rotate(rotationAngle, centerX, centerY)
        try {
            // 绘制光环
            ringHelper.draw(canvas)

            // 布局更新
            updateRingLayout(ringHelper.yOverride ?: centerY)
            // 绘制子 View
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun startRotation() {
        // The running check lets resume, visibility changes and transitions call this repeatedly
        // without restarting the loop.
        if (isReady && !rotateAnimator.isRunning()) {
            rotateAnimator.start()
        }
    }

    private fun stopRotation() {
        rotateAnimator.cancel()
    }

    override fun pause() {
        super.pause()
        stopRotation()
        ringHelper.stopWave()
    }

    override fun resume() {
        super.resume()
        startRotation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This checks this view's own visibility, not that of the changed view; becoming visible
        // only ever starts the rotation.
        if (this.visibility == VISIBLE) {
            startRotation()
        }
    }

    /**
     * The tip stays hidden until the last FADE_WINDOW milliseconds of the transition, then ramps
     * to 1. Example: with a 400 ms duration, fadeStart is 0.75, and progress 0.875 gives alpha
     * 0.5.
     */
    private fun updateTipAlpha(progress: Float, circleDuration: Long) {
        val fadeStart = 1f - FADE_WINDOW / circleDuration
        val tipAlpha = (progress - fadeStart) / (1f - fadeStart)
        tipText.alpha = if (progress < fadeStart) 0f else tipAlpha
    }

    override val logTag: String
        get() = TAG

    override fun stop() {
        super.stop()
        stopRotation()
        ringHelper.stopWave()
    }

    companion object {
        private const val TAG = "BelsaDexUwbErrorAnimView"
        private const val FADE_WINDOW = 100f
        /**
         * Only these three codes show a tip; the setter empties the text for all others.
         */
        private val uwbErrorCodeToResId = mapOf(
            UwbErrorCode.INSUFFICIENT_FEATURES to FindDeviceResources.StringRes.precise_find_uwb_tip_init,
            UwbErrorCode.EXCESSIVE_MOTION to FindDeviceResources.StringRes.precise_find_uwb_tip_move_slow,
            UwbErrorCode.INSUFFICIENT_LIGHT to FindDeviceResources.StringRes.precise_find_uwb_tip_dark,
        )
    }
}
