package packet;

/**
 * A view of length bytes of an array starting at offset; the array is shared, not copied.
 */
public class Slice {
    public final byte[] bytes;
    public final int offset;
    public final int length;

    public Slice(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public int length() {
        return length;
    }
}
