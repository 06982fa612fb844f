/*
 * Builds the stop-noise request for the plain command set through one shared instance that holds
 * no state. The body is empty, and checkParams accepts any params, null included, since nothing in
 * them is read.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;

/**
 * Stop-noise request of the plain (any key type) command set: no payload.
 */
public class StopNoiseCodec extends MessageCodec {

    public static final StopNoiseCodec INSTANCE = new StopNoiseCodec();

    public static StopNoiseCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        return new byte[0];
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
    }
}
