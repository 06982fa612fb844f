/*
 * Data packet pairing a sequence number with a Slice of payload bytes. It is serialized
 * little-endian as a 2-byte sequence followed by the payload bytes.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataPacket extends Packet2 {
    /**
     * 2 sequence bytes plus an 18-byte payload; only an 18-byte payload takes the reused-buffer
     * path.
     */
    public static final int BUFFER_SIZE = 2 + 18;
    public final byte[] buffer = new byte[BUFFER_SIZE];
    public int seq;
    public Slice payload;

    public DataPacket(final int seq, final Slice payload) {
        this.seq = seq;
        this.payload = payload;
    }

    public DataPacket(final int seq, final byte[] payload, final int offset, final int length) {
        this(seq, new Slice(payload, offset, length));
    }

    @Override
    public String getTypeName() {
        return "data";
    }

    @Override
    public byte[] toBytes() {
        final int pLen = 2 + getPayloadSize();
        final ByteBuffer bb;
        // a full-size packet reuses the preallocated buffer
        if (pLen == BUFFER_SIZE) {
            // A full-size result is the same array on every call, so the next toBytes overwrites
            // bytes returned earlier.
            Arrays.fill(buffer, (byte) 0);
            bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        } else {
            bb = ByteBuffer.allocate(pLen).order(ByteOrder.LITTLE_ENDIAN);
        }

        // seq is truncated to 16 bits, for example 70000 is written as 4464.
        bb.putShort((short) seq);
        writePayload(bb);
        return bb.array();
    }

    public void writePayload(ByteBuffer bb) {
        bb.put(payload.bytes, payload.offset, getPayloadSize());
    }

    public int getPayloadSize() {
        return payload.length();
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return "DataPacket{" +
            "seq=" + seq +
            ", size=" + payload.length() +
            '}';
    }
}
