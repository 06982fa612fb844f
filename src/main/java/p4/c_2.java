package p4;

import annotation2.l_2;

public final class c_2 {
    @l_2
    public static final c_2 a = new c_2();

    @l_2
    public static final g_2.b_2 b = g_2.b_2.QUIET;

    @l_2
    public final g_2.b_2 a() {
        // Always returns the same QUIET constant held in field b.
        return b;
    }
}
