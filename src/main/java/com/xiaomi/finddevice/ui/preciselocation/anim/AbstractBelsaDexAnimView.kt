/*
 * Provides a base view that runs timed in and out transitions, sizes a circle from the screen, and
 * draws expanding circle waves. addListener and removeListener cancel any running transition, call
 * the pre hook, then animate a per-instance Folme value from 0 to 1 (in) or from 1 to 0 (out).
 * Each progress step makes the view visible, goes to the update hook for the timing type and
 * redraws. The end of a transition runs the post hook, then onTransitionEnd, then any one-shot
 * finish callback. FadeAnimator animates alpha and radius-rate values that TrailRenderer stores
 * and draws as a filled white circle.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.Settings
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import bottomsheet.CustomBottomSheetAdapter
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.common.util.MiuiBuild
import app.proxy.Logger
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.utils.EaseManager
import app.bluetooth.DimensionUtils
import app.animation.AnimState2 as TransitionEffect
import app.animation.AnimationController
import app.animation.CloudRequest as ValueTimingConfig
import app.animation.DefaultTimingConfig
import app.animation.ShortTimingConfig

/**
 * Subclasses supply logTag and override the hooks; the circle size, radius and vertical offset are
 * fixed once in init from the display metrics and configuration at construction.
 */
abstract class AbstractBelsaDexAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), AnimationController {
    /**
     * Set by pause and resume but also writable from outside; together with isAttached it gates
     * isReady and isVibrationAllowed.
     */
    var isPageResume = false

    var isAttached = false

    /**
     * True from a pre hook until the matching post hook, and isActive reports it.
     */
    var isTransitioning = false
        private set

    /**
     * Read only in startTransition; while true no animation starts, so no post hook,
     * onTransitionEnd or finish callback runs and isTransitioning stays as the pre hook left it.
     */
    var isAnimDisabled = false
        private set

    /**
     * playWave does nothing unless this is true.
     */
    val isReady: Boolean
        get() = isPageResume && isAttached && visibility == VISIBLE

    override fun isActive(): Boolean = isTransitioning

    abstract val logTag: String

    /**
     * Set in onMeasure and stays 0 until the first measure pass.
     */
    protected var centerX = 0f

    protected var centerY = 0f

    var direction = 0f

    protected var radius = 0f

    /**
     * Circle diameter in pixels from initSizes; radius is half of it.
     */
    private var targetSize = 0

    private var offsetY = 0f

    /**
     * Style of the running in or out transition; null when none runs or once finish has run.
     */
    private var currentStyle: IStateStyle? = null

    /**
     * startState holds the progress property at 0 and endState at 1, so progress rises during
     * transitionIn and falls during transitionOut.
     */
    protected val startState: AnimState = AnimState()

    protected val endState: AnimState = AnimState()

    private val transitionConfig: AnimConfig = AnimConfig()

    /**
     * Suffix that makes the progress property and Folme tag unique per instance, so two views
     * never drive the same value.
     */
    val hash = hashCode().toString()

    /**
     * One-shot callback run and cleared when the next transition finishes, whether it completed or
     * was cancelled.
     */
    private var uninterruptibleAnimFinishCallback: Runnable? = null

    override fun getUninterruptibleAnimFinishCallback(): Runnable? = uninterruptibleAnimFinishCallback

    override fun setUninterruptibleAnimFinishCallback(callback: Runnable?) {
        uninterruptibleAnimFinishCallback = callback
    }

    init {
        initSizes()
        startState.add(ANIM_IN_OUT_PROPERTY + hash, 0f)
        endState.add(ANIM_IN_OUT_PROPERTY + hash, 1f)
    }

    /** The user's touch-vibration setting in system settings (on unless switched off). */
    protected fun isVibrationEnabled(): Boolean =
        Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0

    /** Vibration belongs to the page in front: only while it is resumed and this view attached. */
    protected fun isVibrationAllowed(): Boolean = isPageResume && isAttached

    protected fun getOffsetY(): Float {
        return offsetY
    }

    protected fun getTargetSize(): Int {
        return targetSize
    }

    // Y position of the small circle drawn 58dp above the inner circle
    val littleCircleY: Float
        get() = centerY - radius - DimensionUtils.dpToPx(context, 58f)

