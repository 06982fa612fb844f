/*
 * Drives the layered precise-location animation by lazily creating one full-size child view per
 * AnimViewType inside the parent FrameLayout, and requestLayer chooses which one is current. While
 * the current view reports isActive, a switch is deferred: only the latest request is stored, and
 * it runs from that view's uninterruptible-finish callback. On each switch the outgoing view gets
 * the config keyed "<from>-<to>" and the incoming view the one keyed "<to>-<from>". A fading
 * background tint follows the target layer or the wave view's anim type, and property setters push
 * their values into views that already exist.
 */
package app.animation

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import app.animation.AnimViewType.INIT
import app.animation.AnimViewType.UWB_ERROR
import app.animation.AnimViewType.UWB_INIT
import app.animation.AnimViewType.UWB_TARGET
import app.animation.AnimViewType.UWB_TRACKING
import app.animation.AnimViewType.WAVE
import app.belsadex.UwbErrorCode
import app.animation.AnimationController as BelsaDexAnimationController
import uwb.preload.WebpLoader
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexInitAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexUwbErrorAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexUwbInitAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexUwbTargetAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexUwbTrackAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexWaveAnimView
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * 管理所有精准找动画子视图
 *
 * - 持有全部 AbstractBelsaDexAnimView，按 AnimViewType 分发引用
 * - 维护 TransitionConfigTable
 * - 未在 configs 中命中时下发默认配置
 */

class BelsaDexAnimManager(private val parentView: FrameLayout) {
    /**
     * Entries are only ever added, never removed, and each view stays attached to parentView once
     * created.
     */
    val views = mutableMapOf<AnimViewType, AbstractBelsaDexAnimView>()
    private val bgAnimator = BackgroundFadeAnimator(parentView)
    private val configTable = TransitionConfigTable()
    /**
     * Layer shown or being shown; it is set to the target at the start of a switch and cleared
     * only by the callback registered when switching to null.
     */
    private var currentView: AbstractBelsaDexAnimView? = null
    /**
     * Holds only the latest deferred switch; a newer requestLayer overwrites it, so intermediate
     * requests made while a view is busy are dropped.
     */
    private var pendingAction: Runnable? = null
    /**
     * Tracks pause/resume so that views created later start resumed only while the manager is
     * active.
     */
    private var active = false

    /**
     * Copied into UWB_INIT and UWB_TARGET views only when they are created, so assigning it later
     * does not reach views that already exist.
     */
    var webpLoader: WebpLoader? = null

    var uwbErrorCode: UwbErrorCode = UwbErrorCode.OTHER
        set(value) {
            // Pushes the code to existing UWB_INIT and UWB_ERROR views; views created later read
            // this stored field instead.
            field = value
            (views[UWB_INIT] as? BelsaDexUwbInitAnimView)?.uwbErrorCode = value
            (views[UWB_ERROR] as? BelsaDexUwbErrorAnimView)?.uwbErrorCode = value
        }

    var animType: BelsaDexWaveAnimView.AnimType = BelsaDexWaveAnimView.AnimType.NONE
        set(value) {
            field = value
            (views[WAVE] as? BelsaDexWaveAnimView)?.setAnimType(value)
        }

    var direction: Float = 0f
        set(value) {
            field = value
            // Every existing view gets the new direction, and views created later copy it in
            // getOrCreateView.
            views.values.forEach { it.direction = value }
        }

    var distance: Double = 0.0
        set(value) {
            field = value
            // Only wave views take the distance.
            views.values.filterIsInstance<BelsaDexWaveAnimView>()
                .forEach { it.setDistance(value) }
        }

    /**
     * Starts with the INIT layer visible and current, so the first requestLayer has a view to
     * transition from; it is not resumed until resume() is called.
     */
    init {
        val initView = getOrCreateView(INIT)
        initView.visibility = View.VISIBLE
        currentView = initView
    }

    /**
     * Returns null for a type whose view has not been created yet; unlike getOrCreateView it never
     * creates one.
     */
    fun getView(id: AnimViewType): BelsaDexAnimationController? = views[id]

