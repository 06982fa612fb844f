/*
 * Minimal element source whose implementations only supply an iterator.
 */
package app.sequence;

import java.util.Iterator;

public interface Sequence<T> {
    public @org.jetbrains.annotations.NotNull Iterator<T> iterator();
}