    /**
     * Runs when an in transition completes or is cancelled, before onTransitionEnd; overrides must
     * call super so isTransitioning clears.
     */
    @CallSuper
    open fun postTransitionIn(type: TransitionEffect) {
        Logger.info(logTag, "#postTransitionIn: type=$type")
        isTransitioning = false
    }

    /**
     * runTransition calls onTransitionEnd again after this returns, so an out transition reaches
     * onTransitionEnd twice.
     */
    @CallSuper
    open fun postTransitionOut(type: TransitionEffect) {
        Logger.info(logTag, "#postTransitionOut: type=$type")
        isTransitioning = false
        visibility = GONE
        onTransitionEnd(type)
    }

    open fun preTransitionIn(type: TransitionEffect) {
        Logger.info(logTag, "#preTransitionIn: type=$type")
        isTransitioning = true
        // The view starts transparent so it does not show at full alpha during inDelay, before the
        // first update sets alpha from progress.
        if (type is DefaultTimingConfig) {
            setAlpha(0f)
        }
    }

    open fun preTransitionOut(type: TransitionEffect) {
        Logger.info(logTag, "#preTransitionOut: type=$type")
        isTransitioning = true
    }

    /**
     * Restores full alpha after a DefaultTimingConfig transition, so a view that faded out and
     * went GONE is opaque when next shown.
     */
    open fun onTransitionEnd(type: TransitionEffect) {
        if (type is DefaultTimingConfig) {
            setAlpha(1f)
        }
    }

    /**
     * Progress is used directly as alpha: for example, halfway through an out fade the alpha is
     * 0.5, and it reaches 0.
     */
    open fun onDefaultTimingUpdate(type: DefaultTimingConfig, t: Float) {
        setAlpha(t)
    }

    /**
     * This hook and onShortTimingUpdate do nothing here; subclasses override them to react to
     * progress.
     */
    open fun onValueTimingUpdate(type: ValueTimingConfig, t: Float) {
    }

    open fun onShortTimingUpdate(type: ShortTimingConfig, t: Float) {
    }

    /**
     * Cancels only the in or out transition; waves from FadeAnimator are stopped through stopWave.
     */
    @CallSuper
    override fun stop() {
        currentStyle?.cancel()
    }

    override fun restart() {
    }

    /**
     * Starts the in transition; the running style is cancelled first so it stops before the pre
     * hook sets flags and a new style starts.
     */
    final override fun addListener(type: TransitionEffect) {
        currentStyle?.cancel()
        preTransitionIn(type)
        transitionIn(type)
    }

    /**
     * Same order as addListener, but for the out transition.
     */
    final override fun removeListener(type: TransitionEffect) {
        currentStyle?.cancel()
        preTransitionOut(type)
        transitionOut(type)
    }

    @CallSuper
    override fun pause() {
        isPageResume = false
    }

    @CallSuper
    override fun resume() {
        isPageResume = true
    }

    /**
     * Clears the field before running, so the callback runs at most once and a new callback it
     * sets is kept; returns whether one ran.
     */
    fun runUninterruptibleAnimFinishCallback(): Boolean {
        val callback = uninterruptibleAnimFinishCallback
        uninterruptibleAnimFinishCallback = null
        if (callback != null) {
            callback.run()
            return true
        }
        return false
    }

    private fun runTransition(
        type: TransitionEffect,
        isIn: Boolean,
        startState: AnimState,
        endState: AnimState,
        endAction: (TransitionEffect) -> Unit,
    ) {
        // The canceled flag is dropped, so post hooks run the same way on completion and cancel;
        // every progress step sets VISIBLE so an in transition can start from GONE, and types
        // other than the three listed only get visibility and a redraw.
        startTransition(type, isIn, startState, endState, { _, animType ->
            endAction(animType)
            onTransitionEnd(animType)
        }, { progress ->
            visibility = VISIBLE
            when (type) {
                is DefaultTimingConfig -> {
                    onDefaultTimingUpdate(type, progress)
                }

                is ValueTimingConfig -> {
                    onValueTimingUpdate(type, progress)
                }

                is ShortTimingConfig -> {

                    onShortTimingUpdate(type, progress)
                }
            }
            invalidate() // 强制刷新UI
        })
    }

    open fun transitionIn(type: TransitionEffect) {
        runTransition(type, true, startState, endState, ::postTransitionIn)
    }

    open fun transitionOut(type: TransitionEffect) {
        // Runs from endState to startState, so progress goes from 1 down to 0.
        runTransition(type, false, endState, startState, ::postTransitionOut)
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
    }

