package app.animation

/**
 * Timing of one layer transition of the precise-finding screen: the transition runs for
 * [duration] ms after waiting [inDelay] ms when a layer comes in, or [outDelay] ms when it goes
 * out. The subclasses tell the views which effect to play (DefaultTimingConfig fades,
 * ShortTimingConfig scales, CloudRequest carries a start value for the view).
 */
open class AnimState2(
    val duration: Long = 300,
    val inDelay: Long = 0,
    val outDelay: Long = 0,
) {
    override fun toString(): String =
        "${javaClass.simpleName}(duration=$duration, inDelay=$inDelay, outDelay=$outDelay)"
}
