package app.bluetooth.command;

/**
 * A data item carried in a command body as raw bytes: it writes itself out, reads itself back
 * from bytes, and tells how many bytes of the body it took.
 */
public interface BinaryPacket {

    byte[] getRawData();

    int getParseLength();

    void parseData(byte[] data);

    /** Turns a run of items into the bytes of a command body and back. */
    interface PacketCodec<T> {

        byte[] encode(T[] items);

        T[] decode(byte[] src);

        int getMinLength();
    }
}
