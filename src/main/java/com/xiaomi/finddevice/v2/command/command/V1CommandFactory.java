/*
 * Holds helpers shared by the V1 factories. One decrypts a cipher part with the device secret key
 * and a caller-supplied IV, and returns the plaintext as a DataInputStream. The others pick which
 * public key must verify a command from its CommandType, using key1 for types in IMPORTANT_CMD_SET
 * and key2 otherwise. They then return a Signature already initialised for verification.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import miui.cloud.common.XLogger;

public abstract class V1CommandFactory extends CommandFactory {

    /**
     * Command types whose signatures must verify with key1. WIPE is its only member.
     */
    private static final Set<CommandType> IMPORTANT_CMD_SET =
            new HashSet<CommandType>();
    static {
        IMPORTANT_CMD_SET.add(CommandType.WIPE);
    }

    protected V1CommandFactory(Context context) {
        super(context);
    }

    /**
     * The algorithm name comes from the key's description. Every JCE failure, including a padding
     * error from a wrong key, is wrapped in DecryptionException so callers handle one type.
     */
    protected DataInputStream decodeCipherPart(byte[] cipherPart, FindDeviceSecretKey key, byte[] iv) throws DecryptionException {
        byte[] plainPart;
        try {
            Cipher cipher = Cipher.getInstance(key.getKeyDescription().encryptAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            plainPart = cipher.doFinal(cipherPart);
        } catch (NoSuchAlgorithmException e) {
            throw new DecryptionException(e);
        } catch (NoSuchPaddingException e) {
            throw new DecryptionException(e);
        } catch (InvalidKeyException e) {
            throw new DecryptionException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new DecryptionException(e);
        } catch (IllegalBlockSizeException e) {
            throw new DecryptionException(e);
        } catch (BadPaddingException e) {
            throw new DecryptionException(e);
        }

        // The whole plaintext is held in memory and exposed as a stream.
        return new DataInputStream(
                new ByteArrayInputStream(plainPart));
    }

    /**
     * Resolves the type to its key, then builds a verifier. An unmapped type raises
     * BadCommandInfoException.
     */
    protected static <T> Signature getSignatureVerifierByType(T type, Map<T, CommandType> typeMap, FindDevicePublicKey key1, FindDevicePublicKey key2) throws BadCommandInfoException, VerifySignatureException {
        return getSignatureVerifierByKey(getSignatureKeyByType(type, typeMap, key1, key2));
    }

    /**
     * The returned Signature is in verify mode. The caller must feed the signed bytes with update
     * and then call verify.
     */
    protected static Signature getSignatureVerifierByKey(final FindDevicePublicKey key) throws VerifySignatureException {
        Signature signature;
        try {
            signature = Signature.getInstance(key.getKeyDescription().signAlgorithm);
            signature.initVerify(key);
        } catch (NoSuchAlgorithmException e) {
            throw new VerifySignatureException(e);
        } catch (InvalidKeyException e) {
            throw new VerifySignatureException(e);
        }
        return signature;
    }

    /**
     * For example, a type mapped to WIPE returns key1, while one mapped to LOCK returns key2.
     */
    protected static <T> FindDevicePublicKey getSignatureKeyByType(T type, Map<T, CommandType> typeMap, FindDevicePublicKey key1, FindDevicePublicKey key2) throws BadCommandInfoException {
        CommandType commandType = getCommandTypeOrThrow(type, typeMap);
        FindDevicePublicKey signatureKey ;
        if (IMPORTANT_CMD_SET.contains(commandType)) {
            signatureKey = key1;
            XLogger.log("Important command. Signed with key1. ");
        } else {
            signatureKey = key2;
            XLogger.log("Ordinary command. Signed with key2");
        }

        return signatureKey;
    }
}
