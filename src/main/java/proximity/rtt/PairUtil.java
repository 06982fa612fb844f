/*
 * Wraps two objects in a two-element list via ListUtils.asList.
 */
package proximity.rtt;

import java.util.List;

import proximity.ranging.ListUtils;

public final class PairUtil {

    public static List pairOf(Object first, Object second) {
        return ListUtils.asList(new Object[]{first, second});

    }

}
