/*
 * A TimeMark moved by a fixed offset from the mark it wraps. elapsedNanos takes the offset off the
 * wrapped mark's elapsed time. plus and minus return a new mark that keeps the same wrapped mark
 * and only adds to the offset, rather than wrapping this one. hasPassed and hasNotPassed go
 * through TimeMark.Defaults with this mark.
 */
package time;

import org.jetbrains.annotations.NotNull;

/**
 * A mark moved by a fixed offset from another mark; the original mark is left as it is.
 */
public final class OffsetTimeMark implements TimeMark {
    @NotNull
    public final TimeMark mark;
    public final long offset;

    public OffsetTimeMark(@NotNull TimeMark mark, long offset, Object unused) {
        this.mark = mark;
        this.offset = offset;
    }

    @Override
    public long elapsedNanos() {
        // Moving a mark later by offset makes it report that much less elapsed time than the
        // wrapped mark.
        return Duration.plus(mark.elapsedNanos(), Duration.negate(offset));
    }

    @Override
    public boolean hasPassed() {
        return TimeMark.Defaults.hasPassedNow(this);
    }

    @Override
    public boolean hasNotPassed() {
        return TimeMark.Defaults.hasNotPassedNow(this);
    }

    @NotNull
    @Override
    public TimeMark plus(long duration) {
        return new OffsetTimeMark(mark, Duration.plus(offset, duration), null);
    }

    @NotNull
    @Override
    public TimeMark minus(long duration) {
        // Moving back is moving forward by the negated duration, so both directions share one
        // path.
        return plus(Duration.negate(duration));
    }
}
