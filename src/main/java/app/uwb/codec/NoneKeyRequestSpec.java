/*
 * Codec for requests with no payload that must use key type NONE and target component 0.
 * buildPayload returns an empty array. checkParams enforces those two header values using only
 * base-class getters, so any RequestSpecParams subtype can pass.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class NoneKeyRequestSpec extends MessageCodec {

    public static final NoneKeyRequestSpec INSTANCE = new NoneKeyRequestSpec();

    public static NoneKeyRequestSpec getInstance() {
        return INSTANCE;
    }


    // none
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        // A new zero-length array on every call.
        return new byte[0];
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (requestSpecParams.getKeyType() != KeyType.NONE) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be NONE");
        }
        if (requestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }
    }

}
