/*
 * Derives a per-user identifier by hashing the secure Android ID plus a fixed salt with SHA-1,
 * Base64-encoding the 20-byte digest and appending "@" and the calling user id. Which encoding is
 * used depends on whether Build.DEVICE, lowercased, is in a fixed set filled once by the static
 * initializer. Listed devices get the default-charset, line-wrapped form; all others get the
 * UTF-8, unwrapped form.
 */
package com.xiaomi.finddevice.v2.devicecredential;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class CloudIdUtil {
    /**
     * Filled only in the static initializer and only read afterwards. Entries are lowercase so
     * they match the lowercased Build.DEVICE.
     */
    private static final Set<String> sCloudIdV1DeviceSet = new HashSet<>();

    public static String getCloudId(Context context) {
        String salt = "9261068627204299";
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // With no Android ID there is nothing to hash, so callers get null rather than an
        // exception.
        if (androidId == null) {
            return null;
        }
        // For the same Android ID the two forms never compare equal. The 20-byte digest encodes to
        // 28 characters; with DEFAULT a newline follows them before "@", with NO_WRAP it does not.
        if (sCloudIdV1DeviceSet.contains(Build.DEVICE.toLowerCase())) {
            return getSha1EncodeDefault(androidId + salt) + "@" + UserHandle.getCallingUserId();
        }
        return getSha1EncodeNoWrap(androidId + salt) + "@" + UserHandle.getCallingUserId();
    }

    /**
     * Hashes the bytes from the platform default charset and encodes with Base64.DEFAULT, so the
     * result ends in a line break. A missing SHA1 provider surfaces as an unchecked
     * IllegalStateException out of getCloudId.
     */
    private static String getSha1EncodeDefault(String str) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(str.getBytes()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to get sha1");
        }
    }

    /**
     * Hashes explicit UTF-8 bytes and encodes with NO_WRAP, giving exactly 28 characters with no
     * line break. Both checked failures become unchecked IllegalStateExceptions.
     */
    private static String getSha1EncodeNoWrap(String str) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to get sha1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("failed to encode utf-8");
        }
    }

    static {
        sCloudIdV1DeviceSet.add("cmi");
        sCloudIdV1DeviceSet.add("umi");
        sCloudIdV1DeviceSet.add("lmi");
        sCloudIdV1DeviceSet.add("picasso");
        sCloudIdV1DeviceSet.add("phoenix");
        sCloudIdV1DeviceSet.add("phoenixin");
        sCloudIdV1DeviceSet.add("vangogh");
        sCloudIdV1DeviceSet.add("monet");
        sCloudIdV1DeviceSet.add("toco");
        sCloudIdV1DeviceSet.add("merlin");
        sCloudIdV1DeviceSet.add("curtana");
        sCloudIdV1DeviceSet.add("durandal");
        sCloudIdV1DeviceSet.add("excalibur");
        sCloudIdV1DeviceSet.add("joyeuse");
        sCloudIdV1DeviceSet.add("gram");
        sCloudIdV1DeviceSet.add("cas");
        sCloudIdV1DeviceSet.add("apollo");
        sCloudIdV1DeviceSet.add("angelica");
        sCloudIdV1DeviceSet.add("angelicain");
        sCloudIdV1DeviceSet.add("angelican");
        sCloudIdV1DeviceSet.add("cattail");
        sCloudIdV1DeviceSet.add("dandelion");
        sCloudIdV1DeviceSet.add("lancelot");
        sCloudIdV1DeviceSet.add("shiva");
        sCloudIdV1DeviceSet.add("lime");
        sCloudIdV1DeviceSet.add("citrus");
        sCloudIdV1DeviceSet.add("cannong");
        sCloudIdV1DeviceSet.add("cannon");
        sCloudIdV1DeviceSet.add("gauguin");
        sCloudIdV1DeviceSet.add("cezanne");
        sCloudIdV1DeviceSet.add("atom");
        sCloudIdV1DeviceSet.add("bomb");
        sCloudIdV1DeviceSet.add("cetus");
        sCloudIdV1DeviceSet.add("venus");
    }
}
