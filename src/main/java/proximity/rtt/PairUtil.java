package proximity.rtt;

import java.util.List;

import ranging.RangingUtil;

public final class PairUtil {

    public static List pairOf(Object obj, Object obj2) {
        // Two-element list, used to keep only the last two candidates.
        return RangingUtil.toList(new Object[]{obj, obj2});

    }

}
