// Stand-in for stream.Decoder, the interface of a transfer library the tree lacks (outside code):
// a stream cipher that the transfer code applies in place to each buffer it moves.
package stream;

public interface Decoder {
    /** A fresh decoder with the same key, starting from the beginning of the stream. */
    Decoder clone();

    boolean isEnabled();

    void init();

    boolean isReady();

    /** Decodes length bytes of buffer starting at offset, in place. */
    void decode(byte[] buffer, int offset, int length);

    /** Moves the decoder's position forward by offset bytes without decoding them. */
    void skip(long offset);
}
