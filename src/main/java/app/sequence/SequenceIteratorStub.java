/*
 * Declares a final subclass of BleListener that adds no members.
 */
package app.sequence;

public final class SequenceIteratorStub extends BleListener {
}
