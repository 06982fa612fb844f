// Stand-in for o0.z_2, an obfuscated helper of the OS vendor's UI library (outside this tree) that
// NoiseService asks whether the lock-screen noise notification feature is available. A plain host
// has no such keyguard feature, so a() answers false.
package o0;

import android.content.Context;

public final class z_2 {
    private z_2() {
    }

    public static z_2 q(Context context) {
        return new z_2();
    }

    public boolean a() {
        return false;
    }
}
