/*
 * Shared steps for encrypted, signed payloads: handleCommand hands everything to the subclass's
 * build. build can use decryptPart to open a cipher block, selectVerificationKey to pick the
 * server key by command type, and createVerifier to get a Signature ready for that key. Each
 * helper turns a GeneralSecurityException into this package's decrypt or verify exception.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;

import finddevice.GatewayConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * A command built from an encrypted, signed payload: the content is decrypted with the session's
 * secret key, and the signature checked with one of the two server keys (key 1 for the important
 * commands, that is erase; key 2 for the others).
 */
public abstract class VerifiedCommand extends BaseCommand {

    public VerifiedCommand(Context context) {
        super(context);
    }

    /**
     * Subclasses parse, decrypt and verify the payload here; every parameter arrives unchanged
     * from handleCommand.
     */
    public abstract CommandBase2 build(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs,
                                       FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                       FindDevicePublicKey spub2,
                                       GatewayConfig smsGateways) throws CommandFormatException, CommandDecryptException, CommandRejectedException, CommandVerifyException;

    @Override
    public CommandBase2 handleCommand(Bundle content, String uid, FindDeviceStatus.CommandSeqs seqs,
                                      FindDeviceSecretKey skey, FindDevicePublicKey spub1,
                                      FindDevicePublicKey spub2,
                                      GatewayConfig smsGateways) throws CommandFormatException, CommandRejectedException, CommandDecryptException, CommandVerifyException {
        return build(content, uid, seqs, skey, spub1, spub2, smsGateways);
    }

    /**
     * Decrypts the whole part in one doFinal with the key's own algorithm and the given iv. A
     * wrong key, bad padding or an unknown algorithm all surface as CommandDecryptException, and
     * the plaintext comes back as a stream to read fields from.
     */
    public static DataInputStream decryptPart(byte[] cipherPart, FindDeviceSecretKey key, byte[] iv) throws CommandDecryptException {
        try {
            Cipher cipher = Cipher.getInstance(key.getKeyDescription().encryptAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return new DataInputStream(new ByteArrayInputStream(cipher.doFinal(cipherPart)));
        } catch (GeneralSecurityException e) {
            throw new CommandDecryptException(e);
        }
    }

    public static <T> FindDevicePublicKey selectVerificationKey(T type, Map<T, CommandOptions> commandTypes,
                                                                FindDevicePublicKey key1, FindDevicePublicKey key2) throws CommandFormatException {
        CommandOptions options = lookupCommandType(type, commandTypes);
        // Only ERASE picks key1; any other type found in the table gets key2, so a newly added
        // type is checked with key2 unless this test names it.
        if (options == CommandOptions.ERASE) {
            Logger.info("Important command. Signed with key1. ");
            return key1;
        }
        Logger.info("Ordinary command. Signed with key2. ");
        return key2;
    }

    /**
     * The returned Signature is only initialised for verification; the caller still feeds it the
     * signed bytes and calls verify.
     */
    public static Signature createVerifier(FindDevicePublicKey key) throws CommandVerifyException {
        try {
            Signature signature = Signature.getInstance(key.getKeyDescription().signAlgorithm);
            signature.initVerify(key);
            return signature;
        } catch (GeneralSecurityException e) {
            throw new CommandVerifyException(e);
        }
    }
}
