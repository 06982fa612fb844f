/*
 * Acknowledgement packet with a status and an optional list of sequence numbers. It is serialized
 * little-endian as two zero bytes, type byte 1, a status byte, then each sequence number as a
 * 2-byte short.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public class AckPacket extends Packet2 {
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARN = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_BUSY = 3;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_CLOSED = 5;

    public int status;
    /**
     * Defaults to an empty list, so toBytes and toString never see null.
     */
    public List<Short> seqNumbers = Collections.emptyList();

    public AckPacket(final int status) {
        this.status = status;
    }

    public AckPacket(final int status, final List<Short> seqNumbers) {
        this.status = status;
        // A null or empty list keeps the empty default, and toBytes then writes only the 4-byte
        // header.
        if (seqNumbers != null && seqNumbers.size() > 0) {
            this.seqNumbers = seqNumbers;
        }
    }

    @Override
    public String getTypeName() {
        return "ack";
    }

    @Override
    public byte[] toBytes() {
        // Size is 4 header bytes plus 2 per sequence number, for example 3 numbers give 10 bytes.
        final ByteBuffer bb = ByteBuffer.allocate(4 + 2 * seqNumbers.size()).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0);
        bb.put((byte) 1); // packet type
        // Only the low 8 bits of status are written.
        bb.put((byte) status);

        if (seqNumbers.size() > 0) {
            for(short s: seqNumbers) {
                bb.putShort(s);
            }
        }
        return bb.array();
    }

    public List<Short> getSeqNumbers() {
        return seqNumbers;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ACKPacket{" +
            "status=" + status +
            ", seq=" + seqNumbers.toString() + '}';
    }
}
