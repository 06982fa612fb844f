/*
 * Wraps a PublicKey parsed from a hex string, together with a description of its key type,
 * signature length and signature algorithm. The key type from the description drives parsing; a
 * missing description uses the DSA defaults. The PublicKey methods forward to the parsed key, and
 * the description can be written back out as JSON under the same keys it is read from.
 */
package com.xiaomi.finddevice.v2;

import app.device.common.SignatureVerifier;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDevicePublicKey implements PublicKey {
    /**
     * Defaults of DSA key type, signature length 40 and DSA algorithm apply whenever no JSON
     * description is given.
     */
    public static class KeyDescription {
        public String keyType;
        public int signLen;
        public String signAlgorithm;
        //CHECKSTYLE:OFF: DesignForExtension
        public KeyDescription() {
            keyType = "DSA";
            signLen = 40;
            signAlgorithm = "DSA";
        }
        //CHECKSTYLE:ON: DesignForExtension
    }

    private static final String KEY_DES_KEY_TYPE = "keyType";
    private static final String KEY_DES_SIGN_LEN = "signLength";
    private static final String KEY_DES_SIGN_ALGORITHM = "signAlgorithm";

    private PublicKey mKey;
    private KeyDescription mKeyDescription = new KeyDescription();

    public FindDevicePublicKey(String keyHexString) throws FindDeviceKey.BadKeyInfoException {
        constructKey(keyHexString, mKeyDescription.keyType);
    }

    public FindDevicePublicKey(String keyHexString, JSONObject keyDescription) throws FindDeviceKey.BadKeyInfoException {
        try {
            mKeyDescription.keyType = keyDescription.getString(KEY_DES_KEY_TYPE);
            // Negative lengths are clamped, so a description with signLength -5 stores 0. Any
            // missing or mistyped field raises BadKeyInfoException before the key is parsed.
            mKeyDescription.signLen = Math.max(0, keyDescription.getInt(KEY_DES_SIGN_LEN));
            mKeyDescription.signAlgorithm = keyDescription.getString(KEY_DES_SIGN_ALGORITHM);
        } catch (JSONException e) {
            throw new FindDeviceKey.BadKeyInfoException("Bad key description. ", e);
        }
        constructKey(keyHexString, mKeyDescription.keyType);
    }

    private void constructKey(String keyHexString, String keyType) throws FindDeviceKey.BadKeyInfoException {
        // A null result from the parser, which covers a bad hex string or an unsupported key type,
        // becomes BadKeyInfoException, so a constructed object always has a non-null mKey.
        mKey = SignatureVerifier.parsePublicKey(keyHexString, keyType);
        if (mKey == null) {
            throw new FindDeviceKey.BadKeyInfoException("Bad key type or hex. ");
        }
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

    /**
     * Returns the live description object, so changes made through it show up in later
     * getKeyDescriptionJSON output.
     */
    public KeyDescription getKeyDescription() {
        return mKeyDescription;
    }

    public JSONObject getKeyDescriptionJSON() {
        Map<String, Object> constructor = new HashMap<>();
        constructor.put(KEY_DES_KEY_TYPE, mKeyDescription.keyType);
        constructor.put(KEY_DES_SIGN_LEN, mKeyDescription.signLen);
        constructor.put(KEY_DES_SIGN_ALGORITHM, mKeyDescription.signAlgorithm);
        // Wrapping a Map gives a JSONObject with the keys keyType, signLength and signAlgorithm,
        // the same keys the JSON constructor reads.
        return (JSONObject) JSONObject.wrap(constructor);
    }

    public String getKeyHexString() {
        return SignatureVerifier.publicKeyToHex(mKey);
    }
}
