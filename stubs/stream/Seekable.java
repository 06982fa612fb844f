// Stand-in for stream.Seekable, the interface of a transfer library the tree lacks (outside code):
// the progress of a transfer, counted in bytes read and bytes written, with their total lengths.
package stream;

public interface Seekable {
    void addRead(long count);

    void setRead(long total);

    void setReadLength(long length);

    void addWritten(long count);

    void setWritten(long total);

    void setWriteLength(long length);
}
