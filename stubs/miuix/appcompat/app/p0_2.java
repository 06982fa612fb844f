// Stand-in for the miuix UI library class miuix.appcompat.app.p0_2, a helper called on an activity
// right after setContentView to fit the library's window look; the androidx window needs nothing.
package miuix.appcompat.app;

import android.app.Activity;

public class p0_2 {

    public static void a(Activity activity) {
    }
}
