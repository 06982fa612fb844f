/*
 * Receiver for a restricted suspending builder that emits values one at a time or in bulk, written
 * in Kotlin's continuation-passing form. Each method takes a Continuation and returns either
 * COROUTINE_SUSPENDED or a finished result. Subclasses supply the single-value and iterator
 * primitives. The final methods for sequences and iterables both route through the iterator one.
 * RestrictsSuspension limits suspending calls made through this receiver to its own members.
 */
package app.sequence;

import java.util.Collection;
import java.util.Iterator;

import kotlin.SinceKotlin;
import kotlin.Unit;

@kotlin.coroutines.RestrictsSuspension
@SinceKotlin(version = "1.3")
public abstract class SequenceBuilder<T> {

    /**
     * Subclass hook for one value; the Continuation resumes the caller if it returns
     * COROUTINE_SUSPENDED.
     */
    @org.jetbrains.annotations.Nullable
    public abstract Object yieldValue(T value, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);

    /**
     * Obtains one iterator from the sequence and delegates all emission to yieldAllIterator.
     */
    @org.jetbrains.annotations.Nullable
    public final Object yieldAllSequence(@org.jetbrains.annotations.NotNull Sequence<? extends T> sequence, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        Object result = this.yieldAllIterator(sequence.iterator(), continuation);
        // The COROUTINE_SUSPENDED marker must be passed back unchanged; any other result is replaced with
        // Unit.INSTANCE.
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @org.jetbrains.annotations.Nullable
    public final Object yieldAllIterable(@org.jetbrains.annotations.NotNull Iterable<? extends T> iterable, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        Object result;
        // An empty Collection returns Unit.INSTANCE at once without creating an iterator. Other empty
        // iterables still go through yieldAllIterator.
        if (iterable instanceof Collection && ((Collection) iterable).isEmpty()) {
            return Unit.INSTANCE;
        }
        result = this.yieldAllIterator(iterable.iterator(), continuation);
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /**
     * Primitive every bulk yield here reduces to; callers keep only its suspension marker.
     */
    @org.jetbrains.annotations.Nullable
    public abstract Object yieldAllIterator(@org.jetbrains.annotations.NotNull Iterator<? extends T> iterator, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);
}
