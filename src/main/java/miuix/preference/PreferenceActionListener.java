/*
 * Callbacks for when a preference is bound and when its value changes.
 */
package miuix.preference;

import androidx.preference.Preference;

public interface PreferenceActionListener {
    void onPreferenceBound(Preference preference);

    boolean onPreferenceChange(Preference preference, Object newValue);
}
