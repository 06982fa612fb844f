/*
 * Codec for the precise-enable request. checkParams confirms the spec is a
 * UwbPreciseEnableRequestSpecParams under the session key and that every field is present and in
 * range. buildPayload then writes those fields in a fixed order, and the base class wraps and
 * encrypts the result.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import app.crypto.CryptoPrimitives;
import protocol.spec.RequestSpecParams;
import protocol.spec.UwbPreciseEnableRequestSpecParams;
import wearable.protocol.AddressType;
import wearable.protocol.KeyType;

public class PreciseEnableCodec extends MessageCodec {

    public static final PreciseEnableCodec INSTANCE = new PreciseEnableCodec();

    public static PreciseEnableCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        // The cast relies on checkParams having run through serialize. Calling encode directly
        // with another spec type throws ClassCastException.
        UwbPreciseEnableRequestSpecParams params = (UwbPreciseEnableRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(baos);
        // Payload order: address mode code (1 byte), the address bytes, preamble index (1 byte),
        // the 4-byte session id, the length-prefixed session key info, channel (1 byte) and live
        // time (2 bytes, big-endian). Besides the address and the key, that makes 9 fixed bytes:
        // 1+1+4+1+2.
        dataOutputStream.write(params.getMacAddressMode().getCode());
        dataOutputStream.write(params.getMacAddress());
        dataOutputStream.write(params.getPreambleCodeIndex());

        dataOutputStream.write(params.getSessionId());
        dataOutputStream.write(CryptoPrimitives.lengthPrefix(params.getSessionKeyInfo()));
        dataOutputStream.write(params.getChannel());
        dataOutputStream.writeShort(params.getLiveTime());
        return baos.toByteArray(); // 负载
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        // 判断类型是否合法
        if (!(requestSpecParams instanceof UwbPreciseEnableRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be RSSIPreciseEnableRequestSpecParams");
        }

        UwbPreciseEnableRequestSpecParams params = (UwbPreciseEnableRequestSpecParams) requestSpecParams;

        // 判断密钥类型
        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        // 判断参数是否齐全
        if (params.getMacAddressMode() == null) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.macAddressMode must not be null");
        }

        if (params.getMacAddress() == null) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.macAddress must not be null");
        }

        // 判断 macAddress 的长度是否和 macAddressMode 一致
        AddressType macAddressMode = params.getMacAddressMode();
        // The address must be exactly as long as its mode declares, because buildPayload writes
        // the address bytes with no length of their own.
        if (macAddressMode.getLength() != params.getMacAddress().length) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.macAddress length must be " + macAddressMode.getLength());
        }

        // Preamble index and channel must both be positive; buildPayload later writes each as a
        // single byte.
        if (params.getPreambleCodeIndex() <= 0) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.preambleCodeIndex must be > 0");
        }

        if (params.getChannel() <= 0) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.channel must be > 0");
        }

        if (params.getSessionId() == null) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.sessionId must not be null");
        }

        // The session id is checked for null before its length. It must be exactly 4 bytes because
        // buildPayload writes it raw.
        if (params.getSessionId().length != 4) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.sessionId length must be 4");
        }

        if (params.getSessionKeyInfo() == null) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.sessionKeyInfo must not be null");
        }

        // The key info length must be one of CryptoPrimitives.VALID_KEY_SIZES. Unlike the session
        // id, the key info is written with a length prefix.
        if (!CryptoPrimitives.VALID_KEY_SIZES.contains(params.getSessionKeyInfo().length)) {
            throw new IllegalArgumentException("uwbPreciseEnableRequestSpecParams.sessionKeyInfo length must be 8 or 16");
        }
    }
}
