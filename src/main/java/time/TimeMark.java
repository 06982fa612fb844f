/*
 * Point-in-time contract whose state is its elapsed nanoseconds, with Defaults giving static
 * versions of the checks and offsets.
 */
package time;

import kotlin.OptIn;
import kotlin.SinceKotlin;
import org.jetbrains.annotations.NotNull;

@SinceKotlin(version = "1.9")
@OptIn(markerClass = ExperimentalTimeApi.class)
public interface TimeMark
{
    long elapsedNanos();

    boolean hasPassed();

    boolean hasNotPassed();

    @NotNull
    TimeMark plus(long duration);

    @NotNull
    TimeMark minus(long duration);

    /**
     * Default implementations of the mark operations.
     */
    public final class Defaults
    {
        public static boolean hasPassedNow(@NotNull TimeMark timeMark)
        {
            // hasPassedNow and hasNotPassedNow are exact opposites, both decided by whether the
            // elapsed time is positive.
            return Duration.isPositive(timeMark.elapsedNanos());
        }

        public static boolean hasNotPassedNow(@NotNull TimeMark timeMark)
        {
            return !Duration.isPositive(timeMark.elapsedNanos());
        }

        @NotNull
        public static TimeMark plusDuration(@NotNull TimeMark timeMark, long duration)
        {
            // Converts the raw long through Duration.fromRaw before calling the mark's own plus.
            return timeMark.plus(Duration.fromRaw(duration));
        }

        @NotNull
        public static TimeMark offsetBy(@NotNull TimeMark timeMark, long offsetDuration)
        {
            return new OffsetTimeMark(timeMark, offsetDuration, null);
        }
    }
}