    /**
     * The pivot follows the circle center so scaling and rotation centre on it; for example,
     * 1080x2000 measured with a 2400 px display gives centerX 540 and centerY 1000 + 120 = 1120.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f + offsetY
        pivotX = centerX
        pivotY = centerY
    }

    /**
     * transitionConfig is shared across runs: ease and delay are overwritten each time, and each
     * run adds its own listener, which removes itself in finish.
     */
    protected open fun startTransition(
        type: TransitionEffect,
        isIn: Boolean,
        startState: AnimState,
        endState: AnimState,
        endAction: (Boolean, TransitionEffect) -> Unit,
        updateAction: (Float) -> Unit,
    ) {
        if (isAnimDisabled) {
            return
        }
        // Linear ease, so progress grows in proportion to the time elapsed after the delay.
        transitionConfig.ease = FolmeEase.linear(type.duration)
        transitionConfig.setDelay(if (isIn) type.inDelay else type.outDelay)
        transitionConfig.addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, infos: Collection<UpdateInfo>?) {
                // Only this instance's progress property is forwarded to updateAction.
                UpdateInfo.findByName(infos, ANIM_IN_OUT_PROPERTY + hash)?.let { info ->
                    val progress = info.floatValue
                    updateAction(progress)

                }
            }

            override fun onCancel(toTag: Any?) {
                Logger.debug(logTag, "#onCancel: type=$type")
                finish(true)
            }

            override fun onComplete(toTag: Any?) {
                Logger.debug(logTag, "#onComplete: type=$type")
                finish(false)
            }

