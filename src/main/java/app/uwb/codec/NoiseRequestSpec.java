/*
 * Encodes a noise request as a 4-byte big-endian duration followed by a 1-byte volume level code,
 * 5 bytes in all. checkParams requires a NoiseRequestSpecParams, key type SESSION_KEY and a
 * duration above zero.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class NoiseRequestSpec extends MessageCodec {


    public static final NoiseRequestSpec INSTANCE = new NoiseRequestSpec();

    public static NoiseRequestSpec getInstance() {
        return INSTANCE;
    }


    // 4 1
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        NoiseRequestSpecParams noiseRequestSpecParams = (NoiseRequestSpecParams) requestSpecParams;


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);

        // The duration is written as a full int, so nothing is truncated: 60 becomes 00 00 00 3C,
        // and the volume code byte follows it.
        dataOutput.writeInt(noiseRequestSpecParams.getDuration());
        dataOutput.writeByte(noiseRequestSpecParams.getVolumeLevel().getCode());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (!(requestSpecParams instanceof NoiseRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be NoiseRequestSpecParams");
        }
        NoiseRequestSpecParams noiseRequestSpecParams = (NoiseRequestSpecParams) requestSpecParams;

        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        // Only the duration is range-checked here; targetComponentId is not examined.
        if (noiseRequestSpecParams.getDuration() <= 0) {
            throw new IllegalArgumentException("requestSpecParams.duration must be > 0");
        }
    }

}
