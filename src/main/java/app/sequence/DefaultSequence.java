/*
 * Declares a final subclass of ChangeTrigger that adds no members.
 */
package app.sequence;

public final class DefaultSequence extends ChangeTrigger {
}
