/*
 * Reads and sets the checked state of an item.
 */
package miuix.preference;

public interface Toggleable {
    boolean isChecked();

    void setChecked(boolean checked);
}
