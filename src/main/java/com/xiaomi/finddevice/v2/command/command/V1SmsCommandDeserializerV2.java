/*
 * Handles the format whose type is a plain 2-byte short read straight from the stream, with no
 * decoder or iv. Its signed data starts with the uid as an 8-byte long.
 */
package com.xiaomi.finddevice.v2.command.command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class V1SmsCommandDeserializerV2 extends V1SmsCommandDeserializer {

    @Override
    protected void deserializeKeyContentInfo(byte[] content,
            DataInputStream dataInputStream, ICipherPartDecoder decoder,
            CommandInfo commandInfo) throws DeserializationException, CommandFactory.DecryptionException {
        try {
            commandInfo.type = dataInputStream.readShort();
        } catch (IOException e) {
            throw new DeserializationException(e);
        }
    }

    @Override
    protected void deserializeKeySignatureVerificationInfo(DataOutputStream dataOutputStream,
            String testUid, byte[] testFid, byte[] testSimId) throws DeserializationException {
        try {
            // The uid string is parsed as a decimal long and written as 8 big-endian bytes; "123"
            // becomes seven zero bytes then 0x7B.
            dataOutputStream.writeLong(Long.valueOf(testUid));
            dataOutputStream.write(testFid);
            dataOutputStream.write(testSimId);
        } catch (IOException e) {
            throw new RuntimeException("Never happed. ", e);
        } catch (NumberFormatException e) {
            throw new DeserializationException("Bad user id " + testUid + ". ");
        }
    }
}
