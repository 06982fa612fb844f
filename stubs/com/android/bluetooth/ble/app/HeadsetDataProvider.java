// Stand-in for the system Bluetooth app's headset-data provider (authority
// com.android.bluetooth.ble.app.headsetdata.provider), a host app on the maker's phones: it keeps the
// status of the headsets paired with the phone (mac, type, model, serial number, parts) and answers
// "getHeadsetStatus" for a mac with that status as JSON, encrypted for the caller with the RSA public key
// it sends (RSA/ECB/PKCS1Padding in key-size blocks, Base64 NO_WRAP). A mac it does not hold gets null.
// The same encryption serves the reports it sends to the find-device app's headset provider.
package com.android.bluetooth.ble.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class HeadsetDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.bluetooth.ble.app.headsetdata.provider";

    private final Map<String, JSONObject> headsets = new ConcurrentHashMap<>();

    /** A headset paired with the phone, with the status the Bluetooth app keeps for it (its "mac" names it). */
    public void putHeadset(JSONObject status) {
        headsets.put(status.optString("mac"), status);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        JSONObject status = extras == null ? null : headsets.get(String.valueOf(extras.getString("mac")));
        if (!"getHeadsetStatus".equals(method) || status == null) {
            return null;
        }
        Bundle reply = new Bundle();
        reply.putString("encryptedData", encrypt(extras.getString("pubkey"), status));
        return reply;
    }

    /** A headset status encrypted for the holder of an RSA public key (X.509, Base64), as this app sends it. */
    public static String encrypt(String publicKeyBase64, JSONObject status) {
        try {
            RSAPublicKey caller = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, caller);
            byte[] plain = status.toString().getBytes(StandardCharsets.UTF_8);
            int block = caller.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += block) {
                out.write(cipher.doFinal(plain, offset, Math.min(block, plain.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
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
