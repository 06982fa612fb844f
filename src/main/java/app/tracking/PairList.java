/*
 * Passes first and second, in that order, as an array to ListUtils.asList.
 */
package app.tracking;

import proximity.ranging.ListUtils;

import java.util.List;

public final class PairList {
    public static List of(Object first, Object second) {
        return ListUtils.asList(new Object[]{first, second});
    }
}
