/*
 * Transition timing config with the same defaults: duration 300, delay 0, ease 0.
 */
package app.animation

class ShortTimingConfig(
    duration: Long = 300,
    delay: Long = 0,
    ease: Long = 0,
) : AnimState2(duration, delay, ease)
