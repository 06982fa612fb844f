/*
 * Splits a raw SMS command into its parts and builds the data needed to check its signature.
 * deserializeCommandInfo reads a sequence number and timestamp from the caller's stream, then
 * hands the same stream to a subclass for the rest of the key fields.
 * deserializeSignatureVerificationInfo treats the trailing signature-length bytes of the content
 * as the signature. It then builds the bytes to verify from everything before them, followed by
 * the subclass's extra fields. The two methods share no state, so they can be called in either
 * order.
 */
package com.xiaomi.finddevice.v2.command.command;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import miui.cloud.common.IOUtil;

public abstract class V1SmsCommandDeserializer {

    public static class CommandInfo {
        long seqno;
        long timestamp;
        short type;
        long uid;
    }


    /**
     * contentToVerify holds the unsigned prefix of the content followed by the subclass-written
     * fields, and signature holds the trailing bytes cut from the content.
     */
    public static class SignatureVerificationInfo {
        byte[] contentToVerify;
        byte[] signature;
    }


    public static class DeserializationException extends Exception {

        public DeserializationException(Throwable cause) {
            super(cause);
        }

        public DeserializationException(String msg) {
            super(msg);
        }
    }

    public interface ICipherPartDecoder {
        DataInputStream decodeCipherPart(byte[] cipherPart, byte[] iv)
                throws CommandFactory.DecryptionException;
    }

    /**
     * The stream must already be positioned at the sequence number, and the content array must be
     * the full raw message so subclasses can take bytes from it by absolute offset; any
     * IOException, including running out of bytes, is wrapped as a DeserializationException.
     */
    public CommandInfo deserializeCommandInfo(byte[] content,
            DataInputStream dataInputStream,
            ICipherPartDecoder decoder) throws DeserializationException, CommandFactory.DecryptionException {
        CommandInfo commandInfo = new CommandInfo();
        try {
            commandInfo.seqno = dataInputStream.readLong();
            commandInfo.timestamp = dataInputStream.readLong();
            // Must come after the two longs, since the subclass keeps reading from where the 16
            // bytes of seqno and timestamp ended.
            deserializeKeyContentInfo(content, dataInputStream, decoder, commandInfo);
            return commandInfo;
        } catch (IOException e) {
            throw new DeserializationException(e);
        }
    }

    protected abstract void deserializeKeyContentInfo(byte[] content,
            DataInputStream dataInputStream, ICipherPartDecoder decoder,
            CommandInfo commandInfo) throws DeserializationException, CommandFactory.DecryptionException;

    public SignatureVerificationInfo deserializeSignatureVerificationInfo(byte[] content,
            FindDevicePublicKey signatureKey, String testUid, byte[] testFid, byte[] testSimId)
            throws DeserializationException {
        SignatureVerificationInfo signatureVerificationInfo = new SignatureVerificationInfo();
        int signLen = signatureKey.getKeyDescription().signLen;
        // Capping at the content length keeps the offsets below from going negative; with signLen
        // 128 and 100 bytes of content, nSig is 100, the prefix is empty and the whole content
        // becomes the signature.
        int nSig = Math.min(signLen, content.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.write(content, 0, content.length - nSig);
            // The subclass fields are appended after the prefix, so the verified bytes are prefix
            // plus those fields in the subclass's order.
            deserializeKeySignatureVerificationInfo(dos, testUid, testFid, testSimId);
        } catch (IOException e) {
            throw new RuntimeException("Never happed. ", e);
        } finally {
            IOUtil.closeQuietly(dos);
        }
        // Closing the DataOutputStream earlier does not lose the bytes, because
        // ByteArrayOutputStream still returns its buffer after close.
        signatureVerificationInfo.contentToVerify = baos.toByteArray();
        signatureVerificationInfo.signature = Arrays.copyOfRange(
                content, content.length - nSig, content.length);
        return signatureVerificationInfo;
    }

    protected abstract void deserializeKeySignatureVerificationInfo(DataOutputStream dataOutputStream,
            String testUid, byte[] testFid, byte[] testSimId) throws DeserializationException;
}
