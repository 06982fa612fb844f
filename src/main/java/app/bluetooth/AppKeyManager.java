/*
 * Obtains, caches and applies a versioned app key that the content provider at AUTHORITY holds for
 * this app. Each provider request carries the public half of RSA_KEY_PAIR, which is built once
 * when the class loads. The provider encrypts its replies to that key, and the private half
 * decrypts them into JSON holding a Base64 key and its version. Decrypted keys are merged into one
 * version-to-key JSON map stored under SP_KEY_APP_KEYS, and each read-modify-write of that map
 * holds LOCK. getAppKey tries the local store, then the provider's stored keys, then asks the
 * provider to create a key; the key it returns then AES-encrypts a root key from EidGenerator.
 */
package app.bluetooth;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.xiaomi.finddevice.v2.SpStorage;

import java.security.KeyPair;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.xiaomi.finddevice.common.util.SecureDataManager;
import app.proxy.Logger;
import crypto4.CryptoException;
import org.json.JSONException;
import org.json.JSONObject;

import encoding.Base64Util;
import com.xiaomi.accountsdk.request.CipherException;
import util.common.AesCoder;
import util.common.RsaCoder;

public class AppKeyManager {
    public static final String AUTHORITY = "com.miui.cloudservice.provider.MasterAppKeyProvider";
    public static final String SECURITY_PROVIDER = "BC";
    public static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
    public static final String TAG = "RootKeyUtils";
    public static final String SP_KEY_APP_KEYS = "device_app_key_and_version_v2";
    /**
     * Guards the read-merge-write of the stored key map. The read method also takes this lock,
     * which works because Java monitors are reentrant, so setDeviceAppKeyVersionToSp can call it
     * while already holding LOCK.
     */
    public static final Object LOCK = new Object();

    static {
        try {
            // Runs once per class load, so every provider call in this process sends the same
            // public key and decrypts replies with the matching private key. A failure here is
            // rethrown unchecked, which surfaces as ExceptionInInitializerError and leaves the
            // class unusable.
            RSA_KEY_PAIR = RsaCoder.generateKeyPair(2048);
        } catch (CipherException e) {
            throw new RuntimeException(e);
        }
    }

    public static void clearDeviceAppKeys(final Context context) {
        // With null stored in place of the JSON, getDeviceAppKeyVersionsFromSp finds no string and
        // returns null, which getAppKey treats as having no local keys.
        SpStorage.get(context).edit().putString(SP_KEY_APP_KEYS, null).apply();
    }

    public static void setDeviceAppKeyVersionToSp(Context context, AppKey appKey) {
        synchronized (LOCK) {
            try {
                // Merges rather than overwrites: existing versions are kept, and the given version
                // replaces any key already stored for it. Example: stored {"3":"k3"} plus version
                // 5 gives {"3":"k3","5":"k5"}.
                Map<Long, String> curMap = getDeviceAppKeyVersionsFromSp(context);
                if (curMap == null) {
                    curMap = new HashMap<>();
                }
                curMap.put(appKey.version, appKey.appKey);
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<Long, String> entry : curMap.entrySet()) {
                    // JSON object keys are strings, so each version is written as its decimal text
                    // and parsed back with Long.parseLong on read.
                    jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                SpStorage.get(context).edit().putString(SP_KEY_APP_KEYS, jsonObject.toString()).apply();
            } catch (Exception ex) {
                Logger.warn("setDeviceAppKeyVersionToSp happen exception", ex);
            }
        }
    }

