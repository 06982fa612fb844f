package app.protocol.packet;

/**
 * A request frame. Subclasses build the frame bytes in toBytes and get the write result and the
 * matching response through onWriteResult and onResponse. The first two bytes of a frame hold the
 * length in the low 12 bits and the frame type in the upper 4, as ResponsePacket reads them.
 */
public abstract class RequestPacket extends Packet {
    public int frameType;
    public int tid;

    public RequestPacket(String key, int opcode) {
        super(key);
        this.opcode = opcode;
    }

    public abstract byte[] toBytes();

    public abstract void onResponse(ResponsePacket responsePacket);

    public abstract void onWriteResult(int code, String msg);

    /** The frame header for a frame of length bytes: frame type in the upper 4 bits. */
    public int encodeLength(int length) {
        return ((frameType & 0xF) << 12) | (length & 0xFFF);
    }

    @Override
    public int getOpcode() {
        return opcode;
    }

    @Override
    public String getKey() {
        // Same key as the response of this transaction (prefix and tid).
        return prefix + tid;
    }

    @Override
    public int getTid() {
        return tid;
    }
}
