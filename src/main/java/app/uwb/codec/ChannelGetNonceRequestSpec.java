/*
 * Encodes a nonce request whose payload is a single byte: the code of the role key type being
 * asked about. The request itself must use key type NONE and target component 0, while the role
 * inside must be PRIMARY_KEY, SECONDARY_KEY or THIRD_KEY; checkParams enforces both.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import protocol.spec.ChannelGetNonceRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class ChannelGetNonceRequestSpec extends MessageCodec {


    public static final ChannelGetNonceRequestSpec INSTANCE = new ChannelGetNonceRequestSpec();

    public static ChannelGetNonceRequestSpec getInstance() {
        return INSTANCE;
    }

    // 1
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        // Writes only the role code. writeByte keeps its low 8 bits, so the payload is exactly 1
        // byte.
        ChannelGetNonceRequestSpecParams channelGetNonceRequestSpecParams = (ChannelGetNonceRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);

        dataOutput.writeByte(channelGetNonceRequestSpecParams.getRoleKeyType().getCode());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {

        if (KeyType.NONE != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be NONE");
        }

        if (requestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }

        if (!(requestSpecParams instanceof ChannelGetNonceRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be ChannelGetNonceRequestSpecParams");
        }

        ChannelGetNonceRequestSpecParams channelGetNonceRequestSpecParams = (ChannelGetNonceRequestSpecParams) requestSpecParams;
        // Membership test against the three allowed roles. A null roleKeyType is not in the list,
        // so it also fails here rather than at getCode in buildPayload.
        if (!Arrays.asList(KeyType.PRIMARY_KEY, KeyType.SECONDARY_KEY, KeyType.THIRD_KEY).
                contains(channelGetNonceRequestSpecParams.getRoleKeyType())) {
            throw new IllegalArgumentException("channelGetNonceRequestSpecParams.roleKeyType must be PRIMARY_KEY, SECONDARY_KEY or THIRD_KEY");
        }
    }
}
