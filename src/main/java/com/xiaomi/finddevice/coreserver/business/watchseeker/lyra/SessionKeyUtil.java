/*
 * Keeps the current session key state (sequence, hex key, update time, expiry interval) as
 * process-wide static fields shared with the message factory. The class initializer loads these
 * from a JSON string in SpStorage, save writes them back in the same form, and refreshSessionKey
 * clears that stored copy before asking the cloud API for a new key. getAppleIvBytes packs a time
 * and timeout into a 12-byte buffer.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.SpStorage;

import account.auth.CloudApi;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionKeyUtil {
    public static String TAG = SessionKeyUtil.class.getSimpleName();
    public static long sessionSqe;
    public static String sessionKeyHex;
    public static long sessionUpdateTime;
    public static long expireIntervalMillis;

    /**
     * Lays out 8 big-endian bytes of time then 4 bytes of timeout cast to int; a timeout of
     * 4294967301 (2^32 + 5) keeps only its low 32 bits and is written as 5.
     */
    public static byte[] getAppleIvBytes(long time, long timeout) {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.putLong(time);
        buffer.putInt((int) timeout);
        return buffer.array();
    }

    static {
        initByCache();
    }

    public static void initByCache() {
        String json = SpStorage.getString(Application.getCurrent(), SessionKeyUtil.class.getSimpleName());
        // With no stored JSON the fields keep their defaults of 0 and null.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys yield 0 from optLong and an empty string from optString rather than an
            // exception.
            sessionSqe = object.optLong("sessionSqe");
            sessionKeyHex = object.optString("sessionKeyHex");
            sessionUpdateTime = object.optLong("sessionUpdateTime");
            expireIntervalMillis = object.optLong("expireIntervalMillis");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void refreshSessionKey() {
        // The cached copy is wiped first, so if the fetch below fails the stored state stays empty
        // while the in-memory fields are left as they were.
        SpStorage.saveString(Application.getCurrent(), SessionKeyUtil.class.getSimpleName(), "");
        CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
        try {
            cloudApi.getSessionKey();
        } catch (Exception e) {
            Log.e("getDeviceList happen exception", String.valueOf(e.getMessage()));
            throw e;
        } finally {
            // Runs on success and failure alike, so the API object is released even when the
            // exception is rethrown to the caller.
            cloudApi.release();
        }
    }

    public static void save() {
        JSONObject object = new JSONObject();
        try {
            object.put("sessionSqe", sessionSqe);
            object.put("sessionKeyHex", sessionKeyHex);
            object.put("sessionUpdateTime", sessionUpdateTime);
            object.put("expireIntervalMillis", expireIntervalMillis);
            SpStorage.saveString(Application.getCurrent(), SessionKeyUtil.class.getSimpleName(), object.toString());
        } catch (JSONException e) {
            // Wrapped in an unchecked exception, so callers of save need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
    }

    public static String string() {
        return "sessionSqe:" + sessionSqe + "," +
                "sessionKeyHex:" + sessionKeyHex + "," +
                "sessionUpdateTime:" + sessionUpdateTime + "," +
                "expireIntervalMillis:" + expireIntervalMillis;
    }

}
