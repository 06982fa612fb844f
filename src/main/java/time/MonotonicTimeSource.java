/*
 * Monotonic time source built on System.nanoTime and shared through one instance. Readings are
 * taken relative to startNanos, so they start near zero when the class loads; markNow wraps the
 * current reading in a ValueMark, and the helpers compute scaled durations and differences in
 * nanoseconds through DurationApi.
 */
package time;

import kotlin.SinceKotlin;
import kotlin.time.DurationUnit;
import org.jetbrains.annotations.NotNull;

@SinceKotlin(version = "1.3")
public final class MonotonicTimeSource implements TimeSourceApi.Provider
{
    @NotNull
    public final static MonotonicTimeSource instance = new MonotonicTimeSource();
    /**
     * Captured once at class initialization and subtracted from every reading, so readings within
     * one process are comparable with each other.
     */
    public final static long startNanos = System.nanoTime();

    @Override
    public TimeSourceMark markNow()
    {
        return TimeSourceApi.Monotonic.ValueMark.markFrom(elapsedNow());
    }

    private long elapsedNanos()
    {
        return System.nanoTime() - startNanos;
    }

    public final long scaledDuration(long value, long scale)
    {
        return TimeSourceApi.Monotonic.ValueMark.toDuration(DurationApi.scale(value, DurationUnit.NANOSECONDS, scale));
    }

    public final long differenceIn(
    long start, long end)
    {
        return DurationApi.differenceBetween(start, end, DurationUnit.NANOSECONDS);
    }

    public final long elapsedSince(long start)
    {
        return DurationApi.difference(elapsedNanos(), start, DurationUnit.NANOSECONDS);
    }

    public long elapsedNow()
    {
        return TimeSourceApi.Monotonic.ValueMark.toDuration(elapsedNanos());
    }

    @Override
    @NotNull
    public String toString()
    {
        return "TimeSource(System.nanoTime())";
    }
}
