// Stand-in for the miuix UI library's PreferenceFragment, built on
// androidx.preference.PreferenceFragmentCompat.
package miuix.preference;

import android.os.Bundle;

import androidx.preference.Preference;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public abstract class PreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Y(savedInstanceState, rootKey);
    }

    /** onCreatePreferences under the library's name; pages override one or the other. */
    public void Y(Bundle savedInstanceState, String rootKey) {
    }

    /** findPreference. */
    public <T extends Preference> T j(CharSequence key) {
        return findPreference(key);
    }

    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getAppCompatActionBar() : null;
    }
}
