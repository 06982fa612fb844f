/*
 * Static stream helpers that each read through a scratch array of bufferSize bytes. drain discards
 * the input, while copy and copyLimited pump it to an output until read returns -1. readBytes and
 * readBytesLimited collect the copy into a byte array, and readFullyRange fills part of a caller's
 * array.
 */
package iostream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    /**
     * This value is read at every call, so a change affects later calls. With 0, every read asks
     * for zero bytes, InputStream returns 0, and the loops never see end of stream.
     */
    public static int bufferSize = 4096;

    public static void drain(InputStream inputStream) throws IOException {
        byte[] buf = new byte[bufferSize];
        // reads and discards everything up to the end of the stream
        do {
        } while (inputStream.read(buf, 0, buf.length) >= 0);
    }

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[bufferSize];
        while (true) {
            int read = inputStream.read(buf, 0, buf.length);
            if (read >= 0) {
                outputStream.write(buf, 0, read);
            } else {
                return;
            }
        }
    }

    public static long copyLimited(InputStream inputStream, long limit, OutputStream outputStream) throws IOException {
        long copied = 0;
        byte[] buf = new byte[bufferSize];
        while (true) {
            int read = inputStream.read(buf, 0, buf.length);
            if (read < 0) {
                return copied;
            }
            // The check runs before the write, so the chunk that would pass the limit is never
            // written, though earlier chunks already were. With limit 5000 and reads of 4096 then
            // 1904, the first chunk is written and the second throws, since 904 < 1904. Input of
            // exactly the limit passes.
            if (limit - copied < read) {
                throw new DataOverflowException("Data Overflow");
            }
            copied += read;
            outputStream.write(buf, 0, read);
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] readBytesLimited(InputStream inputStream, int limit) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The copied count is dropped, and on overflow the exception propagates, so the bytes read
        // so far are lost.
        copyLimited(inputStream, (long) limit, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static int readFully(InputStream inputStream, byte[] buf) throws IOException {
        return readFullyRange(inputStream, buf, 0, buf.length);
    }

    public static int readFullyRange(InputStream inputStream, byte[] buf, int offset, int length) throws IOException {
        int read;
        int total = 0;
        // The result is below length only when the stream ends first, and a length of 0 returns 0
        // without reading.
        while (total < length) {
            read = inputStream.read(buf, offset + total, length - total);
            if (read >= 0) {
                total += read;
            } else {
                return total;
            }
        }
        return total;
    }

    public static void writeTo(ByteArrayOutputStream byteArrayOutputStream, OutputStream outputStream) throws IOException {
        byteArrayOutputStream.writeTo(outputStream);
    }
}
