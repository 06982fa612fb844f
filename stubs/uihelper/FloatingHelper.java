// Plain stand-in for the UI library's floating-window helper (uihelper.FloatingHelper, outside code):
// keeps its context; the library's floating-window styling is not reproduced.
package uihelper;

import android.content.Context;

public class FloatingHelper {
    public final Context context;
    public boolean initialized;

    public FloatingHelper(Context context) {
        this.context = context;
    }

    public void init() {
        initialized = true;
    }
}
