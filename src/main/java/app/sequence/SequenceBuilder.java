package app.sequence;

import java.util.Collection;
import java.util.Iterator;

import ss.g1_2;
import ss.m2_2;

@bt.j_2
@g1_2(version = "1.3")
public abstract class SequenceBuilder<T> {

    @ya0.m_2
    public abstract Object yieldValue(T value, @ya0.l_2 bt.d_2<? super m2_2> continuation);

    @ya0.m_2
    public final Object yieldAllSequence(@ya0.l_2 Sequence<? extends T> sequence, @ya0.l_2 bt.d_2<? super m2_2> continuation) {
        Object result = this.yieldAllIterator(sequence.iterator(), continuation);
        // The dt.d_2.l() marker must be passed back unchanged; any other result is replaced with
        // m2_2.a.
        if (result == dt.d_2.l()) {
            return result;
        }
        return m2_2.a;
    }

    @ya0.m_2
    public final Object yieldAllIterable(@ya0.l_2 Iterable<? extends T> iterable, @ya0.l_2 bt.d_2<? super m2_2> continuation) {
        Object result;
        // An empty Collection returns m2_2.a at once without creating an iterator. Other empty
        // iterables still go through yieldAllIterator.
        if (iterable instanceof Collection && ((Collection) iterable).isEmpty()) {
            return m2_2.a;
        }
        result = this.yieldAllIterator(iterable.iterator(), continuation);
        if (result == dt.d_2.l()) {
            return result;
        }
        return m2_2.a;
    }

    @ya0.m_2
    public abstract Object yieldAllIterator(@ya0.l_2 Iterator<? extends T> iterator, @ya0.l_2 bt.d_2<? super m2_2> continuation);
}
