/*
 * Plays a two-step UWB initialization animation: an image for step one crossfades into an image
 * for step two, with a tip text below them. A WebpLoader callback loads animated images for the
 * keys "init_step_1" and "init_step_2" through Glide, then hands each AnimatedImageDrawable to the
 * matching driver. AnimManager owns both drivers. Step one plays its drawable, holds, and then
 * triggers a ValueAnimator crossfade that activates step two and deactivates step one. The
 * base-class transition, pause and resume hooks start and stop the manager, and dispatchDraw
 * repositions and rescales the container around centerY on each draw pass.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.animation.AnimState2
import app.animation.AnimViewType
import app.animation.ShortTimingConfig
import app.bluetooth.ReconnectingServiceClient
import app.belsadex.UwbErrorCode
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import uwb.preload.WebpLoader
import com.bumptech.glide.load.DataSource
import kotlin.jvm.JvmOverloads
import com.bumptech.glide.load.engine.GlideException
import util.ScreenUtils

public class BelsaDexUwbInitAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbstractBelsaDexAnimView(context, attrs) {

    // 外层容器：竖向线性布局，包含 ImageView 和文本 TextView
    private val stepOneView: ImageView = ImageView(context)
    private val stepTwoView: ImageView = ImageView(context)
    private val tipView: TextView = TextView(context)
    private val container: LinearLayout = LinearLayout(context)
    private val imageFrame: FrameLayout = FrameLayout(context)
    /**
     * Only DOUBLE_ARROW changes the tip at once; any other value leaves the current text.
     * InitStepTwoDriver reads this field again each time it activates, to pick its tip.
     */
    var uwbErrorCode: UwbErrorCode = UwbErrorCode.INITIALIZING
        set(value) {
            field = value
            if (value == UwbErrorCode.DOUBLE_ARROW) {
                tipView.setText(R.string.precise_find_uwb_tip_double_arrow)
            }
        }
    /**
     * The key filter returns true only for the two step keys, loading each into its own ImageView.
     * It returns false for any other key so that other callbacks can handle it. A null loader
     * registers nothing.
     */
    var webpLoader: WebpLoader? = null
        set(value) {
            field = value
            field?.let { it.addCallback(WebpLoader.KeyFilter { key ->
                if (key == "init_step_1") {
                    loadImage(stepOneView, key)
                    true
                } else if (key == "init_step_2") {
                    loadImage(stepTwoView, key)
                    true
                } else {
                    false
                }
            }) }
        }
    /**
     * The image frame height is targetSize times this ratio, for example 400 px gives 450 px.
     */
    private val heightRatio = 1.125
    private var imageScale = 1f

    init {
        // 文本样式
        tipView.setTextColor(context.resources.getColor(R.color.white))
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(miuix.theme.R.dimen.miuix_font_size_headline1))
        tipView.gravity = Gravity.CENTER
        tipView.ellipsize = TextUtils.TruncateAt.END
        val padding = ScreenUtils.dpToPx(context, 15f)
        tipView.setPadding(padding, 0, padding, 0)

        stepOneView.setImageResource(R.drawable.uwb_init_step1)
        stepTwoView.setImageResource(R.drawable.uwb_init_step2)
        stepTwoView.visibility = View.GONE

        // 容器布局：竖向排列
        container.orientation = LinearLayout.VERTICAL
        container.addView(imageFrame, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0 // 高度后续动态设置
        ))
        container.addView(tipView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        imageFrame.addView(stepOneView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        imageFrame.addView(stepTwoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // 将容器添加到 this (FrameLayout)，通过 updateLayoutPosition 动态调整 gravity
        addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Takes the vertical centre y and places the container top half of 1.625 × targetSize above
     * it. For example, targetSize 400 and y 1000 give a frame height of 450, ratioTargetSize 650
     * and a topMargin of 675. Layout params are reassigned only when a value actually changed,
     * because this runs from dispatchDraw and every reassignment requests a new layout.
     */
    private fun updateLayoutPosition(y: Float) {
        // 动态调整 imageFrame 高度 = targetSize * heightRatio
        val ratioTargetSize = (getTargetSize() * 1.625f).toInt()
        val containerHeight = (getTargetSize() * heightRatio).toInt()
        val frameParams = imageFrame.layoutParams as? LinearLayout.LayoutParams
        if (frameParams != null) {
            if (frameParams.height != containerHeight) {
                frameParams.height = containerHeight
                imageFrame.layoutParams = frameParams
            }
        }

        // 更新 container 在 FrameLayout 中的位置，顶部位于 y 上方 (targetSize * 1.625) / 2 处
        val params = container.layoutParams as? android.widget.FrameLayout.LayoutParams
        if (params != null) {
            // Records whether gravity or the margin changed, so the params are set back at most
            // once.
            val needUpdate = BooleanArray(1).also { it[0] = false }
            // gravity 确保为 CENTER_HORIZONTAL | TOP
            val targetGravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            if (params.gravity != targetGravity) {
                params.gravity = targetGravity
                needUpdate[0] = true
            }
            val newTop = (y - ratioTargetSize/ 2f).toInt()
            if (params.topMargin != newTop) {
                params.topMargin = newTop
                needUpdate[0] = true
            }
            if (needUpdate[0]) container.layoutParams = params
        }
    }

    /**
     * activate and deactivate are guarded by isActive, so repeated calls do nothing. Setting a
     * drawable while active reruns onActivate, so an image that loads late starts playing at once.
     */
    abstract class AnimDriver {
        var drawable: AnimatedImageDrawable? = null
            set(value) {
                field = value
                if (isActive) {
                    onActivate()
                }
            }

        var isActive: Boolean = false

        fun activate() {
            if (isActive) {
                return
            }
            isActive = true
            onActivate()
        }

        abstract fun onActivate()

        fun deactivate() {
            if (!isActive) {
                return
            }
            isActive = false
            onDeactivate()
        }

        abstract fun onDeactivate()
    }

    /**
     * Ends step one either when its drawable finishes plus holdDuration (2000 ms) or, with no
     * drawable, after holdDuration plus extraDelay (2900 ms). Either way run() invokes
     * endCallback. isStarted is set on the first activation and is never cleared here, which later
     * steers show() straight to step two.
     */
    private inner class InitStepOneDriver(private val endCallback: () -> Unit) : AnimDriver(), Runnable {
        private val holdDuration = 2000L
        private val extraDelay = 900L

        public var isStarted: Boolean = false

        private val animCallback = object: Animatable2.AnimationCallback() {
            override fun onAnimationEnd(drawable: android.graphics.drawable.Drawable) {
                ReconnectingServiceClient.mainHandler().postDelayed(this@InitStepOneDriver, holdDuration)
            }
        }

        override fun onActivate() {
            this.isStarted = true
            this@BelsaDexUwbInitAnimView.tipView.setText(R.string.precise_find_uwb_tip_init)
            // Any pending run is removed first, so a drawable that arrives while the fallback
            // timer is pending does not also fire it. For example, a timer is posted for 2900 ms
            // and the drawable lands at 500 ms: the timer is dropped and the drawable's end
            // callback takes over.
            ReconnectingServiceClient.mainHandler().removeCallbacks(this)
            val drawable = this.drawable
            if (drawable == null) {
                ReconnectingServiceClient.mainHandler().postDelayed(this, holdDuration + extraDelay)
            } else {
                drawable.registerAnimationCallback(this.animCallback)
                drawable.start()
            }
        }

        /**
         * Removing the posted run keeps a stopped step one from calling endCallback later.
         */
        override fun onDeactivate() {
            ReconnectingServiceClient.mainHandler().removeCallbacks(this)
            drawable?.unregisterAnimationCallback(this.animCallback)
            drawable?.stop()
        }

        public fun invokeEndCallback() {
            endCallback.invoke()
        }

        override fun run() {
            invokeEndCallback()
        }
    }

    /**
     * The tip is chosen from uwbErrorCode at activation, so DOUBLE_ARROW shows its own text and
     * every other code shows the second init tip.
     */
    private inner class InitStepTwoDriver: AnimDriver() {
        override fun onActivate() {
            if(this@BelsaDexUwbInitAnimView.uwbErrorCode == UwbErrorCode.DOUBLE_ARROW) {
                this@BelsaDexUwbInitAnimView.tipView.setText(R.string.precise_find_uwb_tip_double_arrow)
            }else {
                this@BelsaDexUwbInitAnimView.tipView.setText(R.string.precise_find_uwb_tip_init2)
            }
            this.drawable?.start()
        }

        override fun onDeactivate() {
            drawable?.stop()
        }
    }

    private inner class AnimManager {
        /**
         * The crossfade starts only while the manager is running, so an end callback that arrives
         * after stop() does nothing.
         */
        var stepOneDriver: InitStepOneDriver = InitStepOneDriver {
            if(this.running) {
                startAnimation()
            }
        }
        var stepTwoDriver: InitStepTwoDriver = InitStepTwoDriver()

        fun getDriver(key: String): AnimDriver? {
            return if (key == "init_step_1") {
                stepOneDriver
            } else if (key == "init_step_2") {
                stepTwoDriver
            } else {
                null
            }
        }

        private var animator: ValueAnimator? = null
        private var running = false

        /**
         * For an animated value v from 0 to 1, step one fades out and shrinks from scale 1 to 0.9
         * while step two fades in. At v = 0.5 both alphas are 0.5 and step one's scale is 0.95.
         * Non-Float values are ignored.
         */
        private fun applyAnimatedValue(animation: ValueAnimator) {
            val floatValue = animation.animatedValue as? Float ?: return
            stepOneView.alpha = 1 - floatValue
            stepOneView.scaleX = (1 - floatValue) * (1 - 0.9f) + 0.9f
            stepOneView.scaleY = (1 - floatValue) * (1 - 0.9f) + 0.9f
            stepTwoView.alpha = floatValue
        }

        /**
         * Builds a new 0-to-1 animator on each call, with ValueAnimator's default duration. Start
         * makes step two visible at alpha 0 and activates its driver. End and cancel both hide
         * step one and leave step two fully opaque, so an interrupted crossfade still finishes in
         * the step-two state.
         */
        public fun startAnimation() {
            if(!this.running) {
                return
            }
            animator = ValueAnimator.ofFloat(0f, 1.0f).also {
                it.addUpdateListener { applyAnimatedValue(it) }
                it.addListener(object: Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        stepTwoView.visibility = View.VISIBLE
                        stepTwoView.alpha = 0f
                        stepTwoDriver.activate()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        stepOneView.visibility = View.GONE
                        stepOneDriver.deactivate()
                        stepTwoView.alpha = 1.0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        stepOneView.visibility = View.GONE
                        stepOneDriver.deactivate()
                        stepTwoView.alpha = 1.0f
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            animator?.start()
        }

        /**
         * Resumes on step two if step one has ever started, otherwise shows and plays step one.
         * The running flag makes repeated calls no-ops.
         */
        public fun show() {
            if (this.running) {
                return
            }
            this.running = true
            if (this.stepOneDriver.isStarted) {
                stepOneView.visibility = View.GONE
                stepTwoView.visibility = View.VISIBLE
                this.stepTwoDriver.activate()
            } else {
                stepOneView.visibility = View.VISIBLE
                stepTwoView.visibility = View.GONE
                this.stepOneDriver.activate()
            }
        }

        /**
         * Both drivers are deactivated before the animator is cancelled. The cancel listener's own
         * call to stepOneDriver.deactivate() is then a no-op, and it still sets the final view
         * state.
         */
        public fun stop() {
            if(!this.running) {
                return
            }
            this.running = false
            this.stepOneDriver.deactivate()
            this.stepTwoDriver.deactivate()
            animator?.cancel()
        }
    }

    /**
     * The request goes through the loader for the given key. On success the listener passes the
     * drawable to the key's driver and sets it on the ImageView itself, returning true so Glide
     * does not apply it again. On failure it returns false, leaving Glide's normal failure
     * handling in place.
     */
    private fun loadImage(imageView: ImageView, key: String) {
        val webpLoader = webpLoader ?: return
        webpLoader.getDrawableRequest(key)
            ?.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    animManager.getDriver(key)?.let { driver -> driver.drawable = resource as AnimatedImageDrawable }
                    imageView.setImageDrawable(resource)
                    return true
                }
            })
            ?.into(imageView)
    }

    /**
     * The scale is applied to the whole image frame, so both step images scale together while the
     * tip text is unaffected.
     */
    private fun applyImageScale() {
        imageFrame.scaleX = imageScale
        imageFrame.scaleY = imageScale
    }

    /**
     * Position and scale are refreshed before the children draw, so they follow centerY and
     * imageScale without a separate layout trigger.
     */
    override fun dispatchDraw(canvas: Canvas) {
        updateLayoutPosition(centerY)
        applyImageScale()
        super.dispatchDraw(canvas)
    }

    private val animManager: AnimManager = AnimManager()
    private var wasPlaying = false

    override val logTag: String
        get() = TAG

    override fun getState(): AnimViewType = AnimViewType.UWB_INIT

    /**
     * View alpha follows progress directly. The image scale runs from 0.8 to 1, so progress 0.5
     * gives 0.9. The scale is skipped only after step one has started and gone inactive, which
     * holds the current scale during step two.
     */
    override fun onShortTimingUpdate(type: ShortTimingConfig, progress: Float) {
        super.onShortTimingUpdate(type, progress)
        alpha = progress
        // 第一步动画已开始且未在播放时保持当前缩放
        if(!animManager.stepOneDriver.isStarted || animManager.stepOneDriver.isActive) {
            imageScale = 0.8f + progress * (1f - 0.8f)
        }
        updateLayoutPosition(centerY)
    }

    override fun preTransitionIn(type: AnimState2) {
        super.preTransitionIn(type)
        // A state start only begins playback if step one has not run yet. Later starts rely on
        // postTransitionIn or resume instead.
        if (!animManager.stepOneDriver.isStarted) {
            wasPlaying = true
            animManager.show()
        }
    }

    override fun preTransitionOut(type: AnimState2) {
        super.preTransitionOut(type)
        // Clearing wasPlaying stops resume from restarting an animation that has ended.
        wasPlaying = false
        animManager.stop()
    }

    override fun postTransitionIn(type: AnimState2) {
        super.postTransitionIn(type)
        // After the in transition, playback resumes only once step one has begun, continuing at step two.
        if (animManager.stepOneDriver.isStarted) {
            wasPlaying = true
            animManager.show()
        }
    }

    /**
     * A finished short-timing transition snaps to full opacity and full scale, whatever progress
     * value was last applied.
     */
    override fun onTransitionEnd(type: AnimState2) {
        super.onTransitionEnd(type)
        if (type is ShortTimingConfig) {
            alpha = 1f
            imageScale = 1f
        }
    }

    /**
     * wasPlaying is left unchanged, so resume() can restart playback after a pause but not after a
     * transition out.
     */
    override fun pause() {
        super.pause()
        animManager.stop()
    }

    /**
     * show() picks step one or step two from stepOneDriver.isStarted, so a resumed view continues
     * where it stopped.
     */
    override fun resume() {
        super.resume()
        if (wasPlaying) {
            animManager.show()
        }
    }

    /**
     * Serves as the value of logTag.
     */
    companion object {
        const val TAG = "BelsaDexUwbInitAnimView"
    }
}
