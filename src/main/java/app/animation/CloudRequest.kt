/*
 * Transition timing config that additionally carries an optional value of any type.
 */
package app.animation

class CloudRequest(val value: Any? = null, duration: Long = 300, delay: Long = 0, ease: Long = 0) :
    AnimState2(duration, delay, ease)
