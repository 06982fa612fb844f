/*
 * Encodes the bind request. checkParams validates a BindRequestSpecParams. buildPayload serializes
 * the findMy timing fields, then one record per region of per-device encrypted content.
 * packBindParams separately serializes the key material and the account fields. All writes go
 * through a DataOutputStream over a ByteArrayOutputStream, so multi-byte numbers are big-endian
 * and fields are concatenated in exactly the order written. One shared INSTANCE is handed out by
 * getInstance.
 */
package app.uwb.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import app.crypto.CryptoPrimitives;

import protocol.spec.BindRequestSpecParams;
import protocol.spec.RequestSpecParams;

import android.text.TextUtils;

import wearable.protocol.KeyType;
import wearable.protocol.Region;

public class BindRequestSpec extends MessageCodec {

    public static final BindRequestSpec INSTANCE = new BindRequestSpec();


    /**
     * Builds the key block in this order: three length-prefixed keys, the length-prefixed
     * accessory public key, the raw version bytes, the length-prefixed result of
     * CryptoPrimitives.md5Of on the account id, then the length-prefixed mask identifier. It runs
     * no checks of its own; null fields and a version other than 2 bytes are rejected only in
     * checkParams.
     */
    public static byte[] packBindParams(BindRequestSpecParams bindRequestSpecParams) throws IOException, NoSuchAlgorithmException {
        byte[] primaryKey = bindRequestSpecParams.getPrimaryKey();
        byte[] secondaryKey = bindRequestSpecParams.getSecondaryKey();
        byte[] thirdKey = bindRequestSpecParams.getThirdKey();
        byte[] accessoryPublicKey = bindRequestSpecParams.getAccessoryPublicKey();
        byte[] publicKeyVersion = bindRequestSpecParams.getAccessoryPublicKeyVersion();
        byte[] accountId = CryptoPrimitives.md5Of(bindRequestSpecParams.getAccountId());
        String accountMaskIdentifier = bindRequestSpecParams.getAccountMaskIdentifier();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);

        dataOutput.write(CryptoPrimitives.lengthPrefix(primaryKey));
        dataOutput.write(CryptoPrimitives.lengthPrefix(secondaryKey));
        dataOutput.write(CryptoPrimitives.lengthPrefix(thirdKey));
        dataOutput.write(CryptoPrimitives.lengthPrefix(accessoryPublicKey));
        // Written without a length prefix, so its width is fixed only by checkParams requiring
        // exactly 2 bytes. Any other length would shift every field after it.
        dataOutput.write(publicKeyVersion);
        dataOutput.write(CryptoPrimitives.lengthPrefix(accountId));
        // getBytes() uses the platform default charset; a null identifier throws
        // NullPointerException here.
        dataOutput.write(CryptoPrimitives.lengthPrefix(accountMaskIdentifier.getBytes()));
        return out.toByteArray();
    }

    public static BindRequestSpec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] buildPayload(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {

        // Direct cast: a params object of another type fails here with ClassCastException, while
        // checkParams reports the wrong type with a clear message.
        BindRequestSpecParams bindRequestSpecParams = (BindRequestSpecParams) requestSpecParams;

        Map<Region, byte[]> regionEncryptContentListMap = bindRequestSpecParams.getDeviceEncryptContentMap();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(out);

        // Fixed header of 24 bytes: an int (4), a long (8), then three ints (4 each), all
        // big-endian.
        dataOutput.writeInt(bindRequestSpecParams.getFindMyIndexRange());
        dataOutput.writeLong(bindRequestSpecParams.getFindMySeqno());
        dataOutput.writeInt(bindRequestSpecParams.getNextEidRoll());
        dataOutput.writeInt(bindRequestSpecParams.getFindMyTotalDuration());
        dataOutput.writeInt(bindRequestSpecParams.getStopFindMyWhenBatteryLevelLower());

        // One record per region: a single code byte, then the length-prefixed content. Records
        // follow the map's iteration order, so the wire order depends on the Map implementation
        // the params supply. An empty map would leave only the 24-byte header.
        for (Map.Entry<Region, byte[]> encryptContentListEntry : regionEncryptContentListMap.entrySet()) {
            Region key = encryptContentListEntry.getKey();
            byte[] value = encryptContentListEntry.getValue();
            // writeByte keeps only the low 8 bits of the code.
            dataOutput.writeByte(key.getCode());

            dataOutput.write(CryptoPrimitives.lengthPrefix(value));
        }
        return out.toByteArray();
    }

    @Override
    public void checkParams(RequestSpecParams requestSpecParams) {
        // The type test comes first so the cast below cannot throw ClassCastException.
        if (!(requestSpecParams instanceof BindRequestSpecParams)) {
            throw new IllegalArgumentException("requestSpecParams must be BindRequestSpecParams");
        }
        BindRequestSpecParams bindRequestSpecParams = ((BindRequestSpecParams) requestSpecParams);

        if (bindRequestSpecParams.getPrimaryKey() == null) {
            throw new IllegalArgumentException("bindRequestSpecParams.primaryKey is null");
        }

        if (bindRequestSpecParams.getSecondaryKey() == null) {
            throw new IllegalArgumentException("bindRequestSpecParams.secondaryKey is null");
        }

        if (bindRequestSpecParams.getThirdKey() == null) {
            throw new IllegalArgumentException("bindRequestSpecParams.thirdKey is null");
        }

        if (bindRequestSpecParams.getAccessoryPublicKey() == null) {
            throw new IllegalArgumentException("bindRequestSpecParams.accessoryPublicKey is null");
        }

        if (bindRequestSpecParams.getAccessoryPublicKeyVersion() == null) {
            throw new IllegalArgumentException("bindRequestSpecParams.accessoryPublicKeyVersion is null");
        }

        // packBindParams writes the version raw, so this exact length keeps the fields after it
        // aligned.
        if (bindRequestSpecParams.getAccessoryPublicKeyVersion().length != 2) {
            throw new IllegalArgumentException("bindRequestSpecParams.accessoryPublicKeyVersion length must be 2");
        }

        // TextUtils.isEmpty is true for both null and the empty string, so both fail here, and the
        // same holds for the mask identifier below.
        if (TextUtils.isEmpty(bindRequestSpecParams.getAccountId())) {
            throw new IllegalArgumentException("bindRequestSpecParams.accountId is null");
        }

        if (TextUtils.isEmpty(bindRequestSpecParams.getAccountMaskIdentifier())) {
            throw new IllegalArgumentException("bindRequestSpecParams.accountMaskIdentifier is null");
        }

        // Bind must carry key type NONE and target component 0; any other value is refused.
        if (bindRequestSpecParams.getKeyType() != KeyType.NONE) {
            throw new IllegalArgumentException("bindRequestSpecParams.keyType must be NONE");
        }

        if (bindRequestSpecParams.getTargetComponentId() != 0) {
            throw new IllegalArgumentException("bindRequestSpecParams.targetComponentId must be 00");
        }

        // Null and empty maps both fail, so once this passes buildPayload writes at least one
        // region record.
        if (bindRequestSpecParams.getDeviceEncryptContentMap() == null || bindRequestSpecParams.getDeviceEncryptContentMap().isEmpty()) {
            throw new IllegalArgumentException("bindRequestSpecParams.deviceEncryptContentMap is null or empty");
        }
    }
}
