/*
 * Reads and sets the single int value of an item.
 */
package miuix.preference;

public interface ValueHolder {
    int getValue();

    void setValue(int value);
}
