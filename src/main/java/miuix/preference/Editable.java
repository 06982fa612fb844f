/*
 * Adds to the choice-background check whether the item can be edited.
 */
package miuix.preference;

public interface Editable extends Activatable {
    boolean isEditable();
}
