/*
 * Adds drop and take to Sequence, each returning a Sequence.
 */
package app.sequence;

public interface IndexedSequence<T> extends Sequence<T> {

    public @org.jetbrains.annotations.NotNull Sequence<T> drop(int n);

    public @org.jetbrains.annotations.NotNull Sequence<T> take(int n);
}
