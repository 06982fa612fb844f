package app.sequence;

/**
 * Base of SequenceIteratorStub. No member of it is used by the code; the type is all its
 * subclass needs.
 */
public class BleListener {
}
