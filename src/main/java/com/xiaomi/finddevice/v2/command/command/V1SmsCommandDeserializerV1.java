/*
 * Handles the format whose type and uid sit in an encrypted block, decrypted with an iv taken from
 * the raw content. The signed data adds the test fid and sim id, but not the uid.
 */
package com.xiaomi.finddevice.v2.command.command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import miui.cloud.common.IOUtil;

public class V1SmsCommandDeserializerV1 extends V1SmsCommandDeserializer {

    @Override
    protected void deserializeKeyContentInfo(byte[] content,
            DataInputStream dataInputStream, ICipherPartDecoder decoder,
            CommandInfo commandInfo) throws DeserializationException, CommandFactory.DecryptionException {
        try {
            short headerLen = 2;
            short ivSuffixLen = 16;
            // The content must be longer than 18 bytes, so exactly 18 bytes is rejected even
            // though the iv alone would fit.
            if (headerLen + ivSuffixLen >= content.length) {
                throw new DeserializationException("Too short to get an iv. ");
            }
            // The iv is taken from the raw content right after the version header.
            byte[] iv = Arrays.copyOfRange(content, headerLen, headerLen + ivSuffixLen);
            // The length is one unsigned byte, so the block is 0 to 255 bytes; a stored 0xFF gives
            // 255, not -1.
            int cipherPartLen = dataInputStream.readByte() & 0xFF;
            byte[] cipherPart = new byte[cipherPartLen];
            // Fewer bytes than announced make readFully throw EOFException, which ends up as a
            // DeserializationException.
            dataInputStream.readFully(cipherPart);
            DataInputStream cipherDis = decoder.decodeCipherPart(cipherPart, iv);
            try {
                // The decrypted block must start with a 2-byte type and then an 8-byte uid.
                commandInfo.type = cipherDis.readShort();
                commandInfo.uid = cipherDis.readLong();
            } finally {
                IOUtil.closeQuietly(cipherDis);
            }
        } catch (IOException e) {
            throw new DeserializationException(e);
        }
    }

    @Override
    protected void deserializeKeySignatureVerificationInfo(DataOutputStream dataOutputStream,
            String testUid, byte[] testFid, byte[] testSimId) throws DeserializationException {
        try {
            // testUid is not used here.
            dataOutputStream.write(testFid);
            dataOutputStream.write(testSimId);
        } catch (IOException e) {
            throw new RuntimeException("Never happed. ", e);
        }
    }
}
