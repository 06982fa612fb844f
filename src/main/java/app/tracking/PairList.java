/*
 * Wraps two objects in a list through ListUtils.asList, keeping argument order.
 */
package app.tracking;

import proximity.ranging.ListUtils;

import java.util.List;

public final class PairList {
    public static List of(Object object, Object object2) {
        return ListUtils.asList(new Object[]{object, object2});
    }
}
