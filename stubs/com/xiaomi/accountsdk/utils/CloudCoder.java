// Stand-in for com.xiaomi.accountsdk.utils.CloudCoder of the maker's account SDK (sign-in; outside code
// the tree lacks): one-way hashing of device identifiers (SHA-1, URL-safe Base64 without padding).
package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CloudCoder {
    private CloudCoder() {
    }

    public static String hashDeviceInfo(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA1").digest(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(d, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
