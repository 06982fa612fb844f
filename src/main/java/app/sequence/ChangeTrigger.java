package app.sequence;

/**
 * Base of DefaultSequence. No member of it is used by the code; the type is all its subclass
 * needs.
 */
public class ChangeTrigger {
}
