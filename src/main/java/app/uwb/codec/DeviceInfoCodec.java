/*
 * Builds the device-info request for the plain command set through one shared instance that holds
 * no state. checkParams accepts any params, null included, because buildPayload reads none of
 * them.
 */
package app.uwb.codec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;

/**
 * Device-info request of the plain (any key type) command set: no payload.
 */
public class DeviceInfoCodec extends MessageCodec {

    public static final DeviceInfoCodec INSTANCE = new DeviceInfoCodec();

    public static DeviceInfoCodec getInstance() {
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
