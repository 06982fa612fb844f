package app.tracking;

import proximity.ranging.m_2;

import java.util.List;

public final class SingletonListFactory {
    public static List of(Object object) {
        // Wraps one element, null included, in a list.
        return m_2.a(new Object[]{object});
    }
}
