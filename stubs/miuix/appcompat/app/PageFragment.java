// Stand-in for the miuix UI library's Fragment of another library build, named PageFragment here by
// its use: the fragment class of the pages that navigation entries show. Built on Fragment.
package miuix.appcompat.app;

import android.view.ActionMode;

public class PageFragment extends Fragment {

    private final Delegate delegate = new Delegate();

    /** The fragment's delegate (the library's fragment delegate). */
    public Delegate getDelegate() {
        return delegate;
    }

    /** The library's fragment delegate, which answers the action mode the fragment shows now. */
    public static class Delegate {
        /** No action mode is started by the stand-in fragment, so there is none to answer. */
        public ActionMode getActionMode() {
            return null;
        }
    }
}
