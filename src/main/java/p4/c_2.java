/*
 * Holds a shared instance whose accessor a() returns the QUIET constant of g_2.b_2.
 */
package p4;

import org.jetbrains.annotations.NotNull;

public final class c_2 {
    @NotNull
    public static final c_2 a = new c_2();

    @NotNull
    public static final g_2.b_2 b = g_2.b_2.QUIET;

    @NotNull
    public final g_2.b_2 a() {
        return b;
    }
}
