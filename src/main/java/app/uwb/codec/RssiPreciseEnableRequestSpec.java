/*
 * Encodes a precise-RSSI enable request as a 2-byte big-endian timeout. checkParams requires an
 * RssiPreciseEnableRequestSpecParams, key type SESSION_KEY and a timeout above zero.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.RequestSpecParams;
import protocol.spec.RssiPreciseEnableRequestSpecParams;

import wearable.protocol.KeyType;

public class RssiPreciseEnableRequestSpec extends MessageCodec {


    public static final RssiPreciseEnableRequestSpec INSTANCE = new RssiPreciseEnableRequestSpec();

    public static RssiPreciseEnableRequestSpec getInstance() {
        return INSTANCE;
    }


    // 2
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        RssiPreciseEnableRequestSpecParams rssiPreciseEnableRequestSpecParams = (RssiPreciseEnableRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        // writeShort keeps only the low 16 bits: a timeout of 30 becomes 00 1E, while an int 65536
        // would become 0.
        dataOutput.writeShort(rssiPreciseEnableRequestSpecParams.getTimeout());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {

        if (!(requestSpecParams instanceof RssiPreciseEnableRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be RSSIPreciseEnableRequestSpecParams");
        }

        RssiPreciseEnableRequestSpecParams rssiPreciseEnableRequestSpecParams = (RssiPreciseEnableRequestSpecParams) requestSpecParams;

        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        // Rejects 0 and negative values. No upper limit is checked, so values above 65535 are
        // truncated by writeShort.
        if (rssiPreciseEnableRequestSpecParams.getTimeout() <= 0) {
            throw new IllegalArgumentException("rssiPreciseEnableRequestSpecParams.timeout must be > 0");
        }
    }

}
