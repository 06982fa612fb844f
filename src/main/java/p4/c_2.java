/*
 * Holds one shared instance whose accessor always returns SpecificationComputer's QUIET
 * verification mode, a constant kept in a static field.
 */
package p4;

import androidx.window.core.SpecificationComputer;

import org.jetbrains.annotations.NotNull;

public final class c_2 {
    @NotNull
    public static final c_2 a = new c_2();

    @NotNull
    public static final SpecificationComputer.VerificationMode b = SpecificationComputer.VerificationMode.QUIET;

    @NotNull
    public final SpecificationComputer.VerificationMode a() {
        return b;
    }
}
