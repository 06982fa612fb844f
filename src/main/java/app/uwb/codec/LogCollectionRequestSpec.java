/*
 * Encodes a log collection request as one byte holding the log type code. checkParams requires a
 * LogCollectionRequestSpecParams sent under SESSION_KEY with a non-null log type, and accepts any
 * targetComponentId.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import protocol.spec.LogCollectionRequestSpecParams;
import protocol.spec.RequestSpecParams;

import wearable.protocol.KeyType;

public class LogCollectionRequestSpec extends MessageCodec {

    public static final LogCollectionRequestSpec INSTANCE = new LogCollectionRequestSpec();

    public static LogCollectionRequestSpec getInstance() {
        return INSTANCE;
    }


    // 1
    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        // checkParams must run before this. It rejects other params types and a null log type,
        // either of which would otherwise fail here with ClassCastException or
        // NullPointerException.
        LogCollectionRequestSpecParams logCollectionRequestSpecParams = (LogCollectionRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);
        dataOutput.writeByte(logCollectionRequestSpecParams.getLogType().getCode());
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {

        if (!(requestSpecParams instanceof LogCollectionRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be NoiseRequestSpecParams");
        }
        // The instanceof test above guarantees this cast succeeds.
        LogCollectionRequestSpecParams logCollectionRequestSpecParams = (LogCollectionRequestSpecParams) requestSpecParams;

        if (KeyType.SESSION_KEY != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be SESSION_KEY");
        }

        if (logCollectionRequestSpecParams.getLogType() == null) {
            throw new IllegalArgumentException("logCollectionRequestSpecParams.logType must not be null");
        }
    }

}
