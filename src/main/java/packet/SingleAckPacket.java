/*
 * Four-byte acknowledgement for one sequence number: two zero bytes, type byte 3, then the
 * sequence as a single byte.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SingleAckPacket extends Packet2 {
    public static final int FRAME_SIZE = 4;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SINGLE = 2;

    public int seq;
    public final byte[] buffer = new byte[FRAME_SIZE];

    public SingleAckPacket(final int seq) {
        this.seq = seq;
    }

    @Override
    public String getTypeName() {
        return "single_ack";
    }

    @Override
    public byte[] toBytes() {
        // Writes into the per-instance buffer, so every call returns the same array. seq keeps
        // only its low 8 bits, for example 300 is written as 44.
        final ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0);
        bb.put((byte) 3); // packet type
        bb.put((byte) seq);
        return bb.array();
    }

    public int getSeq() {
        return seq;
    }
}
