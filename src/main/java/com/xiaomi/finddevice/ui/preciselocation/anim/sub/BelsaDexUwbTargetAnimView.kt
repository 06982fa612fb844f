/*
 * Shows a centered target icon and, once the loader reports the "target" key, swaps in an animated
 * GIF that plays one cycle at a time while the view is transitioned in. Transition and page hooks
 * drive two helpers. AnimManager starts and stops the GIF cycles, or a 1-second placeholder cycle
 * when no drawable is loaded. VibrationHelper runs a repeating waveform that a posted Runnable
 * cancels after 5 seconds. Coroutine work shares one main-thread scope, which preTransitionOut
 * cancels and preTransitionIn recreates when it is no longer active.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import app.animation.AnimState2
import app.animation.AnimViewType
import app.bluetooth.ReconnectingServiceClient
import uwb.preload.WebpLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BelsaDexUwbTargetAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbstractBelsaDexAnimView(context, attrs) {

    private val targetTag = "target"

    /**
     * Starts invisible; updateTargetLayout only reveals it on a draw pass where its size already
     * matches the target size.
     */
    private val targetImage = ImageView(context).apply {
        visibility = View.INVISIBLE
        setImageResource(FindDeviceResources.Drawable2.iot_icon_tag_uwb)
    }

    var findTargetGifLoader: WebpLoader? = null
        set(value) {
            field = value
            // The filter starts the GIF load and returns true only for the "target" key; every
            // other key returns false.
            value?.addCallback(object : WebpLoader.KeyFilter {
                override fun accept(key: String): Boolean {
                    if (key == targetTag) {
                        loadTargetImage()
                        return true
                    }
                    return false
                }
            })
        }

    /**
     * Set true 150 ms after postTransitionIn and cleared in preTransitionOut; AnimManager.start
     * refuses to run while it is false.
     */
    private var transitionedIn = false
    private var scope: CoroutineScope = createScope()

    init {
        addView(targetImage)
    }

    override fun preTransitionIn(type: AnimState2) {
        super.preTransitionIn(type)
        // A scope cancelled by preTransitionOut cannot launch new coroutines, so a fresh one
        // replaces it.
        if (!scope.isActive) {
            scope = createScope()
        }
        vibrationHelper.startVibration()
    }

    override fun postTransitionIn(type: AnimState2) {
        super.postTransitionIn(type)
        // If preTransitionOut cancels the scope within the 150 ms, this coroutine is dropped, so
        // transitionedIn stays false and nothing starts.
        scope.launch {
            delay(150)
            transitionedIn = true
            animManager.start()
        }
    }

    override fun preTransitionOut(type: AnimState2) {
        super.preTransitionOut(type)
        transitionedIn = false
        animManager.stop()
        scope.cancel()
        vibrationHelper.cancelVibration()
    }

    /**
     * Works in two draw passes: when the width differs from getTargetSize, it sets the size,
     * centering and top margin and reassigns the params while the icon stays hidden; a later draw
     * with a matching width makes it visible. The top margin is only refreshed when the size
     * changes.
     */
    private fun updateTargetLayout() {
        val layoutParams = targetImage.layoutParams as? FrameLayout.LayoutParams ?: return
        val targetSize = getTargetSize()
        if (layoutParams.width != targetSize) {
            layoutParams.width = targetSize
            layoutParams.height = targetSize
            layoutParams.gravity = Gravity.CENTER
            layoutParams.topMargin = getOffsetY().toInt()
            targetImage.layoutParams = layoutParams
        } else if (targetImage.visibility != View.VISIBLE) {
            targetImage.visibility = View.VISIBLE
        }
    }

    private fun createScope(): CoroutineScope {
        // SupervisorJob keeps one failing child from cancelling the others in the scope.
        return CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    private fun loadTargetImage() {
        // On success, the GIF goes to AnimManager and onto the icon directly, and returning true
        // stops Glide from setting it again through into(). On failure, returning false leaves
        // Glide's normal failure handling in place.
        findTargetGifLoader?.getGifRequest(targetTag)?.listener(object : RequestListener<GifDrawable> {
            override fun onResourceReady(
                resource: GifDrawable, model: Any, target: Target<GifDrawable>?,
                dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                animManager.setDrawable(resource)
                targetImage.setImageDrawable(resource)
                return true
            }

            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<GifDrawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

        })?.into(targetImage)
    }

    /**
     * Posted 5 s after each start; running it cancels the vibration, so one waveform lasts at most
     * 5 s unless it is started again.
     */
    private inner class VibrationHelper : Runnable {
        private val vibrator: Vibrator =
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        fun cancelVibration() {
            vibrator.cancel()
            ReconnectingServiceClient.getHandler().removeCallbacks(this)
        }

        override fun run() {
            cancelVibration()
        }

        fun startVibration() {
            if (!isVibrationEnabled() || !isVibrationAllowed()) {
                return
            }
            // Clears any earlier waveform and pending Runnable so that the 5 s window counts from
            // now.
            cancelVibration()
            // The steps are 0 ms off, 300 ms at amplitude 1 and 50 ms off. Repeat index 1 loops
            // back to the 300 ms step, giving a 300 ms buzz and a 50 ms pause until cancelled.
            val timings = longArrayOf(0, 300, 50)
            val amplitudes = intArrayOf(0, 1, 0)
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, 1))
            ReconnectingServiceClient.getHandler().postDelayed(this, 5000)
        }
    }

    private val animManager = AnimManager()

    private val vibrationHelper = VibrationHelper()

    private inner class AnimManager {
        private var drawable: GifDrawable? = null
        // True while the placeholder delay runs, so isBusy reports busy even without a drawable.
        private var loading = false
        private var job: Job? = null

        // Because the loop count is 1, each cycle ends here and is restarted through the scope
        // unless the view is paused, which gives a repeat that pause can stop between cycles. A
        // layer request deferred while the cycle played runs here, between cycles.
        private val gifCallback = object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // Clearing loading makes isBusy false, which lets the start() below proceed. The
                // relaunch goes through the scope, so a cancelled scope ends the loop.
                loading = false
                runUninterruptibleAnimFinishCallback()
                scope.launch {
                    if (isPageResume) {
                        start()
                    }
                }
            }
        }

        // The view's isActive also reports this, so the view counts as active while a cycle or
        // placeholder is in progress.
        fun isBusy() = (drawable?.isRunning == true) || loading

        fun detach() {
            stop()
            drawable?.unregisterAnimationCallback(gifCallback)
        }

        fun restart2() {
            start()
        }

        fun setDrawable(drawable: GifDrawable) {
            this.drawable = drawable
            drawable.setLoopCount(1)
            drawable.registerAnimationCallback(gifCallback)
        }

        fun start() {
            // A busy manager ignores the call, so a cycle is never started twice.
            if (isBusy()) {
                return
            }
            if (!isReady || !transitionedIn) {
                return
            }
            val drawable = this.drawable
            if (drawable == null) {
                // No drawable loaded yet: treat a short delay as one finished cycle
                loading = true
                job = scope.launch {
                    delay(1000)
                    gifCallback.onAnimationEnd(null)
                }
            } else {
                // Rewinding first makes every cycle play from frame one rather than from wherever
                // the last one stopped.
                drawable.startFromFirstFrame()
                drawable.start()
            }
        }

        fun stop() {
            // Calling stop when idle does nothing. Cancelling the placeholder job means its end
            // callback never fires, so no next cycle is launched.
            if (!isBusy()) {
                return
            }
            loading = false
            val drawable = this.drawable
            if (drawable == null) {
                job?.cancel()
            } else {
                drawable.stop()
            }
        }
    }

    override fun restart() {
        // This only begins a cycle if none is running, because start() returns early when busy.
        super.restart()
        animManager.restart2()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Runs before every draw so that the icon's size tracks getTargetSize.
        updateTargetLayout()
        try {
            super.dispatchDraw(canvas)
        } catch (e: Exception) {
            // Drawing failures are ignored
        }
    }

    override fun isActive(): Boolean {
        return super.isActive() || animManager.isBusy()
    }

    override fun stop() {
        super.stop()
        // Unregistering the callback means later cycle ends no longer restart the animation or run
        // the finish callback.
        animManager.detach()
    }

    override fun getState(): AnimViewType {
        return AnimViewType.UWB_TARGET
    }

    override val logTag: String
        get() = TAG

    override fun resume() {
        super.resume()
        // Page resume restarts both the cycle and the vibration. The cycle loop itself also checks
        // isPageResume before each restart.
        animManager.start()
        vibrationHelper.startVibration()
    }

    override fun pause() {
        super.pause()
        animManager.stop()
        vibrationHelper.cancelVibration()
    }

    companion object {
        const val TAG = "BelsaDexUwbTargetAnimView"
    }
}
