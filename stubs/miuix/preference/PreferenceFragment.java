// Stand-in for the miuix UI library's PreferenceFragment, built on
// androidx.preference.PreferenceFragmentCompat.
package miuix.preference;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public abstract class PreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getAppCompatActionBar() : null;
    }
}
