package app.sequence;

import java.util.Iterator;

import us.g0_2;

public final class EmptySequence implements Sequence, IndexedSequence {

    /**
     * One shared instance; drop and take hand it back for any n, even a negative one.
     */
    public static final @ya0.l_2 EmptySequence EMPTY = new EmptySequence();

    @Override
    public @ya0.l_2 EmptySequence drop(int n) {
        return EMPTY;
    }

    @Override
    public @ya0.l_2 EmptySequence take(int n) {
        return EMPTY;
    }

    @Override
    public @ya0.l_2 Iterator iterator() {
        return g0_2.a;
    }
}
