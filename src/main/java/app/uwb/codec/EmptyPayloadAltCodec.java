/*
 * Codec whose payload is always empty and whose only extra rule is a SESSION_KEY key type. The
 * encrypted body therefore holds just the command type and a length-prefixed empty payload.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;
import wearable.protocol.KeyType;

/**
 * 空负载编解码器
 */
public class EmptyPayloadAltCodec extends MessageCodec {

    /**
     * Single shared instance; the class keeps no state.
     */
    public static final EmptyPayloadAltCodec INSTANCE = new EmptyPayloadAltCodec();

    public static EmptyPayloadAltCodec getInstance() {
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
    }
}
