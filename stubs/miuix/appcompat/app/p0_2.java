// Stand-in for the miuix UI library class miuix.appcompat.app.p0_2, a library helper that the code
// calls on an activity right after setContentView. What it adjusts in the library's window is not
// visible from the callers; on the androidx window the stand-in leaves everything as it is.
package miuix.appcompat.app;

import android.app.Activity;

public class p0_2 {

    public static void a(Activity activity) {
    }
}
