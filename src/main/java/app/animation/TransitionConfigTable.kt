/*
 * Holds a fixed lookup of per-pair transition configs read by BelsaDexAnimManager.resolveConfig.
 * Each "A-B" entry is used twice across switches: when layer A leaves toward B and when layer A
 * enters from B. An "A-null" entry covers both A's first entry with no prior layer and A's exit to
 * nothing. Unlisted pairs, such as any layer to itself, have no entry, and the caller falls back
 * to its default.
 */
package app.animation

import app.animation.AnimViewType.INIT
import app.animation.AnimViewType.UWB_ERROR
import app.animation.AnimViewType.UWB_INIT
import app.animation.AnimViewType.UWB_TARGET
import app.animation.AnimViewType.UWB_TRACKING
import app.animation.AnimViewType.WAVE

/**
 * Maps `"<from>-<to>"` layer keys (see [buildKey]) to transition configs.
 */
class TransitionConfigTable {
    /**
     * Joins the enum names with a dash, and a null second id becomes the text null; for example,
     * buildKey(INIT, null) is INIT-null.
     */
    fun buildKey(layerId1: AnimViewType, layerId2: AnimViewType?): String = "$layerId1-$layerId2"

    /**
     * Duration 100, delay 200.
     */
    private val fastConfig = DefaultTimingConfig(DURATION_SHORT, delay = DURATION_MEDIUM)
    /**
     * Duration 100, no delay.
     */
    private val quickConfig = DefaultTimingConfig(DURATION_SHORT)
    /**
     * ShortTimingConfig defaults: duration 300, no delay.
     */
    private val instantConfig = ShortTimingConfig()
    /**
     * Duration 200, no delay.
     */
    private val delayedConfig = ShortTimingConfig(DURATION_MEDIUM)

    /** Transition configs keyed by [buildKey]. */
    val transitionConfigs: Map<String, AnimState2> = mapOf(
        buildKey(INIT, null) to quickConfig,
        buildKey(INIT, WAVE) to fastConfig,
        buildKey(INIT, UWB_INIT) to ShortTimingConfig(DURATION_MEDIUM),
        buildKey(INIT, UWB_ERROR) to fastConfig,
        buildKey(INIT, UWB_TRACKING) to fastConfig,
        buildKey(INIT, UWB_TARGET) to quickConfig,

        buildKey(WAVE, null) to instantConfig,
        buildKey(WAVE, INIT) to instantConfig,
        buildKey(WAVE, UWB_INIT) to instantConfig,
        buildKey(WAVE, UWB_ERROR) to instantConfig,
        buildKey(WAVE, UWB_TARGET) to instantConfig,
        buildKey(WAVE, UWB_TRACKING) to CloudRequest(value = 0.125f),

        buildKey(UWB_INIT, null) to delayedConfig,
        buildKey(UWB_INIT, INIT) to delayedConfig,
        buildKey(UWB_INIT, WAVE) to delayedConfig,
        buildKey(UWB_INIT, UWB_ERROR) to delayedConfig,
        buildKey(UWB_INIT, UWB_TRACKING) to delayedConfig,
        buildKey(UWB_INIT, UWB_TARGET) to delayedConfig,

        buildKey(UWB_ERROR, null) to instantConfig,
        buildKey(UWB_ERROR, INIT) to instantConfig,
        buildKey(UWB_ERROR, UWB_INIT) to instantConfig,
        buildKey(UWB_ERROR, WAVE) to DefaultTimingConfig(),
        buildKey(UWB_ERROR, UWB_TARGET) to instantConfig,
        buildKey(UWB_ERROR, UWB_TRACKING) to CloudRequest(value = 0.125f),

        buildKey(UWB_TRACKING, null) to CloudRequest(value = 0f),
        buildKey(UWB_TRACKING, INIT) to CloudRequest(value = 0f),
        buildKey(UWB_TRACKING, WAVE) to CloudRequest(value = 1f),
        buildKey(UWB_TRACKING, UWB_TARGET) to CloudRequest(value = 0f),
        buildKey(UWB_TRACKING, UWB_INIT) to CloudRequest(value = 0f),
        buildKey(UWB_TRACKING, UWB_ERROR) to CloudRequest(value = 1.625f),

        buildKey(UWB_TARGET, null) to quickConfig,
        buildKey(UWB_TARGET, INIT) to quickConfig,
        buildKey(UWB_TARGET, WAVE) to fastConfig,
        buildKey(UWB_TARGET, UWB_INIT) to quickConfig,
        buildKey(UWB_TARGET, UWB_ERROR) to fastConfig,
        buildKey(UWB_TARGET, UWB_TRACKING) to fastConfig,
    )

    /**
     * Both values are used as durations, and DURATION_MEDIUM is also used as a delay.
     */
    companion object {
        const val DURATION_SHORT = 100L
        const val DURATION_MEDIUM = 200L
    }
}
