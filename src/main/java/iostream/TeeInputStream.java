/*
 * Wraps an input stream and writes every byte read from it to a second output stream, so the tee
 * receives exactly the data the caller has consumed.
 */
package iostream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
    public final InputStream source;
    public final OutputStream tee;

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.source.available();
    }

    @Override // java.io.InputStream
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override // java.io.InputStream
    public int read(byte[] b, int off, int len) throws IOException {
        int length = this.source.read(b, off, len);
        // Only positive counts are mirrored, so -1 at end of stream and 0 pass through without
        // touching the tee.
        if (length > 0) {
            this.tee.write(b, off, length);
        }
        return length;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        // The source is closed first, and if that throws, the tee stays open.
        this.source.close();
        this.tee.close();
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        int read = this.source.read();
        if (read >= 0) {
            this.tee.write(read);
        }
        return read;
    }

    public TeeInputStream(InputStream inputStream, OutputStream outputStream) {
        this.source = inputStream;
        this.tee = outputStream;
    }

    public OutputStream getTee() {
        return this.tee;
    }
}
