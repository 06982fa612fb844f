package time

import kotlin.time.AbstractLongTimeSource
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * A time source for tests whose reading changes only when [advance] is called.
 * Its measurement unit is [DurationUnit.NANOSECONDS].
 */
@SinceKotlin("1.9")
public class TestTimeSource : AbstractLongTimeSource(DurationUnit.NANOSECONDS) {
    private var reading: Long = 0

    /** Overridden to return the current reading of this time source. */
    override fun read(): Long = reading

    init {
        // Placed after reading is declared, so initialization runs once the field holds its
        // starting value.
        markNow()
    }

    private fun throwOverflow(duration: Duration): Nothing =
            throw IllegalStateException(
                    "TestTimeSource will overflow if its reading $reading${shortName(unit)} is advanced by ${duration}."
            )

    /**
     * Advances the reading of this test time source by the given [duration].
     *
     * Throws [IllegalStateException] if the reading would overflow; the reading is then left unchanged.
     */
    public fun advance(duration: Duration) {
        val durationInUnits = duration.toLong(unit)
        // The converted value is saturated, so the duration is advanced in two halves
        // unless even the half does not fit.
        if ((durationInUnits - 1) or 1 == Long.MAX_VALUE) {
            val half = duration / 2
            val halfN = half.toLong(unit)
            // The half is also saturated, so the duration cannot fit in any reading.
            if ((halfN - 1) or 1 == Long.MAX_VALUE) {
                throwOverflow(duration)
            }
            val old = reading
            try {
                advance(half)
                advance(duration - half)
            } catch (e: IllegalStateException) {
                // The first half may have succeeded, so the reading is restored to keep it
                // unchanged on failure.
                reading = old
                throw e
            }
        } else {
            val old = reading
            val new = old + durationInUnits
            // Overflow only when both operands share a sign and the sum's sign differs, e.g. old =
            // MAX_VALUE - 5 plus 10 wraps negative.
            if (((durationInUnits xor old) >= 0 && (old xor new) < 0)) {
                throwOverflow(duration)
            }
            reading = new
        }
    }

    private fun shortName(unit: DurationUnit): String = when (unit) {
        DurationUnit.NANOSECONDS -> "ns"
        DurationUnit.MICROSECONDS -> "us"
        DurationUnit.MILLISECONDS -> "ms"
        DurationUnit.SECONDS -> "s"
        DurationUnit.MINUTES -> "m"
        DurationUnit.HOURS -> "h"
        DurationUnit.DAYS -> "d"
    }
}
