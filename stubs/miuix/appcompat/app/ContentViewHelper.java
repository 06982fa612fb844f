// Stand-in for a miuix UI library helper class, named ContentViewHelper here by its use: the code
// calls it on an activity right after setContentView. What it adjusts in the library's window is
// not visible from the callers; on the androidx window the stand-in leaves everything as it is.
package miuix.appcompat.app;

import android.app.Activity;

public class ContentViewHelper {

    public static void onContentViewSet(Activity activity) {
    }
}
