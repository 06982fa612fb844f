/*
 * Declares okio's buffered sink: writes land in an internal Buffer, typed writes encode numbers as
 * binary or text, each returning the sink for chaining.
 */
package okio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSink extends Sink, WritableByteChannel {
    /**
     * Reads the source until it is exhausted and returns the total number of bytes read.
     */
    long writeAll(Source source) throws IOException;

    BufferedSink writeDecimalLong(long v) throws IOException;

    /**
     * Writes big-endian; the Le variants write the same value with the least significant byte
     * first.
     */
    BufferedSink writeLong(long v) throws IOException;

    @Override
    void flush() throws IOException;

    BufferedSink writeHexadecimalLong(long v) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeIntLe(int i) throws IOException;

    BufferedSink writeLongLe(long v) throws IOException;

    /**
     * Only the low 16 bits of s are written.
     */
    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeShortLe(int s) throws IOException;

    BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException;

    /**
     * Pushes buffered bytes to the underlying sink without flushing it; emitCompleteSegments
     * pushes only full segments, flush also flushes the sink.
     */
    BufferedSink emit() throws IOException;

    BufferedSink writeUtf8CodePoint(int codePoint) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    OutputStream outputStream();

    Buffer buffer();

    BufferedSink write(Source source, long byteCount) throws IOException;

    BufferedSink write(ByteString byteString) throws IOException;

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeString(String string, Charset charset) throws IOException;

    BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink emitCompleteSegments() throws IOException;
}
