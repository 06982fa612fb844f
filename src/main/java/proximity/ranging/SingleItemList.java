/*
 * Wraps one item in an Object array and returns ListUtils.asList of it as a raw List.
 */
package proximity.ranging;

import java.util.List;

public final class SingleItemList {
    public static List toList(Object item) {
        return ListUtils.asList(new Object[]{item});
    }
}
