/*
 * Collects bytes in a fixed-size array and hands them to the wrapped stream in blocks. A block is
 * handed over when the array fills, or on flush or close. Writes at least as large as the free
 * space go out directly in buffer-sized chunks, skipping the copy. After each flush the array is
 * reset and zeroed.
 */
package iostream;

import java.io.IOException;
import java.io.OutputStream;

import util.ByteArrayUtils;

public class BufferedOutStream extends OutputStream {
    /**
     * Number of valid bytes at the start of buffer. Both write methods keep it below buffer.length
     * when they return.
     */
    public int count;
    public final byte[] buffer;
    public final OutputStream out;

    @Override // java.io.OutputStream
    public void write(int b) throws IOException {
        byte[] buf = this.buffer;
        int pos = this.count;
        this.count = pos + 1;
        buf[pos] = (byte) b;
        // Flushing as soon as the array is full keeps count from ever reaching buffer.length at
        // the start of the next write.
        if (this.count == buf.length) {
            flush();
        }
    }

    public BufferedOutStream(OutputStream outputStream) {
        this.out = outputStream;
        this.buffer = new byte[4096];
    }

    /**
     * A bufferSize of 0 makes write(int) fail with an array index error on its first byte.
     */
    public BufferedOutStream(OutputStream outputStream, int bufferSize) {
        this.out = outputStream;
        this.buffer = new byte[bufferSize];
    }

    @Override // java.io.OutputStream
    public void write(byte[] b, int offset, int length) throws IOException {
        byte[] buf = this.buffer;
        int bLen = buf.length;
        int used = this.count;
        // Using >= means a write that exactly fills the free space is flushed right away. For
        // example, with 4096 bytes, count 100 and length 10000, 3996 bytes are copied and flushed.
        // One 4096 chunk then goes direct, and the last 1908 bytes stay buffered.
        if (length >= bLen - used) {
            int len = buf.length - used;
            System.arraycopy(b, offset, buf, used, len);
            this.count += len;
            flush();
            offset += len;
            int remaining = length - len;
            byte[] buf2;
            // whole buffer-sized chunks go straight to the underlying stream
            while (true) {
                buf2 = this.buffer;
                if (remaining < buf2.length) {
                    break;
                }
                this.out.write(b, offset, buf2.length);
                int chunkLength = this.buffer.length;
                offset += chunkLength;
                remaining -= chunkLength;
            }
            if (remaining <= 0) {
                return;
            }
            // count is 0 here because of the flush above, so the leftover bytes start at the
            // beginning of the array.
            System.arraycopy(b, offset, buf2, this.count, remaining);
            length = remaining;
        } else {
            System.arraycopy(b, offset, buf, used, length);
        }
        this.count += length;
    }

    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        // Flushing first sends the buffered bytes to the wrapped stream before it is closed.
        flush();
        this.out.close();
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public void flush() throws IOException {
        this.out.write(this.buffer, 0, this.count);
        this.count = 0;
        // wipe the buffered data after it has been written
        ByteArrayUtils.fill(this.buffer, (byte) 0);
    }
}
