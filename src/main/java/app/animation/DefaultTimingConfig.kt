/*
 * Transition timing config defaulting to duration 300, delay 0 and ease 0.
 */
package app.animation

class DefaultTimingConfig(
    duration: Long = 300,
    delay: Long = 0,
    ease: Long = 0,
) : AnimState2(duration, delay, ease)
