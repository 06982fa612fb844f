/*
 * Encodes an offline-enable request as the length-prefixed offline find root key, then a 4-byte
 * big-endian count of nearby seconds. checkParams requires an OfflineEnableRequestSpecParams, key
 * type SESSION_KEY, target component 0 and a non-null root key.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import app.crypto.CryptoPrimitives;

import protocol.spec.OfflineEnableRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class OfflineEnableRequestSpec extends MessageCodec {


    public static final OfflineEnableRequestSpec INSTANCE = new OfflineEnableRequestSpec();

    public static OfflineEnableRequestSpec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        OfflineEnableRequestSpecParams offlineEnableRequestSpecParams = (OfflineEnableRequestSpecParams) requestSpecParams;


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        // The key goes through CryptoPrimitives.lengthPrefix, so its length travels with it. The
        // int that follows starts wherever that prefixed block ends.
        dataOutput.write(CryptoPrimitives.lengthPrefix(offlineEnableRequestSpecParams.getOfflineFindRootKey()));
        // checkParams applies no range check to this value; zero or a negative count is written
        // as-is in two's complement.
        dataOutput.writeInt(offlineEnableRequestSpecParams.getNearbyTotalSecs());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (!(requestSpecParams instanceof OfflineEnableRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be OfflineEnableRequestSpecParams");
        }
        OfflineEnableRequestSpecParams offlineEnableRequestSpecParams = (OfflineEnableRequestSpecParams) requestSpecParams;

        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }
        if (requestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }

        // Only null is rejected; an empty key array still passes.
        if (offlineEnableRequestSpecParams.getOfflineFindRootKey() == null) {
            throw new IllegalArgumentException("requestSpecParams.offlineFindRootKey must be not null");
        }
    }

}
