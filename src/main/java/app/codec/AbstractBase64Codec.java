/*
 * Converts between bytes and base64 text through two tables. encodeTable maps each 6-bit value to
 * a character, and decodeTable maps a character back to its value, or to -1. The constructor fills
 * decodeTable from encodeTable, so a subclass that changes the alphabet must call buildDecodeTable
 * again. Both directions write each output byte straight to the stream and count it.
 */
package app.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Table-driven base64: subclasses may change the alphabet (encodeTable) and the pad character,
 * then call buildDecodeTable so decoding follows the change. Encoding always pads to a multiple
 * of four; decoding stops at the first pad and rejects characters outside the alphabet.
 */
public abstract class AbstractBase64Codec implements Base64Codec
{
    protected final char[] encodeTable=
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    protected char pad='=';
    /**
     * Indexed by character code, so every character of the alphabet must be below 128.
     */
    protected final byte[] decodeTable=new byte[128];

    protected AbstractBase64Codec ()
    {
        buildDecodeTable();
    }

    protected void buildDecodeTable ()
    {
        Arrays.fill(decodeTable,(byte)-1);
        for ( int i=0; i<encodeTable.length; i++ )
            decodeTable[encodeTable[i]]=(byte)i;
    }

    @Override
    public int decodeStringTo ( String inCodedStr, OutputStream outOS ) throws IOException
    {
        int len=inCodedStr.length();
        byte[] buf=new byte[len];
        for ( int i=0; i<len; i++ )
            buf[i]=(byte)inCodedStr.charAt(i);
        return decodeBytesTo(buf,0,len,outOS);
    }

    @Override
    public int decodeBytesTo ( byte[] inCodedBuf, int offset, int length, OutputStream outOS ) throws IOException
    {
        int bits=0;
        int nbits=0;
        int written=0;
        for ( int i=offset; i<offset+length; i++ )
        {
            int c=inCodedBuf[i]&0xFF;
            // Everything from the first pad on is ignored, whatever follows it.
            if ( c==pad )
                break;
            if ( c>=128 || decodeTable[c]<0 )
                throw new IOException("invalid base64 character: "+c);
            // Bits pile up six at a time, and once eight are there the top eight leave as a byte.
            // For "TQ==", T=19 and Q=16 give 1232 over 12 bits, and (1232>>4)&0xFF writes 77; the
            // four bits left over are dropped.
            bits=(bits<<6)|decodeTable[c];
            nbits+=6;
            if ( nbits>=8 )
            {
                nbits-=8;
                outOS.write((bits>>nbits)&0xFF);
                written++;
            }
        }
        return written;
    }

    @Override
    public int encodeBytesTo ( byte[] inBinBuf, int offset, int length, OutputStream outOS ) throws IOException
    {
        int written=0;
        int end=offset+length;
        for ( int i=offset; i<end; i+=3 )
        {
            // Missing bytes of the last group count as zero, and the slots they alone would fill
            // become pads: the single byte 77 gives 19 and 16, so "TQ==".
            int b0=inBinBuf[i]&0xFF;
            int b1=i+1<end ? inBinBuf[i+1]&0xFF : 0;
            int b2=i+2<end ? inBinBuf[i+2]&0xFF : 0;
            outOS.write(encodeTable[b0>>2]);
            outOS.write(encodeTable[((b0&0x03)<<4)|(b1>>4)]);
            outOS.write(i+1<end ? encodeTable[((b1&0x0F)<<2)|(b2>>6)] : pad);
            outOS.write(i+2<end ? encodeTable[b2&0x3F] : pad);
            written+=4;
        }
        return written;
    }
}
