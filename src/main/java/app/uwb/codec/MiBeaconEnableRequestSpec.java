/*
 * Encodes a beacon-enable request as a 2-byte big-endian duration. checkParams requires a
 * MiBeaconEnableRequestSpecParams, key type SESSION_KEY and a duration above zero.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.MiBeaconEnableRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class MiBeaconEnableRequestSpec extends MessageCodec {


    public static final MiBeaconEnableRequestSpec INSTANCE = new MiBeaconEnableRequestSpec();

    public static MiBeaconEnableRequestSpec getInstance() {
        return INSTANCE;
    }

    // 2
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        MiBeaconEnableRequestSpecParams miBeaconEnableRequestSpecParams = (MiBeaconEnableRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        // writeShort keeps only the low 16 bits. Values from 1 to 65535 fit, while an int 70000
        // goes out as 4464 (70000 - 65536).
        dataOutput.writeShort(miBeaconEnableRequestSpecParams.getDuration());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {

        if (!(requestSpecParams instanceof MiBeaconEnableRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be RSSIPreciseEnableRequestSpecParams");
        }

        MiBeaconEnableRequestSpecParams miBeaconEnableRequestSpecParams = (MiBeaconEnableRequestSpecParams) requestSpecParams;

        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        // Zero and negative durations are refused. No upper bound is checked, so large values
        // still meet the 16-bit truncation in buildPayload.
        if (miBeaconEnableRequestSpecParams.getDuration() <= 0) {
            throw new IllegalArgumentException("miBeaconEnableRequestSpecParams.timeout must be > 0");
        }
    }

}
