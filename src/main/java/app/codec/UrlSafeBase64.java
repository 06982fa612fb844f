package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static URL safe base64 encoder and decoder utility class.
 */
public class UrlSafeBase64
{
    /**
     * One shared instance serves every static method here.
     */
    public static final Base64Codec DEFAULT_CODEC=
        new UrlSafeBase64Codec();

    /**
     * Decode a base64 string directly to an output stream, returning the
     * decoded byte count.
     *
     * @param inCodedStr base64 codes.
     * @param outOS Output stream to write decoded bytes.
     *
     * @return count of bytes decoded.
     *
     * @throws IOException if writing to the output stream fails.
     */
    public static int decodeStringTo ( String inCodedStr, OutputStream outOS ) throws IOException
    {
        return DEFAULT_CODEC.decodeStringTo(inCodedStr,outOS);
    }

    /**
     * Decode a base64 byte buffer directly to an output stream, returning the
     * decoded byte count.
     *
     * @param inCodedBuf base64 codes in buffer.
     * @param outOS Output stream to write decoded bytes.
     *
     * @return count of bytes decoded.
     *
     * @throws IOException if writing to the output stream fails.
     */
    public static int decodeBytesTo ( byte[] inCodedBuf, OutputStream outOS ) throws IOException
    {
        // A null inCodedBuf throws NullPointerException here, unwrapped.
        return DEFAULT_CODEC.decodeBytesTo(inCodedBuf,0,inCodedBuf.length,outOS);
    }

    /**
     * Decode a base64 string and return the decoded byte buffer.
     *
     * @param inCodedStr base64 codes.
     *
     * @return decoded bytes.
     */
    public static byte[] decodeString ( String inCodedStr )
    {
        ByteArrayOutputStream boas=new ByteArrayOutputStream();
        try
        {
            DEFAULT_CODEC.decodeStringTo(inCodedStr,boas);
        }
        catch ( Exception x )
        {
            // Any failure, including a null argument, surfaces as Base64DecodeException with the
            // cause kept. Partial output is discarded.
            throw new Base64DecodeException(
                "exception decoding URL safe base64 string: "+x.getMessage(),x);
        }
        return boas.toByteArray();
    }

    /**
     * Decode a base64 byte buffer and return the decoded byte buffer.
     *
     * @param inCodedBuf base64 codes.
     *
     * @return decoded bytes.
     */
    public static byte[] decodeBytes ( byte[] inCodedBuf )
    {
        ByteArrayOutputStream boas=new ByteArrayOutputStream();
        try
        {
            // The null-buffer NullPointerException is inside the try, so unlike decodeBytesTo it
            // comes out wrapped.
            DEFAULT_CODEC.decodeBytesTo(inCodedBuf,0,inCodedBuf.length,boas);
        }
        catch ( Exception x )
        {
            throw new Base64DecodeException("exception decoding URL safe base64 string: "+x.getMessage(),x);
        }
        return boas.toByteArray();
    }

    /**
     * Encode a byte buffer and write the encoded data to an output stream.
     *
     * @param inBinBuf array of bytes to encode.
     * @param outOS stream to write encoded ASCII bytes.
     *
     * @return number of encoded bytes written.
     *
     * @throws IOException if writing to the output stream fails.
     */
    public static int encodeBytesTo ( byte[] inBinBuf, OutputStream outOS ) throws IOException
    {
        // A null inBinBuf throws NullPointerException here, unwrapped.
        return DEFAULT_CODEC.encodeBytesTo(inBinBuf,0,inBinBuf.length,outOS);
    }

    /**
     * Encode a byte buffer and return the encoded buffer.
     *
     * @param inBinBuf array of bytes to encode.
     * @return encoded buffer.
     */
    public static byte[] encodeBytes ( byte[] inBinBuf )
    {
        ByteArrayOutputStream boas=new ByteArrayOutputStream();
        try
        {
            DEFAULT_CODEC.encodeBytesTo(inBinBuf,0,inBinBuf.length,boas);
        }
        catch ( Exception x )
        {
            // Every exception, a null buffer included, becomes Base64EncodeException with the
            // cause attached.
            throw new Base64EncodeException("exception encoding URL safe base64 data: "+x.getMessage(),x);
        }
        return boas.toByteArray();
    }
}
