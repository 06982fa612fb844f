/*
 * Base for codecs that turn a request spec into a framed, optionally encrypted packet. serialize
 * drives the path: validateParams runs the shared checks and then the subclass checkParams. encode
 * then asks the subclass for its payload and wraps it. Finally the result is prefixed with key
 * type, nonce and component id before the outer prefix and length are added. Subclasses supply
 * only buildPayload and checkParams.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.crypto.CryptoPrimitives;
import protocol.spec.RequestSpecParams;
import wearable.protocol.LocalData;
import wearable.protocol.ProtocolConstants;

public abstract class MessageCodec {

    // BouncyCastle Provider
    static {
        // Registers the BouncyCastle provider when the class loads, and only if no provider named
        // BC is installed yet.
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    /**
     * 构建消息负载
     *
     * @param requestSpecParams 请求参数，包含构建消息负载所必需的信息
     */
    public abstract byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException;

    /**
     * 封装消息负载
     *
     * @param requestSpecParams 请求参数，包含构建消息负载所必需的信息
     */
    public byte[] wrapPayload(RequestSpecParams requestSpecParams, byte[] payload, LocalData localData) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(baos);
        // Inner command bytes are the command type code as one byte (write keeps the low 8 bits),
        // then the payload passed through lengthPrefix.
        dataOutputStream.write(requestSpecParams.getCommandType().getCode());
        dataOutputStream.write(CryptoPrimitives.lengthPrefix(payload));
        byte[] encryptionKey = null;
        // Only SESSION_KEY selects a key, and it requires localData with a session key. Every
        // other key type leaves encryptionKey null, and the command bytes are returned
        // unencrypted.
        switch (requestSpecParams.getKeyType()) {
            case SESSION_KEY:
                CryptoPrimitives.checkArgument(localData != null && localData.getSessionKey() != null, "localKey不能为空");
                encryptionKey = localData.getSessionKey();
                break;
            default:
        }
        byte[] commandDataBytes = baos.toByteArray();
        if (encryptionKey == null) {
            return commandDataBytes;
        }
        // The header packed from nonceTs and target component id becomes the GCM IV spec.
        // serialize also writes both values in clear ahead of the encrypted payload.
        byte[] aad = CryptoPrimitives.packHeader(requestSpecParams.getNonceTs(), requestSpecParams.getTargetComponentId());
        IvParameterSpec spec = new IvParameterSpec(aad);
        return CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, commandDataBytes, encryptionKey, spec);
    }

    /**
     * 构建完整消息体
     *
     * @param requestSpecParams 请求参数，包含构建消息负载所必需的信息
     */
    public final byte[] encode(RequestSpecParams requestSpecParams, LocalData localData) throws IOException, GeneralSecurityException {
        // Final, so every subclass keeps this order: its buildPayload result goes straight into
        // wrapPayload. This path does no validation; serialize performs that first.
        byte[] payload = buildPayload(requestSpecParams);
        return wrapPayload(requestSpecParams, payload, localData);
    }

    /**
     * 打包消息
     *
     * @param requestSpecParams 请求参数，包含构建消息负载所必需的信息
     */
    public byte[] serialize(RequestSpecParams requestSpecParams, LocalData localData) throws IOException, GeneralSecurityException {
        validateParams(requestSpecParams);
        byte[] payload = encode(requestSpecParams, localData);

        // 原始通用数据包
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(baos);
        // Frame body layout, for example with nonceTs 1 and component 0: the key type byte, then
        // 00 00 00 00 00 00 00 01 (writeLong, big-endian), then 00, then the wrapped payload. That
        // puts 10 header bytes before the payload.
        dataOutputStream.write(requestSpecParams.getKeyType().getCode());
        dataOutputStream.writeLong(requestSpecParams.getNonceTs());
        dataOutputStream.write(requestSpecParams.getTargetComponentId());
        dataOutputStream.write(payload);
        byte[] content = baos.toByteArray();

        // 打包
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        OutputStream outputStream = new DataOutputStream(result);
        // The outer packet is the request prefix ProtocolConstants.prefixA followed by lengthPrefix
        // applied to the frame body.
        outputStream.write(ProtocolConstants.prefixA);
        outputStream.write(CryptoPrimitives.lengthPrefix(content));
        return result.toByteArray();
    }

    /**
     * 检查请求参数是否合法
     *
     * @param requestSpecParams 请求参数
     */
    public void validateParams(RequestSpecParams requestSpecParams) {
        if (requestSpecParams == null) {
            throw new IllegalArgumentException("requestSpecParams is null");
        }

        if (requestSpecParams.getKeyType() == null) {
            throw new IllegalArgumentException("requestSpecParams.keyType is null");
        }
        
        // A zero or negative nonce is rejected, as is a negative component id. Subclass
        // checkParams runs only after these checks pass.
        if (requestSpecParams.getNonceTs() <= 0) {
            throw new IllegalArgumentException("requestSpecParams.nonceTs is invalid");
        }

        if (requestSpecParams.getTargetComponentId() < 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId is invalid");
        }

        checkParams(requestSpecParams);
    }

    public abstract void checkParams(RequestSpecParams requestSpecParams);
}
