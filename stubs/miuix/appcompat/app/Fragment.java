// Stand-in for the miuix UI library class miuix.appcompat.app.Fragment, built on
// androidx.fragment.app.Fragment: the view comes from onInflateView, and the page can reach its
// activity's action bar.
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflater, container, savedInstanceState);
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called when a shown page is reused with new arguments; pages that care override it. */
    public void onUpdateArguments(Bundle arguments) {
    }

    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getAppCompatActionBar() : null;
    }
}
