/*
 * Control packet of type 2: two zero bytes, type byte, a one-byte sequence, then the command data.
 * toBytes copies data as given and never reads the CMD_ constants, so callers must build data
 * themselves.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SingleCtrPacket extends Packet2 {
    public static final int CMD_STATUS = 13;
    public static final int CMD_ABORT = 14;

    public static final int CMD_START = 0;

    public static final int CMD_SET_PARAM = 3;
    public static final int CMD_GET_PARAM = 4;
    public static final int CMD_SET_MODE = 5;
    public static final int CMD_GET_MODE = 6;
    public static final int CMD_SET_LEVEL = 8;
    public static final int CMD_GET_LEVEL = 9;
    public static final int CMD_SET_FLAG = 10;
    public static final int CMD_GET_FLAG = 11;
    public static final int CMD_RESET = 12;

    public byte[] data;
    public int seq;

    public SingleCtrPacket(final int seq, final byte[] data) {
        this.data = data;
        this.seq = seq;
    }

    @Override
    public String getTypeName() {
        return "single_ctr";
    }

    @Override
    public byte[] toBytes() {
        // data must be non-null; the length is 4 plus the data length, for example 3 data bytes
        // give 7.
        final ByteBuffer bb = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0);
        bb.put((byte) 2); // packet type
        // Only the low 8 bits of seq are written, so values above 255 wrap.
        bb.put((byte) seq);
        bb.put(data);
        return bb.array();
    }

    public byte[] getData() {
        return data;
    }

    public int getSeq() {
        return seq;
    }
}
