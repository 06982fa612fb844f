// Small working replacement for tracking.ListUtil of the outside ranging/tracking library (the tree
// lacks it): fromEnd(list, n) is the n-th element counted from the end, 1 being the last.
package tracking;

import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    public static Object fromEnd(List list, int n) {
        return list.get(list.size() - n);
    }
}
