/*
 * Combines edit, checked and int value state with animation, divider and summary switches.
 */
package miuix.preference;

public interface SwitchableToggle extends Editable, Toggleable, ValueHolder {
    void setAnimated(boolean animated);

    void setDividerVisible(boolean visible);

    void setSummaryVisible(boolean visible);
}
