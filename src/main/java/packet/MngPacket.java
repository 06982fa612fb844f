/*
 * Management packet holding a sub-type and raw data. toBytes writes two zero bytes, type byte 4, a
 * sub-type byte and the data. version, revision and buffer keep their defaults until parseHeader
 * runs.
 */
package packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MngPacket extends Packet2 {
    public static final int SUB_TYPE_REQUEST = 0;
    public static final int SUB_TYPE_RESPONSE = 1;

    public byte[] buffer;
    public int subType;
    public byte[] data;
    public int version;
    public int revision;

    public MngPacket(final int subType, final byte[] buffer)  {
        this.subType = subType;
        data = buffer;
    }

    @Override
    public String getTypeName() {
        return "mng";
    }

    @Override
    public byte[] toBytes() {
        final ByteBuffer bb = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0);
        bb.put((byte) 4); // packet type
        bb.put((byte) subType);
        bb.put(data);
        return bb.array();
    }

    public int getRevision() {
        return revision;
    }

    public int getVersion() {
        return version;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * A request needs at least 2 data bytes, otherwise get() throws BufferUnderflowException.
     */
    public void parseHeader() {
        final ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (subType == SUB_TYPE_REQUEST) {
            // version keeps the byte's sign while revision is masked to 0–255, so a byte 0xFF
            // gives version -1 but revision 255.
            this.version = bb.get();
            this.revision = bb.get() & 0xFF;
        } else {
            // For any sub-type other than a request, buffer becomes the wrapped array itself,
            // meaning the same array object as data.
            this.buffer = bb.array();
        }
    }
}