    /**
     * Asks the provider to create and save a new key for this app and returns the decrypted reply
     * JSON, from which getAppKey reads appKeyBase64NoWrap and appKeyVersion. It returns null on
     * any failure, including a null reply bundle, which fails at getString and is caught below.
     */
    public static JSONObject generateAppKey(Context ctx) {
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).build();
        Bundle params = new Bundle();
        params.putString("packageName", "com.xiaomi.finddevice");
        params.putString("appId", "finddevice");
        params.putString("nameSpace", "finddevice");
        params.putInt("appKeyStartVersion", 0);
        params.putString("RSA2048PubKeyBase64NoWrap", Base64.encodeToString(RSA_KEY_PAIR.getPublic().getEncoded(), Base64.NO_WRAP));
        try {
            ContentResolver resolver = ctx.getContentResolver();
            Bundle encryped = resolver.call(uri, "generateAndSaveAppKey", null, params);
            logBundle("generateKey encrypted bundle=", encryped);
            String encrypted = encryped.getString("encryptedAppKeyBase64NoWrap");
            Logger.verbose("encryptedAppKeyBase64NoWrap=" + encrypted);
            // The reply is Base64 of RSA ciphertext made with the public key sent above, so
            // decrypting it with the private half yields the JSON text.
            return new JSONObject(new String(RsaCoder.decrypt(Base64.decode(encrypted, Base64.NO_WRAP), RSA_KEY_PAIR.getPrivate())));
        } catch (Exception e) {
            Logger.warn("encrypted Exception " + e);
            return null;
        }
    }

    /**
     * Returns the stored version-to-key map, or null both when nothing is stored and when the
     * stored text is not valid JSON, so callers cannot tell those two cases apart. An empty map
     * comes back when the stored object is {}.
     */
    public static Map<Long, String> getDeviceAppKeyVersionsFromSp(Context context) {
        synchronized (LOCK) {
            String jsonStr = SpStorage.get(context).getString(SP_KEY_APP_KEYS, null);
            Logger.info("getAllDeviceAppKeyVersionsFromSp hasJsonStr=" + (jsonStr != null));
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Map<Long, String> result = new HashMap<>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        result.put(Long.parseLong(key), jsonObject.getString(key));
                    }
                    return result;
                } catch (JSONException e) {
                    Logger.warn("getAllDeviceAppKeyVersionsFromSp happen Exception", e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Downloads every key the provider holds for this app, caches all of them locally, and returns
     * the one matching version. A version of -1 asks for the highest version received instead.
     * Returns null when nothing matches or nothing decrypts. Unlike generateAppKey, the provider
     * call itself is outside any try, so its exceptions reach the caller.
     */
    public static AppKey fetchAppKeysFromCloud(Context context, long version) {
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).build();
        Bundle params = new Bundle();
        params.putString("packageName", "com.xiaomi.finddevice");
        params.putString("appId", "finddevice");
        params.putString("nameSpace", "finddevice");
        params.putInt("appKeyStartVersion", 0);
        params.putString("RSA2048PubKeyBase64NoWrap", Base64.encodeToString(RSA_KEY_PAIR.getPublic().getEncoded(), Base64.NO_WRAP));
        ContentResolver cResolver = context.getContentResolver();
        // A null reply bundle is treated like an empty list.
        Bundle encryped = cResolver.call(uri, "getAppKey", null, params);
        logBundle("getAppKey bundle=", encryped);
        List<String> encryptedList = encryped != null ? encryped.getStringArrayList("encryptedAppKeyBase64NoWrapList") : null;
        Logger.warn("getAppKey encrypteds=" + encryptedList);
        Map<Long, String> keyMap = new HashMap<>();
        AppKey result = null;
        if (encryptedList != null) {
            try {
                // Decryption or parsing stops at the first bad entry; entries decrypted before it
                // stay in keyMap and are still cached below.
                for (String encrypted : encryptedList) {
                    String ss = new String(RsaCoder.decrypt(Base64.decode(encrypted, Base64.NO_WRAP), RSA_KEY_PAIR.getPrivate()));
                    Logger.warn(TAG, "appkey decrypted");
                    JSONObject jsonObject = new JSONObject(ss);
                    long keyVersion = jsonObject.getLong("appKeyVersion");
                    String appKey = jsonObject.getString("appKeyBase64NoWrap");
                    keyMap.put(keyVersion, appKey);
                    // -1 is the "latest" marker and never matches here. If two entries share a
                    // version, the later one wins both here and in keyMap.
                    if (version != -1 && version == keyVersion) {
                        result = new AppKey(appKey, keyVersion);
                    }
                }
            } catch (Exception e) {
                Logger.warn("getAppKey Exception---" + e);
            }
        }
        if (!keyMap.isEmpty()) {
            for (Map.Entry<Long, String> entry : keyMap.entrySet()) {
                // Each entry is merged separately, so each one takes LOCK and rewrites the whole
                // stored JSON.
                setDeviceAppKeyVersionToSp(context, new AppKey(entry.getValue(), entry.getKey()));
            }
        }
        if (result != null) {
            return result;
        }
        // A specific version that was not received yields null even when other keys arrived.
        // Example: with versions 3 and 5 received, a request for 4 returns null, while -1 reaches
        // the max below and returns version 5.
        if (version != -1 || keyMap.isEmpty()) {
            return null;
        }
        long key = Collections.max(keyMap.keySet());
        return new AppKey(keyMap.get(key), key);
    }

    /**
     * Checks the local cache first. Only a miss goes to the provider, which also refreshes the
     * cache with everything it returns.
     */
    public static AppKey getAppKeyByVersion(Context context, long version) {
        Logger.info("getAppKeyByVersionFromCloudService by sp");
        AppKey appKey = getAppKeyFromSp(context, version);
        if (appKey != null) {
            return appKey;
        }
        Logger.info("getAppKeyByVersionFromCloudService by cloudservice");
        return fetchAppKeysFromCloud(context, version);
    }

    /**
     * Order is local store, then cloud, then generating a new key. A null from generateAppKey
     * throws JSONException.
     */
    public static AppKey getAppKey(Context context) throws JSONException, CipherException, CryptoException {
        Logger.warn("getAppKeyFromCloudService by sp");
        // When any local keys exist, the newest stored version wins and the provider is not
        // contacted, so a newer key held by the provider is not seen on this path.
        Map<Long, String> versions = getDeviceAppKeyVersionsFromSp(context);
        long latestVersion;
        if (versions != null && !versions.isEmpty()) {
            latestVersion = Collections.max(versions.keySet());
            return new AppKey(versions.get(latestVersion), latestVersion);
        } else {
            Logger.info("getAppKeyFromCloudService by cloudservice");
            AppKey acquired = fetchAppKeysFromCloud(context, -1L);
            if (acquired != null) {
                // fetchAppKeysFromCloud has already cached this key, and storing it again merges
                // into the same map.
                setDeviceAppKeyVersionToSp(context, acquired);
                return acquired;
            }
            Logger.info("getAppKeyFromCloudService by generateKey");
            JSONObject generated = generateAppKey(context);
            if (generated == null) {
                throw new JSONException("generateAppKey returned no key");
            }
            // getString and getLong throw JSONException if the generated reply lacks either field,
            // which matches the declared throws clause.
            acquired = new AppKey(generated.getString("appKeyBase64NoWrap"), generated.getLong("appKeyVersion"));
            setDeviceAppKeyVersionToSp(context, acquired);
            return acquired;
        }
    }

    /**
     * Looks up a single version; returns null when there is no stored map or the version is absent
     * from it.
     */
    public static AppKey getAppKeyFromSp(Context context, long version) {
        Map<Long, String> appKeys = getDeviceAppKeyVersionsFromSp(context);
        if (appKeys == null) {
            return null;
        }
        String keyString = appKeys.get(version);
        return keyString != null ? new AppKey(keyString, version) : null;
    }

    /**
     * Uses the decoded app key as the AES key for AesCoder and returns Base64 of the encrypted
     * root key that EidGenerator produces and stores.
     */
    public static String encryptWithAppKey(Context context, AppKey appKey) throws CryptoException {
        AesCoder aesCoder = new AesCoder(Base64.decode(appKey.appKey, Base64.NO_WRAP));
        byte[] rootKey = EidGenerator.generateAndStoreRootKey();
        return Base64Util.encode(aesCoder.encryptBytes(rootKey));
    }

    public static String encryptWithRootKeyForAccessory(Context context, AppKey appKey, String fid, String iv) throws CryptoException {
        // The app key bytes serve directly as the GCM key. The caller's iv arrives as Base64 and
        // is decoded before use.
        byte[] sessionKey = Base64.decode(appKey.appKey, Base64.NO_WRAP);
        byte[] rootKey = EidGenerator.generateRootKey();
        String encryptedRootKey = Base64Util.encode(AesGcmCipher.encryptWithTag128(sessionKey, Base64Util.decode(iv), rootKey));
        // The logged value is the encrypted root key, not the plaintext.
        Logger.info("getPartsEidListBlock: offline getEncryptedRootKeyForAccessory encryptedKey: " + encryptedRootKey);
        return encryptedRootKey;
    }

    /**
     * Queries the provider for a status flag and returns false when the reply is null or lacks
     * ctaPassedStatus. Unlike isMasterKeyInstalled, it does not catch exceptions from the call.
     */
    public static boolean isCtaPassed(Context context) {
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).build();
        Bundle params = new Bundle();
        params.putString("packageName", "com.xiaomi.finddevice");
        params.putString("appId", "finddevice");
        params.putString("nameSpace", "finddevice");
        params.putInt("appKeyStartVersion", 0);
        ContentResolver cResolver = context.getContentResolver();
        Bundle encryped = cResolver.call(uri, "getFindDeviceCtaPassedStatus", null, params);
        if (encryped != null) {
            return encryped.getBoolean("ctaPassedStatus", false);
        }
        return false;
    }

    /**
     * Sends the same provider query as isCtaPassed, but any exception is logged and reported as
     * false, so false does not distinguish "not installed" from a failed call.
     */
    public static boolean isMasterKeyInstalled(Context context) {
        try {
            Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).build();
            Bundle params = new Bundle();
            params.putString("packageName", "com.xiaomi.finddevice");
            params.putString("appId", "finddevice");
            params.putString("nameSpace", "finddevice");
            params.putInt("appKeyStartVersion", 0);
            ContentResolver cResolver = context.getContentResolver();
            Bundle encryped = cResolver.call(uri, "getMasterKeyInstallStatus", null, params);
            if (encryped != null) {
                return encryped.getBoolean("isInstalled", false);
            }
        } catch (Exception e) {
            Logger.warn("getMasterKeyInstallStatus Exception " + e);
        }
        return false;
    }

    /**
     * Immutable pair of a Base64 (NO_WRAP) key string and its version; the string is decoded only
     * when a key is used for encryption.
     */
    public static class AppKey {
        public final String appKey;
        public final long version;

        public AppKey(String appKey, long version) {
            this.appKey = appKey;
            this.version = version;
        }
    }

    /**
     * Reads the root key stored in encrypted form under root_key and returns SecureDataManager's
     * decryption of it, or null when nothing is stored.
     */
    public static String getRootKey(Context context) {
        String encryptedRootKey = SpStorage.get(context).getString("root_key", null);
        if (encryptedRootKey != null) {
            String rootKey = SecureDataManager.decrypt(context, encryptedRootKey);
            Logger.warn("getRootKey from sp --- ");
            return rootKey;
        }
        return null;
    }

    public static String getRootKeyForFid(Context context, String fid) {
        // Same as getRootKey but keyed per fid, so each fid has its own stored entry; for example,
        // fid abc reads root_key_abc.
        String encryptedRootKey = SpStorage.get(context).getString("root_key_" + fid, null);
        if (encryptedRootKey != null) {
            String rootKey = SecureDataManager.decrypt(context, encryptedRootKey);
            Logger.warn("getRootKey from sp --- ");
            return rootKey;
        }
        return null;
    }

    /**
     * Assigned by the static initializer above. Because this declaration has no initializer of its
     * own, the value set by that earlier block is not overwritten.
     */
    public static KeyPair RSA_KEY_PAIR;

    /**
     * 将Bundle中的所有键值对输出到日志
     */
    public static void logBundle(String tag, Bundle bundle) {
        // A null bundle is logged instead of iterated, so callers may pass a provider reply
        // without checking it.
        if (bundle == null) {
            Logger.verbose(tag, "bundle is null");
            return;
        }
        
        java.util.Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            String valueStr = (value == null) ? "null" : value.toString();
            Logger.verbose(tag, key + " = " + valueStr);
        }
    }
}
