/*
 * One shared empty sequence: iteration yields nothing, and drop and take hand back the same EMPTY
 * instance for any count.
 */
package app.sequence;

import java.util.Collections;
import java.util.Iterator;

public final class EmptySequence implements Sequence, IndexedSequence {

    public static final @org.jetbrains.annotations.NotNull EmptySequence EMPTY = new EmptySequence();

    /**
     * The count is ignored, so negative or oversized values also return EMPTY.
     */
    @Override
    public @org.jetbrains.annotations.NotNull EmptySequence drop(int n) {
        return EMPTY;
    }

    @Override
    public @org.jetbrains.annotations.NotNull EmptySequence take(int n) {
        return EMPTY;
    }

    @Override
    public @org.jetbrains.annotations.NotNull Iterator iterator() {
        return Collections.emptyIterator();
    }
}
