package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;

/**
 * Noise request of the plain (any key type) command set: a 4-byte big-endian duration followed by
 * the 1-byte volume code, as PacketCodec reads it back.
 */
public class NoiseCodec extends MessageCodec {

    public static final NoiseCodec INSTANCE = new NoiseCodec();

    public static NoiseCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        NoiseRequestSpecParams noiseRequestSpecParams = (NoiseRequestSpecParams) requestSpecParams;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        dataOutput.writeInt(noiseRequestSpecParams.getDuration());
        dataOutput.writeByte(noiseRequestSpecParams.getVolumeLevel().getCode());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (!(requestSpecParams instanceof NoiseRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be NoiseRequestSpecParams");
        }
        if (((NoiseRequestSpecParams) requestSpecParams).getDuration() <= 0) {
            throw new IllegalArgumentException("requestSpecParams.duration must be > 0");
        }
    }
}
