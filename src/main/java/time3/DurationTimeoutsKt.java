/*
 * Adapts java.time.Duration values to kotlinx.coroutines timing calls that take milliseconds.
 * Every operation first converts its duration through toClampedMillis, so all of them share one
 * rounding rule. Each then hands the result to debounce, delay, a select onTimeout clause, sample,
 * withTimeout or withTimeoutOrNull. The suspending operations take the caller's Continuation as
 * their last argument, following the continuation-passing convention of Kotlin suspend functions.
 */
package time3;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.FlowPreview;
import kotlinx.coroutines.TimeoutKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.selects.OnTimeoutKt;
import kotlinx.coroutines.selects.SelectBuilder;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public final class DurationTimeoutsKt {
    // Converts to milliseconds: non-positive gives 0, anything up to one millisecond gives 1,
    // and durations beyond the long range saturate at Long.MAX_VALUE.
    public static final long toClampedMillis(Duration $this$toClampedMillis) {
        if ($this$toClampedMillis.compareTo(Duration.ZERO) <= 0) {
            return 0L;
        }
        // For example, 300 microseconds is positive but no more than one millisecond, so it yields
        // 1 rather than 0.
        if ($this$toClampedMillis.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
            return 1L;
        }
        // 9223372036854775 seconds plus 807000000 nanoseconds is exactly Long.MAX_VALUE
        // milliseconds (9223372036854775807), so only durations below that go through toMillis,
        // which would overflow past it. toMillis drops leftover nanoseconds, so 2.5 ms gives 2.
        return ($this$toClampedMillis.getSeconds() < 9223372036854775L || ($this$toClampedMillis.getSeconds() == 9223372036854775L && $this$toClampedMillis.getNano() < 807000000)) ? $this$toClampedMillis.toMillis() : Long.MAX_VALUE;
    }

    @FlowPreview
    @NotNull
    public static final <T> Flow<T> timeoutFlow(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
        // debounce emits a value only after no newer value arrives within the clamped period.
        return FlowKt.debounce(flow, toClampedMillis(duration));
    }

    @Nullable
    public static final Object delayFor(@NotNull Duration $this$delayFor, @NotNull Continuation<? super Unit> continuation) {
        Object delay = DelayKt.delay(toClampedMillis($this$delayFor), continuation);
        // When delay suspends, it returns the COROUTINE_SUSPENDED marker, which is passed up so
        // the caller suspends too; otherwise Unit is returned as the completed result.
        return delay == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? delay : Unit.INSTANCE;
    }

    public static final <R> void runWithTimeout(@NotNull SelectBuilder<? super R> sendChannel, @NotNull Duration timeout, @NotNull Function1<? super Continuation<? super R>, ? extends Object> func) {
        // Registers a clause on the given select builder that runs func if no other clause is
        // selected within the clamped time.
        OnTimeoutKt.onTimeout(sendChannel, toClampedMillis(timeout), func);
    }

    @FlowPreview
    @NotNull
    public static final <T> Flow<T> throttleFlow(@NotNull Flow<? extends T> flow, @NotNull Duration timeout) {
        // sample emits the latest value once per period, and it requires a positive period. A zero
        // or negative duration clamps to 0, which sample rejects.
        return FlowKt.sample(flow, toClampedMillis(timeout));
    }

    @Nullable
    public static final <T> Object withTimeout(@NotNull Duration $this$withTimeout, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> twoArgFunction, @NotNull Continuation<? super T> continuation) {
        // On expiry withTimeout throws TimeoutCancellationException, and with 0 ms it expires at
        // once. withTimeoutOrNull below returns null in the same cases.
        return TimeoutKt.withTimeout(toClampedMillis($this$withTimeout), twoArgFunction, continuation);
    }

    @Nullable
    public static final <T> Object withTimeoutOrNull(@NotNull Duration $this$withTimeoutOrNull, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> continuation) {
        return TimeoutKt.withTimeoutOrNull(toClampedMillis($this$withTimeoutOrNull), block, continuation);
    }
}
