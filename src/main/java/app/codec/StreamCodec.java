package app.codec;

/**
 * Converter between raw binary bytes and an ASCII text form, working on
 * (byte[], off, len) buffers.
 */
public interface StreamCodec
{
    /**
     * Return a recommended buffer size to be used when encoding.
     *
     * @return recommended encode operation buffer size.
     */
    int getEncodeBufferSize();

    /**
     * Return a recommended buffer size to be used when decoding.
     *
     * @return recommended decode operation buffer size.
     */
    int getDecodeBufferSize();

    /**
     * Encodes binary data.
     *
     * @param inBuf incoming bytes of data.
     * @param inOff offset within inBuf to begin encoding.
     * @param inAvail count of bytes from inOff to encode.
     * @param outBuf buffer to place encoded ASCII text.
     * @param outOff offset within outBuf to place encoded ASCII text.
     * @return count of characters encoded.
     */
    int encode( byte[] inBuf, int inOff, int inAvail, byte[] outBuf, int outOff );
    
    /**
     * Decodes an ASCII formatted buffer.
     *
     * @param inBuf array of incoming data, decoded in sequential order.
     * @param inOff offset to begin reading from inBuf.
     * @param inAvail count of available bytes to decode.
     * @param outBuf array to store outgoing bytes.
     * @param outOff offset to begin writing to outBuf.
     * @return count of bytes decoded.
     */
    int decode( byte[] inBuf, int inOff, int inAvail, byte[] outBuf, int outOff );
}
