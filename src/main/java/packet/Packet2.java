package packet;

/**
 * Base of the transfer packets: each packet names its type and serializes itself to bytes.
 */
public abstract class Packet2 {
    public abstract String getTypeName();

    public abstract byte[] toBytes();
}
