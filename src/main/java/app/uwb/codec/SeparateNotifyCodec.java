/*
 * Builds the separate-notify switch request through one shared instance that holds no state.
 * checkParams rejects params that are not SeparateNotifyRequestSpecParams or that lack a status.
 * buildPayload then hands the params to PacketCodec for the one-byte body.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.crypto.PacketCodec;
import protocol.spec.RequestSpecParams;
import protocol.spec.SeparateNotifyRequestSpecParams;

/**
 * Separate-notify switch request: one byte, the switch state code.
 */
public class SeparateNotifyCodec extends MessageCodec {

    public static final SeparateNotifyCodec INSTANCE = new SeparateNotifyCodec();

    public static SeparateNotifyCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        // The cast assumes checkParams ran first; params of any other type would throw
        // ClassCastException here.
        return PacketCodec.encodeSeparateNotifyBody((SeparateNotifyRequestSpecParams) requestSpecParams);
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (!(requestSpecParams instanceof SeparateNotifyRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be SeparateNotifyRequestSpecParams");
        }
        // A null status is refused here, before PacketCodec ever sees it.
        if (((SeparateNotifyRequestSpecParams) requestSpecParams).getSeparateNotifyStatus() == null) {
            throw new IllegalArgumentException("requestSpecParams.separateNotifyStatus is null");
        }
    }
}