    /**
     * Builds the view on first request, seeds it with the manager's current animType, distance,
     * error code, loader and direction, and adds it filling the whole frame. Because addView
     * appends, later-created views are drawn above earlier ones.
     */
    fun getOrCreateView(id: AnimViewType): AbstractBelsaDexAnimView {
        return views.getOrPut(id) {
            val view = when (id) {
                INIT -> BelsaDexInitAnimView(parentView.context)
                WAVE -> {
                    BelsaDexWaveAnimView(parentView.context).apply {
                        setAnimType(this@BelsaDexAnimManager.animType)
                        setDistance(this@BelsaDexAnimManager.distance)
                        // The wave view reports anim type changes back, so the background tint can
                        // follow them.
                        setAnimTypeChangeCallback { onAnimTypeChanged(it) }
                    }
                }

                UWB_INIT -> BelsaDexUwbInitAnimView(parentView.context).apply {
                    uwbErrorCode = this@BelsaDexAnimManager.uwbErrorCode
                    webpLoader = this@BelsaDexAnimManager.webpLoader
                }

                UWB_ERROR -> BelsaDexUwbErrorAnimView(parentView.context)
                    .apply { uwbErrorCode = this@BelsaDexAnimManager.uwbErrorCode }

                UWB_TRACKING -> BelsaDexUwbTrackAnimView(parentView.context)
                UWB_TARGET -> BelsaDexUwbTargetAnimView(parentView.context)
                    .apply { findTargetGifLoader = this@BelsaDexAnimManager.webpLoader }
            }
            view.direction = direction
            parentView.addView(
                view,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )

            // A view created while the manager is paused stays paused like the others.
            if (active) {
                view.resume()
            }
            view
        }
    }

    /**
     * - 按 from 到 to 的类型查表; 未命中时返回默认配置
     */
    fun resolveConfig(
        from: BelsaDexAnimationController,
        to: BelsaDexAnimationController?,
    ): AnimState2 {
        // The key is built from the views' state types; for example, UWB_TRACKING leaving to
        // nothing gives UWB_TRACKING-null, which maps to CloudRequest(value = 0f).
        val key = configTable.buildKey(from.state, to?.state)
        val config = configTable.transitionConfigs[key]
        // Pairs absent from the table, such as WAVE-WAVE, fall back to a fresh DefaultTimingConfig
        // with duration 300 and delay 0.
        return config ?: DefaultTimingConfig()
    }

    private fun onAnimTypeChanged(
        animType: BelsaDexWaveAnimView.AnimType
    ) {
        // Only HERE and UWB_NEAR show the tint; every other type hides it.
        when (animType) {
            BelsaDexWaveAnimView.AnimType.HERE,
            BelsaDexWaveAnimView.AnimType.UWB_NEAR -> {
                bgAnimator.show()
            }

            else -> bgAnimator.hide()
        }
    }

    /**
     * Stops the views, cancels the tint animation and releases the loader, but leaves the views
     * attached to parentView.
     */
    fun destroy() {
        views.values.forEach { it.stop() }
        bgAnimator.destroy()
        webpLoader?.release()
    }

    fun pause() {
        active = false
        views.values.forEach { it.pause() }
    }

    fun resume() {
        active = true
        views.values.forEach { it.resume() }
    }

    /**
     * While the current view is active, the request is stored in pendingAction and runs from that
     * view's uninterruptible-finish callback, which is installed here only if none is set. A
     * callback installed by switchToLayer already runs pendingAction, so it picks up the newest
     * request.
     */
    fun requestLayer(id: AnimViewType?) {
        // 当前视图存在，且在动画中
        val currentView = currentView
        if (currentView != null && currentView.isActive) {
            pendingAction = Runnable {
                switchToLayer(id)
                // Cleared after the switch so that later finish callbacks do not repeat it.
                pendingAction = null
            }
            if (currentView.getUninterruptibleAnimFinishCallback() == null) {
                currentView.setUninterruptibleAnimFinishCallback { pendingAction?.run() }
            }
        } else {
            switchToLayer(id)
        }
    }

