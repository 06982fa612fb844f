package app.upload2;

import java.io.InputStream;

/**
 * Body of an upload request: the stream to send and how many bytes of it.
 */
public class StreamBody {

    public final InputStream stream;
    public final long length;

    public StreamBody(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }
}
