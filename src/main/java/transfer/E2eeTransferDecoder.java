/*
 * Decrypts a transfer stream in place with a CTR cipher built from the stored key, IV and key
 * size. init() must build the cipher before decode() is called, and skip() swaps in a cipher whose
 * IV is derived from a stream offset so decoding can resume mid-stream. Cipher creation failures
 * are dispatched as events and logged rather than thrown.
 */
package transfer;

import android.util.Log;

import javax.crypto.Cipher;

import crypto2.CipherFactory;
import crypto2.HexCodec;
import app.e2ee.E2eeException;
import event.EventDispatcher;
import stream.Decoder;

public class E2eeTransferDecoder implements Decoder {
    public final int keyBits;
    public final String iv;
    public final String key;
    /**
     * Null until init() or skip() builds it.
     */
    public Cipher cipher;

    public E2eeTransferDecoder(String key, String iv, int keyBits) {
        this.key = key;
        this.iv = iv;
        this.keyBits = keyBits;
    }

    @Override
    public Decoder clone() {
        // Copies only the configuration, so the clone needs its own init() before decoding.
        return new E2eeTransferDecoder(this.key, this.iv, this.keyBits);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void init() {
        try {
            this.cipher = CipherFactory.createCtrCipher(this.key, this.iv, this.keyBits);
        } catch (E2eeException e) {
            EventDispatcher.getInstance().dispatch(e);
            Log.e("E2EETransferDecoder", "init cipher failed. " + e.getMessage());
        }

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void decode(byte[] buffer, int offset, int length) {
        byte[] decoded = this.cipher.update(buffer, offset, length);
        // Writes the plaintext back over the ciphertext at the same offset, so the caller's buffer
        // holds the decoded bytes.
        System.arraycopy(decoded, 0, buffer, offset, decoded.length);
    }

    @Override
    public void skip(long offset) {
        // Rebuild the cipher with an IV derived from the skipped offset.
        String offsetIv = HexCodec.encodeWithOffset(offset, this.iv);

        try {
            // If creation fails, the previous cipher is kept because this assignment never runs.
            this.cipher = CipherFactory.createCtrCipher(this.key, offsetIv, this.keyBits);
        } catch (E2eeException e) {
            EventDispatcher.getInstance().dispatch(e);
            Log.e("E2EETransferDecoder", "skip cipher failed. " + e.getMessage());
        }

    }
}
