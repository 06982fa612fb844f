package miuix.preference;

import androidx.preference.PreferenceViewHolder;

/**
 * Insets the background of a bound preference row by an extra amount on both sides.
 */
public interface ValueSelectionListener {
    void updateBackgroundInset(PreferenceViewHolder holder, int num);
}
