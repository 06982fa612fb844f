/*
 * Encodes a verify-sign request as the raw nonce followed by its signature, with no length fields
 * between them. checkParams requires key type NONE, target component 0, a
 * ChannelVerifySignRequestSpecParams and exact lengths of 8 and 32 bytes, which make every
 * accepted payload 40 bytes.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.ChannelVerifySignRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class BleVerifySignRequestSpec extends MessageCodec {

    public static final BleVerifySignRequestSpec INSTANCE = new BleVerifySignRequestSpec();

    public static BleVerifySignRequestSpec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        // The cast is unchecked; checkParams is what rejects another params type with a message
        // instead of a ClassCastException.
        ChannelVerifySignRequestSpecParams channelVerifySignRequestSpecParams = (ChannelVerifySignRequestSpecParams) requestSpecParams;


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        // Both arrays go out as-is, back to back. No length is written, so the split between nonce
        // and signature is set only by the 8-byte nonce length enforced in checkParams.
        dataOutput.write((channelVerifySignRequestSpecParams.getNonce()));
        dataOutput.write((channelVerifySignRequestSpecParams.getNonceSign()));
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {

        // These two checks read only base-class getters, so they can run before the instanceof
        // test.
        if (KeyType.NONE != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be NONE");
        }

        if (requestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }


        if (!(requestSpecParams instanceof ChannelVerifySignRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be BleVerifySignRequestSpecParams");
        }
        ChannelVerifySignRequestSpecParams channelVerifySignRequestSpecParams = (ChannelVerifySignRequestSpecParams) requestSpecParams;

        if (channelVerifySignRequestSpecParams.getNonce() == null) {
            throw new IllegalArgumentException("channelVerifySignRequestSpecParams.getNonce is null");
        }

        if (channelVerifySignRequestSpecParams.getNonceSign() == null) {
            throw new IllegalArgumentException("channelVerifySignRequestSpecParams.getNonceSign is null");
        }

        // Exact lengths keep the unprefixed payload at 8 + 32 = 40 bytes; an array of any other
        // size is refused rather than shifting the signature.
        if (channelVerifySignRequestSpecParams.getNonce().length != 8) {
            throw new IllegalArgumentException("channelVerifySignRequestSpecParams.getNonce length must be 8");
        }

        if (channelVerifySignRequestSpecParams.getNonceSign().length != 32) {
            throw new IllegalArgumentException("channelVerifySignRequestSpecParams.getNonceSign length must be 32");
        }
    }
}
