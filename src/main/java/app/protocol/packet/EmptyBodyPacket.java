/*
 * Response packet whose body carries nothing to decode, so parseBody ignores the buffer it
 * receives.
 */
package app.protocol.packet;

import java.nio.ByteBuffer;

public class EmptyBodyPacket extends ResponsePacket {
    public EmptyBodyPacket(String key, int header,
                           int tid, int opcode, ByteBuffer body) {
        super(key, header, tid, opcode, body);
    }

    @Override
    public void parseBody(ByteBuffer body) {
    }
}
