/*
 * Codec for requests with an empty payload that must target component 0 under the session key.
 * MessageCodec still frames and encrypts the empty body.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;
import wearable.protocol.KeyType;

/**
 * 组件ID为0的通信包编解码器
 */
public class ComponentZeroCodec extends MessageCodec {

    /**
     * Shared instance returned by getInstance; the class has no fields of its own.
     */
    public static final ComponentZeroCodec INSTANCE = new ComponentZeroCodec();

    public static ComponentZeroCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        return new byte[0];
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        // This is stricter than the base check, which only rejects negative ids: here component 0
        // is the only id accepted.
        if (requestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }
    }
}
