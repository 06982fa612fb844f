/*
 * Builds and checks a self-verifying byte layout: wrap writes HEADER, the raw bytes, then a second
 * copy XORed with HEADER cycled by index, and unwrap checks the header and that the XORed copy
 * restores the first before returning it. Both methods depend only on the HEADER constant, so
 * changing it makes earlier wrapped data unreadable.
 */
package app.device.common;

import app.proxy.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wrapped layout: header, raw bytes, then the raw bytes XORed with the header.
 */
public class VtCodec {
    public static final byte[] HEADER = {-44, 29, -116, -39, -113, 0, -78, 4, -23, -128, 9, -104, -20, -8, 66, 126};
    public static final int HEADER_LENGTH = HEADER.length;

    /**
     * Thrown by unwrap when length, header or check copy do not match; null input raises
     * NullPointerException instead.
     */
    public static class VtException extends Exception {
        public VtException() {
        }

        public VtException(String message) {
            super(message);
        }

        public VtException(String message, Throwable cause) {
            super(message, cause);
        }

        public VtException(Throwable cause) {
            super(cause);
        }
    }

    public static byte[] unwrap(byte[] wrapped) throws VtException {
        if (wrapped == null) {
            throw new NullPointerException("wrapped == null");
        } else if (wrapped.length < HEADER_LENGTH) {
            throw new VtException("wrapped.length < VT_LEN");
        } else if ((wrapped.length - HEADER_LENGTH) % 2 != 0) {
            throw new VtException("Bad length. ");
        } else {
            for (int i = 0; i < HEADER_LENGTH; i++) {
                if (wrapped[i] != HEADER[i]) {
                    throw new VtException("Bad VT header. ");
                }
            }
            byte[] data = new byte[((wrapped.length - HEADER_LENGTH) / 2)];
            for (int i = 0; i < data.length; i++) {
                // Byte i of the second half is XORed back with HEADER[i % HEADER_LENGTH] and must
                // equal byte i of the first half; with 20 data bytes, index 17 uses HEADER[1].
                byte value = (byte) (wrapped[(data.length + HEADER_LENGTH) + i] ^ HEADER[i % HEADER_LENGTH]);
                data[i] = value;
                if (value != wrapped[HEADER_LENGTH + i]) {
                    throw new VtException("Bad data at: " + i + ". ");
                }
            }
            return data;
        }
    }

    public static byte[] wrap(byte[] raw) {
        if (raw == null) {
            throw new NullPointerException("raw == null");
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.write(HEADER);
            dataOutputStream.write(raw);
            for (int i = 0; i < raw.length; i++) {
                dataOutputStream.write((byte) (raw[i] ^ HEADER[i % HEADER_LENGTH]));
            }
        } catch (IOException e) {
            throw new RuntimeException("Never happen. ", e);
        } finally {
            StreamUtils.closeQuietly(dataOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
