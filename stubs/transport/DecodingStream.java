// Stand-in for transport.DecodingStream of the maker's cloud storage SDK (outside this tree): a
// small working replacement that reads the wrapped stream through a buffer of the given size and
// passes every byte read through the Decoder, in place.
package transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import stream.Decoder;

public class DecodingStream extends FilterInputStream {

    public final Decoder decoder;
    public final int bufferSize;

    public DecodingStream(InputStream in, Decoder decoder, int bufferSize) {
        super(in);
        this.decoder = decoder;
        this.bufferSize = bufferSize;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, Math.min(len, bufferSize));
        if (n > 0) {
            decoder.decode(b, off, n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        if (skipped > 0) {
            decoder.skip(skipped);
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
