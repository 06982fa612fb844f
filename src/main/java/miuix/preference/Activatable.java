package miuix.preference;

/**
 * Anything that can report whether it is currently active.
 */
public interface Activatable {
    boolean isActive();
}
