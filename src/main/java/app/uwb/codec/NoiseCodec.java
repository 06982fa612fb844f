package app.uwb.codec;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;

/**
 * Noise request of the plain (any key type) command set: the payload of NoiseRequestSpec (a 4-byte
 * big-endian duration followed by the 1-byte volume code, as PacketCodec reads it back), without
 * its session-key requirement.
 */
public class NoiseCodec extends NoiseRequestSpec {

    public static final NoiseCodec INSTANCE = new NoiseCodec();

    public static NoiseCodec getInstance() {
        return INSTANCE;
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
