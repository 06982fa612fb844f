// Small working replacement for tracking.IndexedComparator of the outside ranging/tracking library
// (the tree lacks it): compares indices 0..size-1 with the given comparator.
package tracking;

import java.util.Comparator;

public final class IndexedComparator implements Comparator<Integer> {
    public final int size;
    private final Comparator comparator;

    public IndexedComparator(int size, Comparator comparator) {
        this.size = size;
        this.comparator = comparator;
    }

    @Override
    public int compare(Integer a, Integer b) {
        return comparator.compare(a, b);
    }
}
