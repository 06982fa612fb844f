/*
 * Obtains a versioned app key from a cloud-service content provider and uses it to encrypt a root
 * key. A 2048-bit RSA key pair is made once per class load, and its public half goes to the
 * provider with each request. The provider sends the app key back encrypted under that public key,
 * so only this process's private key can open it. getAppKeyFromCloudService tries a cached copy in
 * SpStorage first, then asks the provider for an existing key, and only then has it generate and
 * save a new one. The result then feeds getEncryptedRootKey.
 */
package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.android.internal.org.bouncycastle.util.encoders.Hex;
import crypto4.CryptoException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.accountsdk.utils.RSACoder;
import com.xiaomi.finddevice.common.util.SecureDataManager;
import com.xiaomi.finddevice.v2.SpStorage;

import java.security.KeyPair;
import java.util.List;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyUtils {
    /**
     * Shared by generateKey and getAppKey, so every request in this process uses the same pair. A
     * response encrypted under it can only be decrypted while this instance lives.
     */
    public static KeyPair keyPair;


    static {
        try {
            keyPair = RSACoder.generateRsaKeyPair(2048);
        } catch (CryptoException e) {
            // A failed key generation here makes class loading fail, so no method of this class
            // can be used.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the key and version as one JSON string, using the same field names that
     * getDeviceAppKeyVersionFromSp reads back. commit writes synchronously. A JSON error is only
     * logged, so nothing is saved.
     */
    public static void setDeviceAppKeyVersionToSp(Context context, AppKeyAndVersion appKeyVersion) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKeyBase64NoWrap", appKeyVersion.appKeyBase64NoWrap);
            jsonObject.put("appKeyVersion", appKeyVersion.appKeyVersion);
            SpStorage.get(context).edit().putString("device_app_key_and_version", jsonObject.toString()).commit();
        } catch (JSONException e) {
            XLogger.loge("setDeviceAppKeyVersionToSp happen exception" , e);
        }

    }

    /**
     * Returns null both when nothing is stored and when the stored JSON lacks either field or
     * cannot be parsed. Callers cannot tell these cases apart.
     */
    public static AppKeyAndVersion getDeviceAppKeyVersionFromSp(Context context) {
        String jsonString = SpStorage.get(context).getString("device_app_key_and_version", null);
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String appKeyBase64NoWrap = jsonObject.getString("appKeyBase64NoWrap");
            long appKeyVersion = jsonObject.getLong("appKeyVersion");
            return new AppKeyAndVersion(appKeyBase64NoWrap, appKeyVersion);
        } catch (JSONException e) {
            XLogger.loge("getDeviceAppKeyVersionFromSp happen Exception" , e);
        }
        return null;
    }

    public static void cleanSpDeviceAppKeyVersion(Context context) {
        // In SharedPreferences a null value removes the key, so the next read returns null.
        SpStorage.get(context).edit().putString("device_app_key_and_version", null).commit();
    }



    /**
     * Asks the provider to create and save a new app key, then returns the decrypted JSON payload.
     * Any exception, including a null bundle or a missing field, is logged and yields null.
     */
    public static JSONObject generateKey(Context context) {
        Uri uri = new Uri.Builder()
                .scheme("content")
                .authority("com.miui.cloudservice.provider.MasterAppKeyProvider")
                .build();
        String packageName = "com.xiaomi.finddevice";

        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        extras.putString("appId", "finddevice");
        extras.putString("nameSpace", "finddevice");
        // The same request fields are sent by getAppKey.
        extras.putInt("appKeyStartVersion", 0);

        String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        extras.putString("RSA2048PubKeyBase64NoWrap", publicKey);

        try {
            Bundle bundle = context.getContentResolver().call(uri, "generateAndSaveAppKey", null, extras);
            String encrypted = bundle.getString("encryptedAppKeyBase64NoWrap");
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // The provider's reply can only be opened by the private key matching the public key
            // sent in extras.
            byte[] key = RSACoder.decrypt(data, keyPair.getPrivate());
            return new JSONObject(new String(key));
        } catch (Exception e) {
            XLogger.loge("encrypted Exception " + e);
        }
        return null;
    }

    /**
     * An appKeyVersion of -1 accepts the first entry in the list. Any other value returns the
     * first entry whose decrypted version matches it. If no entry matches, the result is null.
     */
    public static AppKeyAndVersion getAppKey(Context context, long appKeyVersion) {
        Uri uri = new Uri.Builder()
                .scheme("content")
                .authority("com.miui.cloudservice.provider.MasterAppKeyProvider")
                .build();
        String packageName = "com.xiaomi.finddevice";

        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        extras.putString("appId", "finddevice");
        extras.putString("nameSpace", "finddevice");
        extras.putInt("appKeyStartVersion", 0);

        String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        extras.putString("RSA2048PubKeyBase64NoWrap", publicKey);
        try {
            // This call sits inside the try, so a null bundle or a null list is caught and
            // returns null.
            Bundle bundle = context.getContentResolver().call(uri, "getAppKey", null, extras);
            List<String> encrypteds = bundle.getStringArrayList("encryptedAppKeyBase64NoWrapList");
            XLogger.loge("getAppKey bundle" + encrypteds + "encrypteds" + encrypteds);

            // Each entry is decrypted before its version can be checked. One undecryptable entry
            // ends the whole loop through the catch block.
            for (String encrypted : encrypteds) {
                byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
                String key = new String(RSACoder.decrypt(data, keyPair.getPrivate()));
                XLogger.loge("RootKeyUtils", "appkey decrypted");
                JSONObject appKeyObj = new JSONObject(key);
                long fetchAppKeyVersion = appKeyObj.getLong("appKeyVersion");
                if (appKeyVersion == -1 || appKeyVersion == fetchAppKeyVersion) {
                    String appKeyBase64NoWrap = appKeyObj.getString("appKeyBase64NoWrap");
                    return new AppKeyAndVersion(appKeyBase64NoWrap, fetchAppKeyVersion);
                }
            }

        } catch (Exception e) {
            XLogger.loge("getAppKey Exception---" + e);
        }
        return null;
    }

    /**
     * The lookup order is the stored copy, then any key the provider already holds, then a newly
     * generated key. Only a newly generated key is written to storage here.
     */
    public static AppKeyAndVersion getAppKeyFromCloudService(Context context) throws JSONException, CryptoException, CipherException {
        AppKeyAndVersion appKeyAndVersion = getDeviceAppKeyVersionFromSp(context);
        if (appKeyAndVersion == null) {
            XLogger.loge("getEncryptKeyAndVersion by getAppKey");
            appKeyAndVersion = getAppKey(context, -1);
        }

        if (appKeyAndVersion == null) {
            XLogger.loge("getEncryptKeyAndVersion by generateKey");
            // generateKey may return null, and that is reported as a JSONException here.
            JSONObject jsonObject = generateKey(context);
            if (jsonObject == null) {
                throw new JSONException("generateKey returned no app key");
            }
            String appKeyBase64NoWrap = jsonObject.getString("appKeyBase64NoWrap");
            long appKeyVersion = jsonObject.getLong("appKeyVersion");
            appKeyAndVersion = new AppKeyAndVersion(appKeyBase64NoWrap, appKeyVersion);
            setDeviceAppKeyVersionToSp(context, appKeyAndVersion);
        }
        return appKeyAndVersion;

    }

    /**
     * Skips the stored copy and asks the provider for this exact version. The result is null if
     * the provider does not return that version.
     */
    public static AppKeyAndVersion getAppKeyByVersionFromCloudService(Context context, long appKeyVersion) {
        return getAppKey(context, appKeyVersion);
    }

    /**
     * Uses the Base64 app key bytes as the AES key, encrypts the value returned by
     * EidUtils.getAndSaveRootKey, and returns the ciphertext as lowercase hex.
     */
    public static String getEncryptedRootKey(Context context, AppKeyAndVersion appKeyAndVersion) throws CipherException {
        String aesKey = appKeyAndVersion.appKeyBase64NoWrap;
        AESCoder aesCoder = new AESCoder(Base64.decode(aesKey, Base64.NO_WRAP));
        return Hex.toHexString(aesCoder.encrypt(EidUtils.getAndSaveRootKey()));
    }



        /**
         * The stored "root_key" value is kept encrypted and is opened with SecureDataManager. The
         * result is null when nothing is stored.
         */
        public static String getRootKeyFromSp(Context context) {
            String encryptrootKey = SpStorage.get(context).getString("root_key", null);
            if (encryptrootKey != null) {
                String rootKey = SecureDataManager.decrypt(context, encryptrootKey);
                XLogger.loge("getRootKey from sp --- ");
                return rootKey;
            }
            return null;
        }


    /**
     * An immutable pair holding an app key and its version. It is built from the stored JSON, from
     * provider replies, or from generateKey output.
     */
    public static class AppKeyAndVersion {
        public final String appKeyBase64NoWrap;
        public final long appKeyVersion;

        public AppKeyAndVersion(String appKeyBase64NoWrap, long appKeyVersion) {
            this.appKeyBase64NoWrap = appKeyBase64NoWrap;
            this.appKeyVersion = appKeyVersion;
        }
    }
}
