package time;

import java.util.concurrent.TimeUnit;

import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

/**
 * Saturating arithmetic between readings (longs in a DurationUnit) and raw durations (see
 * Duration).
 */
public final class DurationApi {
    private DurationApi() {
    }

    /** The reading moved by the duration, saturated at the long range. */
    public static long scale(long reading, DurationUnit unit, long duration) {
        TimeUnit timeUnit = DurationUnitKt.toTimeUnit(unit);
        long delta = timeUnit.convert(Duration.toNanos(duration), TimeUnit.NANOSECONDS);
        return Duration.saturatingAdd(reading, delta);
    }

    /** Duration between two readings taken from the same origin. */
    public static long differenceBetween(long one, long another, DurationUnit unit) {
        return difference(one, another, unit);
    }

    /** Duration from the reading start to the reading end (end minus start). */
    public static long difference(long end, long start, DurationUnit unit) {
        TimeUnit timeUnit = DurationUnitKt.toTimeUnit(unit);
        long diff = end - start;
        if (((end ^ start) & (end ^ diff)) < 0) {
            diff = end < start ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return Duration.fromNanos(TimeUnit.NANOSECONDS.convert(diff, timeUnit));
    }
}