    private fun switchToLayer(id: AnimViewType?) {
        // Switching to null hides nothing at once: the current view gets its exit config for
        // <current>-null. currentView is cleared only when that view's uninterruptible animation
        // finishes, and any pending request then runs.
        if (id == null) {
            currentView?.apply {
                setUninterruptibleAnimFinishCallback {
                    currentView = null
                    pendingAction?.run()
                }
                removeListener(resolveConfig(this, null))
            }
            return
        }
        val targetView = getOrCreateView(id)
        val fromView = currentView
        currentView = targetView

        // Requesting the current layer again restarts it instead of running a transition.
        if (targetView == fromView) {
            targetView.restart()
            return
        }
        // With no previous layer, the entry config is keyed <target>-null, the same entry used
        // when that layer exits to nothing.
        if (fromView == null) {
            targetView.setUninterruptibleAnimFinishCallback { pendingAction?.run() }
            targetView.addListener(resolveConfig(targetView, fromView))
        } else {
            // Raises the target above the outgoing view. For example, WAVE to UWB_TRACKING removes
            // WAVE with CloudRequest(0.125f) and adds UWB_TRACKING with CloudRequest(1f).
            targetView.bringToFront()
            fromView.removeListener(resolveConfig(fromView, targetView))
            targetView.setUninterruptibleAnimFinishCallback { pendingAction?.run() }
            targetView.addListener(resolveConfig(targetView, fromView))
        }
        // Tracking layers show the tint and init-type layers hide it; WAVE leaves it as is, and
        // the wave view's anim type callback decides it instead.
        if (id in trackingViewIds) {
            bgAnimator.show()
        } else if (id in initViewIds) {
            bgAnimator.hide()
        }
    }

    /**
     * Fades parentView's background tint. targetShown is the requested state, shown is the state
     * last animated toward, and animating blocks a new fade until the current one completes.
     */
    private class BackgroundFadeAnimator(private val view: View) {
        /**
         * hashCode makes the Folme value tag and property name unique per animator, so two
         * instances never drive the same target.
         */
        private val targetTag = "solbevex_target_blue_bg_${hashCode()}"
        private val alphaPropertyName = "blue_bg_alpha_${hashCode()}"
        private var animating = false
        private var targetShown = false
        private var shown = false
        private var destroyed = false
        private var currentStyle: IStateStyle? = null

        private val config = AnimConfig().apply {
            // Each fade uses a linear ease of duration 300.
            FolmeEase.linear(300L).also { ease = it }
        }

        fun show() {
            targetShown = true
            syncAnimation()
        }

        fun hide() {
            targetShown = false
            syncAnimation()
        }

        fun destroy() {
            destroyed = true
            currentStyle?.cancel()
        }

        private fun syncAnimation() {
            // Requests made during a fade are not lost, because onComplete calls this again. For
            // example, after show() and then hide() within one fade, the 0-to-1 fade finishes,
            // targetShown false differs from shown true, and a 1-to-0 fade starts; toggles in
            // between collapse to the last one.
            if (destroyed || targetShown == shown || animating) return
            shown = targetShown
            animating = true
            if (shown) animateAlpha(0f, 1f) else animateAlpha(1f, 0f)
        }

        private fun animateAlpha(fromAlpha: Float, toAlpha: Float) {
            val fromState = AnimState().apply { add(alphaPropertyName, fromAlpha) }
            val toState = AnimState().apply { add(alphaPropertyName, toAlpha) }
            val style = Folme.useValue(targetTag)
            style?.apply {
                setFlags(1L)
                // Jumps to the start alpha first, so each fade runs the full 0-to-1 or 1-to-0
                // range.
                setTo(fromState)
                to(toState, config)
            }
            currentStyle = style
        }

        private val transitionListener = object : TransitionListener() {
            override fun onUpdate(
                toTag: Any?,
                updateList: Collection<UpdateInfo?>?
            ) {
                val info = UpdateInfo.findByName(updateList, alphaPropertyName) ?: return
                // The 0..1 alpha scales to the color's alpha byte over a fixed RGB; for example,
                // 0.5 gives 127 after truncation.
                val alpha = info.getFloatValue()
                view.setBackgroundColor(
                    Color.argb((alpha * 255).toInt(), 0x47, 0x88, 0xFF)
                )
            }

            override fun onComplete(toTag: Any?) {
                // The flag is cleared before syncAnimation so that a request made during the fade
                // can start its reverse fade now.
                animating = false
                syncAnimation()
            }
        }

        /**
         * Initializers run top to bottom, so this block must stay below the transitionListener
         * declaration.
         */
        init {
            config.addListeners(transitionListener)
        }
    }

    companion object {
        /**
         * Switching to these layers shows the tint; switching to initViewIds hides it.
         */
        private val trackingViewIds = listOf(UWB_TRACKING, UWB_TARGET)
        private val initViewIds = listOf(INIT, UWB_INIT, UWB_ERROR)
    }
}
