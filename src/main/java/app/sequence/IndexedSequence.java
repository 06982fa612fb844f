package app.sequence;

public interface IndexedSequence<T> extends Sequence<T> {

    /**
     * Both drop and take return a Sequence, so calls can be chained.
     */
    public @ya0.l_2 Sequence<T> drop(int n);

    public @ya0.l_2 Sequence<T> take(int n);
}
