package app.spatial;

import encoding.Encodable;
import encoding.EncodableList;
import encoding.Identifier;
import encoding.IntegerValue;
import encoding.Sequence;

/**
 * Collects commands in the order they are sent. Each command is a sequence whose first element is
 * its identifier.
 */
public class SpatialCommandQueue {
    public EncodableList mQueue = new EncodableList();

    public void send(Identifier first) {
        // Commands without an argument are a one-element sequence.
        mQueue.add(new Sequence(first));
    }

    public void sendWithInt(Identifier first, int value) {
        EncodableList values = new EncodableList(2);
        values.add(first);
        values.add(new IntegerValue(value));
        mQueue.add(new Sequence(values));
    }

    public void sendWithValue(Identifier first, Encodable value) {
        EncodableList values = new EncodableList(2);
        values.add(first);
        values.add(value);
        mQueue.add(new Sequence(values));
    }

    /**
     * Returns the live list, not a copy.
     */
    public EncodableList getQueue() {
        return mQueue;
    }
}
