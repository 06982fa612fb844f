/*
 * Wraps one object in a single-element list through ListUtils.asList.
 */
package app.tracking;

import proximity.ranging.ListUtils;

import java.util.List;

public final class SingletonListFactory {
    public static List of(Object object) {
        return ListUtils.asList(new Object[]{object});
    }
}
