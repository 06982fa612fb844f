package time

import kotlin.time.Duration

/**
 * Represents a value with a [duration] measured during calculating this value.
 */
@SinceKotlin("1.9")
public data class TimedValue<out T>(val value: T, val duration: Duration) {
    /**
     * Same shape as the data-class default, with duration in Duration's own format.
     */
    override fun toString(): String = "TimedValue(value=$value, duration=${duration})"
}
