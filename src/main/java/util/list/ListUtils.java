/*
 * Moves a run of middle consecutive elements from index start so that the run begins at index end.
 * The elements in between shift to fill the gap, and the work is done in place.
 */
package util.list;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static <T> void rotate(List<T> list, int start, int end, int middle) {
        boolean up = start < end;
        // A single element is saved in one variable instead of a temporary list; for example,
        // [a,b,c] with start 0 and end 2 becomes [b,c,a].
        if (middle == 1) {
            T value = list.get(start);
            if (up) {
                for (int idx = start; idx < end; idx++) {
                    list.set(idx, list.get(idx + 1));
                }
            } else {
                for (int idx = start; idx > end; idx--) {
                    list.set(idx, list.get(idx - 1));
                }
            }
            list.set(end, value);
        } else {
            // Saves the block before it is overwritten. For example, [a,b,c,d,e] with start 0, end
            // 2 and middle 2 becomes [c,d,a,b,e].
            final List<T> store = new ArrayList<>(middle);
            for (int idx = start; idx < start + middle; idx++) {
                store.add(list.get(idx));
            }
            if (up) {
                for (int idx = start; idx < end; idx++) {
                    list.set(idx, list.get(idx + middle));
                }
            } else {
                // Runs backwards so each slot is read before it is overwritten. For example, start
                // 3, end 1 and middle 2 turns [a,b,c,d,e] into [a,d,e,b,c].
                for (int idx = start + middle - 1; idx >= end + middle; idx--) {
                    list.set(idx, list.get(idx - middle));
                }
            }
            for (int idx = 0; idx < middle; idx++) {
                list.set(end + idx, store.get(idx));
            }
        }
    }
}
