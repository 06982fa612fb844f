/*
 * Converts protocol frames between Base64 strings, raw bytes and RequestSpecParams objects.
 * Decoding goes decodeFromString, then decodeFrame, which calls readHeader and then decodeBody.
 * readHeader reads the prefix, total length, key type, nonce and component id. decodeBody then
 * decrypts the rest with the session key when needed, reads a command byte and a length-prefixed
 * payload, and hands that payload to a command-specific parser. Encoding builds nested
 * length-prefixed layers in encodeRequest, optionally GCM-encrypts them, and wraps them in an
 * outer header in encodeFrame. On both sides the GCM IV is rebuilt from the nonce and component id
 * carried in the clear header.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import encoding.Base64Util;
import com.xiaomi.accountsdk.request.CipherException;
import response.ResponseContent;
import response.WatchSeekerOfflineRootKeyResponse;
import util.TypeUtils;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ProtocolConstants;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;
import wearable.protocol.ToggleState;

import protocol.spec.RequestSpecParams;
import protocol.spec.SeparateNotifyRequestSpecParams;
import protocol.spec.WatchSeekerGetOfflineRootKeyRequestSpecParams;

/**
 * Wire-format codec for {@link RequestSpecParams} / {@link ResponseContent} frames.
 *
 * <p>Provides encoding from typed parameters to Base64 wire strings and decoding from
 * Base64 wire strings back to typed parameters.  Handles the session-key encryption layer.</p>
 */
public class MessageCodec {

    static {
        // Same provider registration as in CryptoPrimitives, repeated here so it happens whichever
        // class loads first.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }

    /**
     * Builds three nested layers from the inside out. The innermost is the response code plus the
     * command payload. Around it comes a region byte and a 2-byte length. Around that comes the
     * command byte and another 2-byte length. For an enabled offline-root-key response carrying a
     * 32-byte key, the inner layer is 1+1+2+32 = 36 bytes, the middle is 1+2+36 = 39, and the
     * outer is 1+2+39 = 42.
     */
    public static byte[] encodeRequest(RequestSpecParams requestSpecParams, ResponseContent responseContent, LocalData localData) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream contentBytesSteam = new ByteArrayOutputStream();
        DataOutputStream contentDos = new DataOutputStream(contentBytesSteam);
        contentDos.writeByte(responseContent.getResponseCode().getCode());
        // Only the offline-root-key command adds a payload; any other command sends just the
        // response code.
        switch (requestSpecParams.getCommandType()) {
            case WATCH_SEEKER_GET_OFFLINE_ROOT_KEY:
                // The cast throws ClassCastException if the response passed in is not the matching
                // response type.
                WatchSeekerOfflineRootKeyResponse response = (WatchSeekerOfflineRootKeyResponse) responseContent;
                boolean offlineFindEnabled = response.isOfflineFindEnabled();
                contentDos.writeByte(TypeUtils.booleanToByte(offlineFindEnabled));
                // When the feature is disabled, no key field follows the flag byte, so a reader
                // must check the flag before reading the key.
                if (offlineFindEnabled) {
                    contentDos.write(CryptoPrimitives.lengthPrefix(response.getEncryptedOfflineRootKey()));
                }
                break;
        }

        ByteArrayOutputStream responseByteStream = new ByteArrayOutputStream();
        DataOutputStream responseDos = new DataOutputStream(responseByteStream);
        responseDos.writeByte(Region.ALL.getCode());
        responseDos.write(CryptoPrimitives.lengthPrefix(contentBytesSteam.toByteArray()));

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outputStream);
        dos.writeByte(requestSpecParams.getCommandType().getCode());
        dos.write(CryptoPrimitives.lengthPrefix(responseByteStream.toByteArray()));
        byte[] content = outputStream.toByteArray();

