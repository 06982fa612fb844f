/*
 * Encodes a WatchSeekerGetOfflineRootKeyRequestSpecParams request into a binary payload and
 * validates its parameters. checkParams enforces the type and field rules that buildPayload
 * depends on. buildPayload casts without a check and reads the strings with no null guards, and
 * nothing here makes callers run checkParams first. The payload is the length-prefixed UTF-8
 * target id, then the offline find sequence as an 8-byte long, then the length-prefixed UTF-8
 * session key sequence.
 */
package offline;

import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import app.crypto.CryptoPrimitives;

import wearable.protocol.KeyType;

import app.uwb.codec.MessageCodec;

import protocol.spec.RequestSpecParams;
import protocol.spec.WatchSeekerGetOfflineRootKeyRequestSpecParams;
import wearable.protocol.Region;

public class OfflineEnableCodec extends MessageCodec {
    /**
     * A single stateless shared instance, which getInstance returns every time.
     */
    public static final OfflineEnableCodec INSTANCE = new OfflineEnableCodec();

    public static OfflineEnableCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        WatchSeekerGetOfflineRootKeyRequestSpecParams spec = (WatchSeekerGetOfflineRootKeyRequestSpecParams) requestSpecParams;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        // getBytes with a charset name can throw UnsupportedEncodingException, a subclass of
        // IOException, which this method declares.
        byte[] targetFidBytes = spec.getTargetFid().getBytes("UTF-8");
        dos.write(CryptoPrimitives.lengthPrefix(targetFidBytes));

        // DataOutputStream writes the long big-endian, so the sequence always takes exactly 8
        // bytes, whatever its value.
        dos.writeLong(spec.getOfflineFindSeq());

        byte[] sessionKeySeqBytes = spec.getSessionKeySeq().getBytes("UTF-8");
        dos.write(CryptoPrimitives.lengthPrefix(sessionKeySeqBytes));

        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        if (!(requestSpecParams instanceof WatchSeekerGetOfflineRootKeyRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be OfflineEnableRequestSpecParams");
        }

        WatchSeekerGetOfflineRootKeyRequestSpecParams params = (WatchSeekerGetOfflineRootKeyRequestSpecParams) requestSpecParams;

        // Only requests with key type NONE and the Region.ALL component code pass these two
        // checks.
        if (KeyType.NONE != requestSpecParams.getKeyType()) {
            throw new IllegalArgumentException("requestSpecParams.keyType must be NONE");
        }
        if (params.getTargetComponentId() != Region.ALL.getCode()) {
            throw new IllegalArgumentException("requestSpecParams.targetComponentId must be 00");
        }
        if (StringUtils.isNullOrEmpty(params.getTargetFid())) {
            throw new IllegalArgumentException("watchSeekerGetOfflineRootKeyRequestSpecParams.targetFid must be not null");
        }
        // Zero and negative sequence numbers are rejected, so 0 fails and 1 passes.
        if (params.getOfflineFindSeq() <= 0) {
            throw new IllegalArgumentException("watchSeekerGetOfflineRootKeyRequestSpecParams.offlineFindSeq must be > 0");
        }
        if (StringUtils.isNullOrEmpty(params.getSessionKeySeq())) {
            throw new IllegalArgumentException("watchSeekerGetOfflineRootKeyRequestSpecParams.sessionKeySeq must be not null");
        }
    }
}
