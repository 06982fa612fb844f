/*
 * Builds a two-element list from its arguments, first argument first, via ListUtils.asList.
 */
package proximity.rtt;

import java.util.List;

import proximity.ranging.ListUtils;

public final class PairUtil {

    public static List pairOf(Object obj, Object obj2) {
        return ListUtils.asList(new Object[]{obj, obj2});

    }

}
