// Stand-in for the cloud-service app's master app-key provider (authority
// com.miui.cloudservice.provider.MasterAppKeyProvider), a host app on the maker's phones: once the
// user has installed the keybox master key, it makes and keeps each app's AES app keys (16 bytes, by
// version) and hands them out encrypted (RSA/ECB/PKCS1Padding) with the public key the caller sends.
// Keys are kept in memory; without an installed master key it makes none.
package com.miui.cloudservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class MasterAppKeyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.cloudservice.provider.MasterAppKeyProvider";

    /** Set once the user has installed the master key (the keybox's create-or-recover). */
    public boolean masterKeyInstalled;
    /** Each app id's keys, version to Base64 (NO_WRAP). */
    private final Map<String, Map<Long, String>> appKeys = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        if ("getMasterKeyInstallStatus".equals(method)) {
            reply.putBoolean("isInstalled", masterKeyInstalled);
            return reply;
        }
        if (!masterKeyInstalled) {
            return null;
        }
        Map<Long, String> keys = appKeys.computeIfAbsent(extras.getString("appId"), id -> new LinkedHashMap<>());
        try {
            PublicKey caller = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(extras.getString("RSA2048PubKeyBase64NoWrap"), Base64.NO_WRAP)));
            if ("getAppKey".equals(method)) {
                ArrayList<String> list = new ArrayList<>();
                for (Map.Entry<Long, String> key : keys.entrySet()) {
                    list.add(encrypt(caller, key.getKey(), key.getValue()));
                }
                reply.putStringArrayList("encryptedAppKeyBase64NoWrapList", list);
                return reply;
            }
            if ("generateAndSaveAppKey".equals(method)) {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                long version = keys.size() + extras.getInt("appKeyStartVersion") + 1;
                keys.put(version, Base64.encodeToString(key, Base64.NO_WRAP));
                reply.putString("encryptedAppKeyBase64NoWrap", encrypt(caller, version, keys.get(version)));
                return reply;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return null;
    }

    private static String encrypt(PublicKey caller, long version, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, caller);
        String json = new JSONObject().put("appKeyVersion", version).put("appKeyBase64NoWrap", key).toString();
        return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
