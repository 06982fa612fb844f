package app.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A base64 encoder/decoder writing its output to a stream; each call returns the number of bytes
 * written.
 */
public interface Base64Codec
{
    int decodeStringTo ( String inCodedStr, OutputStream outOS ) throws IOException;

    int decodeBytesTo ( byte[] inCodedBuf, int offset, int length, OutputStream outOS ) throws IOException;

    int encodeBytesTo ( byte[] inBinBuf, int offset, int length, OutputStream outOS ) throws IOException;
}
