/*
 * Shows the initial precise-find state by inflating a layout with a loading spinner, connecting
 * text and a not-found message, and exposes those views for callers to toggle. During a
 * short-timing transition it fades in from transparent and grows from 90% to full size. When that
 * transition ends it pins alpha and scale at 1. It reports itself as the INIT animation state.
 */
package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.animation.AnimState2
import app.animation.AnimViewType
import app.animation.ShortTimingConfig
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.ui.preciselocation.anim.AbstractBelsaDexAnimView
import miuix.androidbasewidget.widget.ProgressBar

class BelsaDexInitAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbstractBelsaDexAnimView(context, attrs) {
    val notFoundText: TextView
    val notFoundContainer: LinearLayout
    val loadingContainer: LinearLayout
    val progressBar: ProgressBar
    val textConnecting: TextView

    init {
        LayoutInflater.from(context)
            .inflate(FindDeviceResources.Layout.precise_find_init_anim_view, this, true)
        notFoundText = findViewById(FindDeviceResources.Id.precise_not_found_text)
        notFoundContainer = findViewById(FindDeviceResources.Id.precise_not_found_container)
        loadingContainer = findViewById(FindDeviceResources.Id.precise_loading_container)
        progressBar = findViewById(FindDeviceResources.Id.progress_connecting)
        textConnecting = findViewById(FindDeviceResources.Id.text_connecting)

        // Tints the indeterminate spinner with one fixed color from resources.
        progressBar.indeterminateTintList = ColorStateList.valueOf(
            resources.getColor(FindDeviceResources.Color2.precise_noise_btn_color)
        )
    }

    override fun onTransitionEnd(type: AnimState2) {
        super.onTransitionEnd(type)
        // Snaps to the final values so the view does not rest part-faded or shrunk if the last
        // progress update stopped short of 1.
        if (type is ShortTimingConfig) {
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
        }
    }

    override fun onShortTimingUpdate(type: ShortTimingConfig, progress: Float) {
        super.onShortTimingUpdate(type, progress)
        alpha = progress
        // Linear blend from 0.9 to 1: progress 0 gives 0.9, 0.5 gives 0.95 and 1 gives 1.
        val scale = 0.9f * (1f - progress) + progress
        scaleX = scale
        scaleY = scale
    }

    override fun getState(): AnimViewType {
        return AnimViewType.INIT
    }

    override val logTag: String
        get() = TAG


    companion object {
        private const val TAG = "BelsaDexInitAnimView"
    }
}
