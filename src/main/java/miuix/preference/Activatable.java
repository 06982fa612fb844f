package miuix.preference;

/**
 * A choice item that can say whether its own choice background is off.
 */
public interface Activatable {
    boolean isChoiceBackgroundDisabled();
}
