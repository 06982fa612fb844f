package miuix.preference;

/**
 * Receives a chosen int value along with the source it came from.
 */
public interface ValueSelectionListener {
    void onValueSelected(androidx.preference.t_2 source, int value);
}
