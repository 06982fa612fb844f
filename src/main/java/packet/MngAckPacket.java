/*
 * Management acknowledgement using MngPacket's fields. Its layout matches MngPacket except for
 * type byte 5: two zero bytes, type, sub-type byte, then data.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MngAckPacket extends MngPacket {
    public MngAckPacket(final int subType, final byte[] buffer)  {
        super(subType, buffer);
    }

    @Override
    public String getTypeName() {
        return "mng_ack";
    }

    @Override
    public byte[] toBytes() {
        // data must be non-null; the size is the 4 header bytes plus the data length.
        final ByteBuffer bb = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0);
        bb.put((byte) 5); // packet type
        bb.put((byte) subType);
        bb.put(data);
        return bb.array();
    }
}
