/*
 * Decodes data in place with an Rc4Cipher key stream keyed from the given bytes. Because the key
 * stream depends on position, init and skip both re-key from the start. skip then discards offset
 * bytes so that the next decode lines up with that offset.
 */
package transfer;

import java.security.InvalidKeyException;

import app.util3.Rc4Cipher;
import stream.Decoder;

public class KeyStreamDecoder implements Decoder {
    public final Rc4Cipher cipher;
    public final byte[] key;

    public KeyStreamDecoder(byte[] key) throws InvalidKeyException {
        this.key = key;
        this.cipher = new Rc4Cipher();
        this.cipher.initKey(key);
    }

    @Override
    public KeyStreamDecoder clone() {
        try {
            return new KeyStreamDecoder(this.key);
        } catch (InvalidKeyException e) {
            // Returns null when keying the copy fails.
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void init() {
        try {
            this.cipher.initKey(this.key);
        } catch (InvalidKeyException e) {
        }

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void decode(byte[] buffer, int offset, int length) {
        // Input and output are the same region, so the buffer is overwritten with the decoded
        // bytes.
        this.cipher.crypt(buffer, offset, length, buffer, offset);
    }

    @Override
    public void skip(long offset) {
        // Re-key, then advance the key stream past the skipped bytes.
        try {
            this.cipher.initKey(this.key);
            this.cipher.discard(offset);
        } catch (InvalidKeyException e) {
        }

    }
}
