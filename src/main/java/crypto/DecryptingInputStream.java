package crypto;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Decrypts in place: reads ciphertext from source into the caller's buffer, then overwrites it
 * with cipher output of the same call.
 */
public class DecryptingInputStream extends InputStream
{
    public final InputStream source;
    public final Cipher cipher;
    public boolean eof;

    public DecryptingInputStream(InputStream source, Cipher cipher)
    {
        this.source = source;
        this.cipher = cipher;
    }

    @Override
    public int read() throws IOException
    {
        byte[] buf = new byte[1];

        // End of stream comes back as -1, never as a 0-byte read.
        if(this.read(buf, 0, 1) == -1)
            return -1;

        return buf[0] & 0xff;
    }

    @Override
    public int read(byte[] buf, final int outOffset, final int outLength) throws IOException
    {
        if(this.eof)
            return -1;

        return this.fillAndDecrypt(buf, outOffset, outLength);
    }

    /**
     * Loops until the requested length is filled or source ends, so a short return means end of
     * stream.
     */
    public final int fillAndDecrypt(byte[] buf, final int outOffset, final int outLength) throws IOException
    {
        int len = 0;
        int remain = outLength;
        int offset = outOffset;

        while(remain > 0)
        {
            len = this.source.read(buf, offset, remain);

            if(len < 0)
                break;

            remain -= len;
            offset += len;
        }

        // If something from source has been read, decrypt it.
        if(remain < outLength)
        {
            // Output length can differ from input length; bytes past out.length keep their
            // ciphertext, and the count returned is input bytes, not output bytes.
            byte[] out = this.cipher.update(buf, outOffset, outLength - remain);

            if(out != null)
                System.arraycopy(out, 0, buf, outOffset, out.length);
        }
    
        // Set after any partial data is returned, so the next read reports -1. With no data at
        // all, -1 is reported at once.
        if(len < 0)
            this.eof = true;

        if(len < 0 && remain == outLength)
            return -1;

        return outLength - remain;
    }
}
