// Stand-in for the miuix UI library class miuix.appcompat.app.f0_2 (the library's Fragment under
// another build's name), built on Fragment.
package miuix.appcompat.app;

import android.view.ActionMode;

public class f0_2 extends Fragment {

    private final Delegate delegate = new Delegate();

    /** The fragment's delegate (the library's fragment delegate). */
    public Delegate getDelegate() {
        return delegate;
    }

    /** The library's fragment delegate: q() is the action mode the fragment shows now. */
    public static class Delegate {
        /** No action mode is started by the stand-in fragment, so there is none to answer. */
        public ActionMode q() {
            return null;
        }
    }
}