            // Clears currentStyle and detaches the listener before the callbacks, so a transition
            // started from a post hook or the finish callback starts from a clean state.
            fun finish(canceled: Boolean) {
                currentStyle = null
                transitionConfig.removeListeners(this)
                endAction(canceled, type)
                runUninterruptibleAnimFinishCallback()
            }
        })
        // setTo jumps to the start state before animating, so each run starts from exactly 0 or 1,
        // wherever a cancelled run stopped; if useValue gives null nothing animates and no post
        // hook runs.
        val style = Folme.useValue(SOLBEVEX_TARGET_TRANSITION + hash)
        style?.apply {
            setFlags(1L)
            setTo(startState)
            to(endState, transitionConfig)
        }
        currentStyle = style
    }

    /**
     * Runs only from init, so later orientation or window-size changes do not resize the circle.
     */
    private fun initSizes() {
        val metrics = resources.displayMetrics
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isWide = CustomBottomSheetAdapter.isWideScreen(context)
        // Landscape wide 0.5, landscape narrow 0.6, portrait wide 0.5 on tablets and 0.6
        // otherwise, portrait narrow 0.4.
        val sizeRatio = if (isLandscape && isWide) {
            0.5f
        } else if (isLandscape && !isWide) {
            0.6f
        } else if (!isLandscape && isWide) {
            if (MiuiBuild.IS_TABLET) {
                0.5f
            } else {
                0.6f
            }
        } else {
            0.4f
        }
        // Landscape measures against display height, portrait against display width.
        val screenSize = if (isLandscape) {
            metrics.heightPixels
        } else {
            metrics.widthPixels
        }
        // For example, portrait narrow at 1080 px wide gives 432, then the result is capped at the
        // inner circle dimension resource.
        targetSize = (screenSize * sizeRatio).toInt().coerceAtMost(
            context.resources.getDimensionPixelSize(FindDeviceResources.Dimen.precise_find_inner_circle_size)
        )
        radius = targetSize / 2f
        // Roughly 5% of display height; onMeasure adds it to centerY to shift the circle down.
        offsetY = metrics.heightPixels * 0.050000012f
    }

    companion object {
        const val DEFAULT_RATE_LOW = 1f / 8

        const val DEFAULT_RATE_HIGH = 1.625f

        const val ANIM_IN_OUT_PROPERTY = "anim_in_out_property"

        const val SOLBEVEX_TARGET_TRANSITION = "solbevex_target_transition"
    }

    /**
     * Radius rates multiply the view's radius, alphas run from 0 to 1, and easeStyle drives both
     * values.
     */
    data class WaveConfig(
        val fromRadiusRate: Float,
        val toRadiusRate: Float,
        val fromAlpha: Float,
        val toAlpha: Float,
        val easeStyle: EaseManager.EaseStyle
    )

    /**
     * Call start to configure a wave, then playWave to run it; playWave can replay the same
     * configuration, and stopWave or reset cancel it.
     */
    inner class FadeAnimator {
        private var waveStyle: IStateStyle? = null

        /**
         * hashCode here is the animator's own, so each FadeAnimator has its own tag and property
         * names and several can run in one view.
         */
        private val styleTag = "solbevex_target_wave_${hashCode()}"

        private val alphaProperty = "wave_alpha_${hashCode()}"

        private val radiusRateProperty = "wave_radius_rate_${hashCode()}"

        private val trailRenderer = TrailRenderer()

        private val waveStartState = AnimState()

        private val waveEndState = AnimState()

        private val waveAnimConfig = AnimConfig()

        /**
         * When set, the wave circle is drawn at this y; it is read on every update.
         */
        var yOverride: Float? = null

        private val updateListener = object : TransitionListener() {
            override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                // The renderer changes only when alpha and radius rate both appear in the same
                // update.
                updateList ?: return
                UpdateInfo.findByName(updateList, alphaProperty)?.let { alphaInfo ->
                    UpdateInfo.findByName(updateList, radiusRateProperty)?.let { rateInfo ->
                        trailRenderer.update(
                            rateInfo.floatValue,
                            alphaInfo.floatValue,
                            yOverride
                        )
                    }
                }
            }

            // Zeroing both values makes TrailRenderer.draw paint nothing after a cancel.
            override fun onCancel(toTag: Any?) {
                trailRenderer.update(0f, 0f)
            }
        }

        /**
         * Cancels the wave and empties states and config, so the next start keeps no values from
         * an earlier WaveConfig.
         */
        fun reset() {
            waveStyle?.cancel()
            waveStartState.clear()
            waveEndState.clear()
            waveAnimConfig.clear()
        }

        fun draw(canvas: Canvas) {
            trailRenderer.draw(canvas)
        }

        /**
         * Only configures the wave; nothing animates until playWave.
         */
        fun start(
            waveConfig: WaveConfig,
            listener: TransitionListener? = null,
        ) {
            reset()

            waveStartState.add(alphaProperty, waveConfig.fromAlpha)
            waveStartState.add(radiusRateProperty, waveConfig.fromRadiusRate)

            waveEndState.add(alphaProperty, waveConfig.toAlpha)
            waveEndState.add(radiusRateProperty, waveConfig.toRadiusRate)

            waveAnimConfig.ease = waveConfig.easeStyle
            waveAnimConfig.addListeners(updateListener)
            listener?.let {
                waveAnimConfig.addListeners(it)
            }
        }

        fun playWave() {
            // Returns silently unless the page is resumed, the view attached and VISIBLE.
            if (!isReady) {
                return
            }
            val style = Folme.useValue(styleTag)
            style?.apply {
                setFlags(1L)
                setTo(waveStartState)
                to(waveEndState, waveAnimConfig)
            }
            waveStyle = style
        }

        fun stopWave() {
            waveStyle?.cancel()
        }
    }

    /**
     * Keeps the last wave values and draws in the outer view's coordinates; each update
     * invalidates the outer view.
     */
    inner class TrailRenderer {
        private val paint = Paint().apply {
            setColor(Color.WHITE)
            setAntiAlias(true)
            setStyle(Paint.Style.FILL)
        }

        private var radiusRate: Float = 0f

        private var alpha: Float = 0f

        private var y: Float = 0f

        /**
         * Skips drawing when the wave is fully transparent or has zero size.
         */
        fun draw(canvas: Canvas) {
            if (alpha == 0f || radiusRate == 0f) return

            // Alpha 0..1 maps to 0..255; for example, 0.5 gives 127, and a radius of 216 with rate
            // 1.625 draws at about 351 px.
            paint.setAlpha((alpha * 255).toInt())
            canvas.drawCircle(centerX, y, radius * radiusRate, paint)
        }

        fun update(setRadiusRate: Float, setAlpha: Float, newY: Float? = null) {
            this@TrailRenderer.radiusRate = setRadiusRate
            this@TrailRenderer.alpha = setAlpha
            // Without a y from yOverride, the circle sits at the measured centerY.
            this@TrailRenderer.y = newY ?: centerY
            invalidate()
        }
    }

}
