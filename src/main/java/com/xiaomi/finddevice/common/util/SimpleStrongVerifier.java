/*
 * Frames a byte array as a fixed 16-byte header, then the raw bytes, then the raw bytes XORed with
 * that header repeated. unfold checks all three parts and gives back the raw bytes. For n raw
 * bytes the framed length is 16 + 2n. No key is involved, so it detects corruption but not
 * deliberate changes.
 */
package com.xiaomi.finddevice.common.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import miui.cloud.common.IOUtil;

public class SimpleStrongVerifier {
    private static final byte[] VT = new byte[]{
            (byte) 0x01,
            (byte) 0x02,
            (byte) 0x03,
            (byte) 0x04,
            (byte) 0x05,
            (byte) 0x06,
            (byte) 0x07,
            (byte) 0x08,
            (byte) 0x09,
            (byte) 0x0A,
            (byte) 0x0B,
            (byte) 0x0C,
            (byte) 0x0D,
            (byte) 0x0E,
            (byte) 0x0F,
            (byte) 0x10};

    private static final int VT_LEN = VT.length;

    /**
     * For example, 3 raw bytes give 16 + 3 + 3 = 22 bytes, where byte 19 + j is raw[j] XOR VT[j %
     * 16].
     */
    public static byte[] wrap(byte[] raw) {
        if (raw == null) {
            throw new NullPointerException("raw == null");
        }
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOutput);
        try {
            out.write(VT);
            out.write(raw);
            for (int i = 0; i < raw.length; i++) {
                out.write((byte) (raw[i] ^ VT[i % VT_LEN]));
            }
        } catch (IOException ignore) {
            // Writes go to an in-memory ByteArrayOutputStream, which does not fail with
            // IOException.
            throw new RuntimeException("Never happen. ", ignore);
        } finally {
            IOUtil.closeQuietly(out);
        }
        return byteOutput.toByteArray();
    }

    /**
     * Rejects input shorter than the header, an odd remainder after the header, or a header
     * mismatch. Each tail byte XOR the header must equal the matching middle byte. For example, 22
     * bytes give a raw length of 3 with the tail starting at 19. Exactly 16 header bytes give an
     * empty array.
     */
    public static byte[] unfold(byte[] wrapped) throws VerfyFailedException {
        if (wrapped == null) {
            throw new NullPointerException("wrapped == null");
        }
        if (wrapped.length < VT_LEN) {
            throw new VerfyFailedException("wrapped.length < VT_LEN");
        }
        if (((wrapped.length - VT_LEN) & 1) != 0) {
            throw new VerfyFailedException("Bad length. ");
        }
        for (int i = 0; i < VT_LEN; i++) {
            if (wrapped[i] != VT[i]) {
                throw new VerfyFailedException("Bad VT header. ");
            }
        }
        byte[] raw = new byte[(wrapped.length - VT_LEN) / 2];
        for (int j = 0; j < raw.length; j++) {
            raw[j] = (byte) (wrapped[(VT_LEN + raw.length) + j] ^ VT[j % VT_LEN]);
            if (raw[j] != wrapped[VT_LEN + j]) {
                throw new VerfyFailedException("Bad data at: " + j + ". ");
            }
        }
        return raw;
    }

    public static class VerfyFailedException extends Exception {
        public VerfyFailedException(String msg) {
            super(msg);
        }
    }


}
