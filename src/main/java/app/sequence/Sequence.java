package app.sequence;

import java.util.Iterator;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface Sequence<T> {
    public @ya0.l_2 Iterator<T> iterator();
}
