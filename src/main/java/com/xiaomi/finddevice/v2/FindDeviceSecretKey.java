/*
 * Wraps raw key bytes decoded from a hex string as an AES SecretKeySpec, plus a description naming
 * the cipher transformation to use with the key. The description is either the default or read
 * from JSON, and it is only stored and written back out here, never applied. Parse failures
 * surface as BadKeyInfoException.
 */
package com.xiaomi.finddevice.v2;

import app.device.common.SignatureVerifier;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDeviceSecretKey extends FindDeviceKey implements SecretKey {
    /**
     * The default transformation AES/CBC/PKCS5Padding is kept whenever no JSON description is
     * given.
     */
    public static class KeyDescription {
        public String encryptAlgorithm;
        //CHECKSTYLE:OFF: DesignForExtension
        public KeyDescription() {
            encryptAlgorithm = "AES/CBC/PKCS5Padding";
        }
        //CHECKSTYLE:ON: DesignForExtension
    }

    private static final String FIND_DEVICE_KEY_TYPE = "AES";

    private static final String KEY_DES_ENCRYPT_ALGORITHM = "encryptAlgorithm";

    private Key mKey;
    private KeyDescription mKeyDescription = new KeyDescription();

    public FindDeviceSecretKey(String keyHexString) throws BadKeyInfoException {
        constructKey(keyHexString);
    }

    public FindDeviceSecretKey(String keyHexString, JSONObject keyDescription) throws BadKeyInfoException {
        try {
            mKeyDescription.encryptAlgorithm = keyDescription.getString(KEY_DES_ENCRYPT_ALGORITHM);
        } catch (JSONException e) {
            throw new BadKeyInfoException("Bad key description. ", e);
        }
        constructKey(keyHexString);
    }

    private void constructKey(String keyHexString) throws BadKeyInfoException {
        // A hex string that fails to decode gives null, which becomes BadKeyInfoException; the key
        // algorithm is always AES, whatever the description says.
        byte[] key = SignatureVerifier.fromHex(keyHexString);
        if (key == null) {
            throw new BadKeyInfoException("Bad key hex. ");
        }
        mKey = new SecretKeySpec(key, FIND_DEVICE_KEY_TYPE);
    }

    @Override
    public String getAlgorithm() {
        return mKey.getAlgorithm();
    }

    @Override
    public byte[] getEncoded() {
        return mKey.getEncoded();
    }

    @Override
    public String getFormat() {
        return mKey.getFormat();
    }

    public KeyDescription getKeyDescription() {
        return mKeyDescription;
    }

    public JSONObject getKeyDescriptionJSON() {
        Map<String, Object> constructor = new HashMap<>();
        constructor.put(KEY_DES_ENCRYPT_ALGORITHM, mKeyDescription.encryptAlgorithm);
        return (JSONObject) JSONObject.wrap(constructor);
    }

    public String getKeyHexString() {
        // Re-wraps the encoded bytes as AES and hex-encodes them, giving back a hex form of the
        // bytes the constructor decoded.
        SecretKeySpec key = new SecretKeySpec(mKey.getEncoded(), FIND_DEVICE_KEY_TYPE);
        return SignatureVerifier.toHex(key.getEncoded());
    }
}
