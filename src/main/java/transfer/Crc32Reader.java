package transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Crc32Reader {
    public final byte[] buffer = new byte[8192];
    public final CRC32 crc = new CRC32();

    public Crc32Reader() {
    }

    /** Reads up to {@code size} bytes, or until end of stream, and returns their CRC32. */
    public int computeChecksum(InputStream input, long size) throws IOException {
        this.crc.reset();
        while (size > 0) {
            int length = input.read(this.buffer, 0, (int) Math.min(this.buffer.length, size));
            if (length < 0) {
                break;
            }
            size -= length;
            this.crc.update(this.buffer, 0, length);
        }

        return (int) this.crc.getValue();
    }
}