        // Only SESSION_KEY selects a key. Any other key type, or a missing session key, leaves the
        // key null, and the layers are returned unencrypted.
        byte[] key = null;
        switch (requestSpecParams.getKeyType()) {
            case SESSION_KEY:
                key = localData.getSessionKey();
                break;
        }
        if (key == null) {
            return content;
        }
        // The IV is built from the same nonce and component id that encodeFrame writes in the
        // clear, so the receiver can rebuild it.
        byte[] header = CryptoPrimitives.packHeader(requestSpecParams.getNonceTs(), requestSpecParams.getTargetComponentId());
        return CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, content, key, new IvParameterSpec(header));
    }


    /**
     * Frame layout: prefixB, a 2-byte length, the key type, the 8-byte nonce, the component id, a
     * success result byte, then the possibly encrypted value. The length covers 11 header bytes
     * plus the value.
     */
    public static byte[] encodeFrame(RequestSpecParams requestSpecParams, ResponseContent responseContent, LocalData localData) throws IOException, GeneralSecurityException {
        byte[] value = encodeRequest(requestSpecParams, responseContent, localData);
        ByteArrayOutputStream dataSteam = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(dataSteam);
        dos.writeByte(requestSpecParams.getKeyType().getCode());
        dos.writeLong(requestSpecParams.getNonceTs());
        dos.writeByte(requestSpecParams.getTargetComponentId());
        dos.writeByte(ResultCode.SUCCESS.getCode());
        dos.write(value);
        ByteArrayOutputStream wholeBytesSteam = new ByteArrayOutputStream();
        dos = new DataOutputStream(wholeBytesSteam);
        dos.write(ProtocolConstants.prefixB);
        dos.write(CryptoPrimitives.lengthPrefix(dataSteam.toByteArray()));
        return wholeBytesSteam.toByteArray();
    }

    public static String encodeFrameBase64(RequestSpecParams requestSpecParams, ResponseContent responseContent, LocalData localData) throws GeneralSecurityException, IOException {
        byte[] frame = encodeFrame(requestSpecParams, responseContent, localData);
        return Base64Util.encode(frame);
    }

    /**
     * Needs the full frame length to size the rest and the stream positioned just after the
     * header. It returns either the base object or a command-specific subclass instance, so
     * callers must use the return value.
     */
    public static RequestSpecParams decodeBody(byte[] byteBuffer, DataInputStream buffer, RequestSpecParams requestSpecParams, LocalData localData) throws IOException, GeneralSecurityException {
        KeyType keyType = requestSpecParams.getKeyType();
        // everything after the 14-byte header already consumed by readHeader
        CryptoPrimitives.checkArgument(byteBuffer.length >= 14, "requestSpec value is shorter than its header");
        // 14 is 2 prefix bytes, 2 length bytes, 1 key-type byte, 8 nonce bytes and 1 component-id
        // byte; for a 40-byte frame, 26 value bytes remain.
        byte[] valBytes = new byte[byteBuffer.length - 14];
        buffer.read(valBytes);

        switch (keyType) {
            case NONE:
                break;
            // Decryption uses an IV rebuilt from the clear header, so a changed nonce or component
            // id fails the GCM tag check instead of yielding altered plaintext.
            case SESSION_KEY:
                CryptoPrimitives.checkArgument(localData != null, "localKey 不能为空");
                byte[] sessionKey = localData.getSessionKey();

                CryptoPrimitives.checkArgument(sessionKey != null, "sessionKey 不能为空");
                byte[] header = CryptoPrimitives.packHeader(requestSpecParams.getNonceTs(), requestSpecParams.getTargetComponentId());
                valBytes = CryptoPrimitives.aesGcmCrypt(Cipher.DECRYPT_MODE, valBytes, sessionKey, new IvParameterSpec(header));
                break;
            default:
                throw new IllegalArgumentException("requestSpecParams 不支持 keyType:" + keyType);
        }
        // From here on, all reads come from the decrypted (or unencrypted) value, not from the
        // original frame stream.
        buffer = new DataInputStream(new ByteArrayInputStream(valBytes));
        CommandType commandType = CommandType.fromCode(buffer.readByte());
        requestSpecParams.setCommandType(commandType);

        // This is the payload length. A zero length returns the object with only the header fields
        // and the command set.
        int length = buffer.readUnsignedShort();

        if (length == 0)
            return requestSpecParams;

        byte[] content = readBytes(buffer, length);
        buffer = new DataInputStream(new ByteArrayInputStream(content));
        // Commands without a parser here return the base object, and their payload bytes are
        // ignored.
        switch (commandType) {
            case SEPARATE_NOTIFY:
                requestSpecParams = decodeSeparateNotify(buffer, requestSpecParams);
                break;
            case WATCH_SEEKER_GET_OFFLINE_ROOT_KEY:
                requestSpecParams = decodeOfflineRootKey(buffer, requestSpecParams);
                break;
            default:
                break;
        }
        return requestSpecParams;
    }

    public static RequestSpecParams decodeFromString(String valueStr, LocalData localData) throws GeneralSecurityException, IOException, CipherException {
        byte[] valueByte = Base64Util.decode(valueStr);
        return decodeFrame(valueByte, localData);
    }

    public static RequestSpecParams decodeFrame(byte[] valueByte, LocalData localData) throws GeneralSecurityException, IOException, CipherException {
        RequestSpecParams requestSpecParams = new RequestSpecParams();
        DataInputStream buffer = new DataInputStream(new ByteArrayInputStream(valueByte));
        readHeader(valueByte, buffer, requestSpecParams);
        requestSpecParams = decodeBody(valueByte, buffer, requestSpecParams, localData);
        return requestSpecParams;
    }

    /**
     * Fills the key type, nonce and component id in place and leaves the stream at the first byte
     * after the 14-byte header.
     */
    public static void readHeader(byte[] valueByte, DataInputStream buffer, RequestSpecParams requestSpecParams) throws IOException {
        byte[] prefix = new byte[2];
        buffer.read(prefix);

        CryptoPrimitives.checkArgument(Arrays.equals(ProtocolConstants.prefixA, prefix), "requestSpec 固定前缀不正确");

        int requestSpecLength = buffer.readUnsignedShort();
        // The length field counts everything after the 2 prefix bytes and itself, so a 30-byte
        // frame must declare 26.
        int expectedLength = valueByte.length - 4;
        CryptoPrimitives.checkArgument(requestSpecLength == expectedLength, "requestSpec 整体value长度不正确");

        byte keyType = buffer.readByte();
        requestSpecParams.setKeyType(KeyType.fromCode(keyType));

        long nonceTs = buffer.readLong();
        requestSpecParams.setNonceTs(nonceTs);

        byte targetComponentId = buffer.readByte();
        requestSpecParams.setTargetComponentId(targetComponentId);
    }

    /**
     * The subclass copies the four header fields, then reads a single toggle byte; any further
     * payload bytes are ignored.
     */
    public static RequestSpecParams decodeSeparateNotify(DataInputStream buffer, RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        SeparateNotifyRequestSpecParams separateNotifyRequestSpecParams = new SeparateNotifyRequestSpecParams();

        separateNotifyRequestSpecParams.setCommandType(requestSpecParams.getCommandType());
        separateNotifyRequestSpecParams.setKeyType(requestSpecParams.getKeyType());
        separateNotifyRequestSpecParams.setNonceTs(requestSpecParams.getNonceTs());
        separateNotifyRequestSpecParams.setTargetComponentId(requestSpecParams.getTargetComponentId());

        byte separateNotifyStatusByte = buffer.readByte();
        ToggleState separateNotifyStatus = ToggleState.fromCode(separateNotifyStatusByte);
        separateNotifyRequestSpecParams.setSeparateNotifyStatus(separateNotifyStatus);
        return separateNotifyRequestSpecParams;
    }

    /**
     * The payload layout is a 2-byte length and UTF-8 target id, then an 8-byte sequence, then a
     * 2-byte length and UTF-8 session key sequence. Running out of bytes for the fixed 8-byte
     * field throws EOFException.
     */
    public static RequestSpecParams decodeOfflineRootKey(DataInputStream buffer, RequestSpecParams requestSpecParams) throws IOException {
        WatchSeekerGetOfflineRootKeyRequestSpecParams getOfflineRootKeyRequestSpecParams = new WatchSeekerGetOfflineRootKeyRequestSpecParams();

        getOfflineRootKeyRequestSpecParams.setCommandType(requestSpecParams.getCommandType());
        getOfflineRootKeyRequestSpecParams.setKeyType(requestSpecParams.getKeyType());
        getOfflineRootKeyRequestSpecParams.setNonceTs(requestSpecParams.getNonceTs());
        getOfflineRootKeyRequestSpecParams.setTargetComponentId(requestSpecParams.getTargetComponentId());

        byte[] targetFidBytes = readBytes(buffer, buffer.readUnsignedShort());
        String targetFid = new String(targetFidBytes, "UTF-8");
        getOfflineRootKeyRequestSpecParams.setTargetFid(targetFid);

        long offlineFindSeq = buffer.readLong();
        getOfflineRootKeyRequestSpecParams.setOfflineFindSeq(offlineFindSeq);

        byte[] sessionKeySeqBytes = readBytes(buffer, buffer.readUnsignedShort());
        String sessionKeySeq = new String(sessionKeySeqBytes, "UTF-8");
        getOfflineRootKeyRequestSpecParams.setSessionKeySeq(sessionKeySeq);
        return getOfflineRootKeyRequestSpecParams;
    }

    private static byte[] readBytes(DataInputStream buffer, int length) throws IOException {
        // On a ByteArrayInputStream, available() is exactly the number of unread bytes. A declared
        // length beyond that fails here with IllegalArgumentException before any allocation,
        // instead of an EOFException partway through reading.
        CryptoPrimitives.checkArgument(length >= 0 && length <= buffer.available(), "field length exceeds remaining data");
        byte[] out = new byte[length];
        buffer.readFully(out);
        return out;
    }
}
