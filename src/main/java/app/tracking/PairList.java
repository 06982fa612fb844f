package app.tracking;

import proximity.ranging.m_2;

import java.util.List;

public final class PairList {
    public static List of(Object object, Object object2) {
        // Builds a two-element list in argument order.
        return m_2.a(new Object[]{object, object2});
    }
}
