/*
 * Codec for payload-free requests that only need the session key. buildPayload returns an empty
 * array, and checkParams accepts any params whose key type is SESSION_KEY, whatever its
 * targetComponentId.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class SessionKeyOnlyRequestSpec extends MessageCodec {

    public static final SessionKeyOnlyRequestSpec INSTANCE = new SessionKeyOnlyRequestSpec();

    public static SessionKeyOnlyRequestSpec getInstance() {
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
        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }
    }

}
