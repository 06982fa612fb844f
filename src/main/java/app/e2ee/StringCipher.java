/*
 * Converts strings with a GCM cipher built from the record, exchanging ciphertext as hex text that
 * begins with the PREFIX marker. Encryption puts the cipher output after PREFIX and hex-encodes
 * the whole; decryption hex-decodes, requires and strips PREFIX, then decrypts. Each failure is
 * dispatched to the EventDispatcher before an E2eeException is thrown.
 */
package app.e2ee;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import crypto2.CipherFactory;
import crypto2.HexCodec;
import e2ee.EncryptedRecord;
import event.EventDispatcher;

public class StringCipher extends CryptoProcessor<String> {
    /**
     * Every ciphertext must start with these 16 bytes; stripPrefix rejects input without them.
     */
    public static final byte[] PREFIX = new byte[]{1, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 126};

    public StringCipher() {
    }

    public final byte[] _prependPrefix(byte[] data) {
        byte[] result = new byte[PREFIX.length + data.length];
        System.arraycopy(PREFIX, 0, result, 0, PREFIX.length);
        System.arraycopy(data, 0, result, PREFIX.length, data.length);
        return result;
    }

    @Override
    public String process(String text, EncryptedRecord encryptedRecord, int mode) throws E2eeException, InterruptedException {
        try {
            Cipher cipher = CipherFactory.createGcmCipherForRecord(encryptedRecord, mode);
            // String.getBytes here and new String on decryption both use the platform default
            // charset, so both sides must share it.
            byte[] textBytes = text.getBytes();
            String hexText = HexCodec.encodeToString(textBytes);
            if (mode == Cipher.ENCRYPT_MODE) {
                return HexCodec.encodeToString(_prependPrefix(cipher.doFinal(HexCodec.decodeToBytes(hexText))));
            } else {
                byte[] cipherBytes = stripPrefix(HexCodec.decodeToBytes(text));
                return new String(cipher.doFinal(cipherBytes));
            }
        } catch (E2eeException e) {
            EventDispatcher.getInstance().dispatch(e);
            throw e;
        } catch (BadPaddingException | IllegalBlockSizeException cause) {
            E2eeException exception = new E2eeException(E2eeException.DECODE_DATA_ERROR, cause);
            EventDispatcher.getInstance().dispatch(exception);
            throw exception;
        }
    }

    /**
     * Example: 20 decoded bytes starting with PREFIX return their last 4; 20 bytes starting
     * otherwise fail with need prefix; 10 bytes fail as too short.
     */
    public final byte[] stripPrefix(byte[] data) throws E2eeException {
        if (data.length >= PREFIX.length) {
            if (Arrays.equals(Arrays.copyOfRange(data, 0, PREFIX.length), PREFIX)) {
                return Arrays.copyOfRange(data, PREFIX.length, data.length);
            }
            throw new E2eeException(E2eeException.DECODE_DATA_ERROR, "need prefix");
        }
        throw new E2eeException(E2eeException.DECODE_DATA_ERROR, "encrypt data length too short");
    }
}
