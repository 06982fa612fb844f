/*
 * Packet with type name invalid that serializes to an empty byte array.
 */
package packet;

public class InvalidPacket extends Packet2 {
    public InvalidPacket() {}

    @Override
    public String getTypeName() {
        return "invalid";
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "InvalidPacket{}";
    }
}
