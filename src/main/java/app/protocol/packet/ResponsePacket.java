/*
 * Base for decoded response frames: the constructor splits a 16-bit header into length and frame
 * type and stores tid and opcode, without reading the body. extractFrameType and extractLength
 * apply the same 4/12-bit split to per-field type-and-length words.
 */
package app.protocol.packet;

import java.nio.ByteBuffer;

public abstract class ResponsePacket extends Packet {
    public int frameLength;
    public int frameType;
    public int tid;


    public ResponsePacket(String key, int header,
                          int tid, int opcode, ByteBuffer body) {
        super(key);
        // low 12 bits: frame length, upper 4 bits: frame type
        this.frameLength = header & 0xFFF;
        // Example: header 0x1034 gives frameLength 52 and frameType 1, and masking with 0xFFFF
        // first drops any sign-extended high bits.
        this.frameType = (header & 0xFFFF) >> 12;
        this.tid = tid;
        this.opcode = opcode;
    }


    @Override
    public int getOpcode() {
        return opcode;
    }

    @Override
    public String getKey() {
        // The key joins prefix and tid, so prefix "p" with tid 7 gives "p7".
        return prefix + tid;
    }

    @Override
    public int getTid() {
        return tid;
    }

    public abstract void parseBody(ByteBuffer body);

    public int extractFrameType(int typeAndLen) {
        return (typeAndLen & 0xFFFF) >> 12;
    }

    public int getFrameType() {
        return frameType;
    }

    public int extractLength(int typeAndLen) {
        return typeAndLen & 0xFFF;
    }
}
