/*
 * Builds a per-user device identifier from the ANDROID_ID secure setting, salted with SALT, hashed
 * with SHA-1 and Base64-encoded, then joined with '@' to the calling user's id. Which encoder runs
 * depends on whether the lowercased Build.DEVICE is in MI_DEVICE_CODENAMES, and the two encoders
 * give different strings for the same input.
 */
package devicecredential;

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

public class DeviceIdUtil {
    public static final String SALT = "YOUR_DEVICE_ID_SALT";

    public static final Set<String> MI_DEVICE_CODENAMES = new HashSet<String>();

    static {
        MI_DEVICE_CODENAMES.add("cmi");
        MI_DEVICE_CODENAMES.add("umi");
        MI_DEVICE_CODENAMES.add("lmi");
        MI_DEVICE_CODENAMES.add("picasso");
        MI_DEVICE_CODENAMES.add("phoenix");
        MI_DEVICE_CODENAMES.add("phoenixin");
        MI_DEVICE_CODENAMES.add("vangogh");
        MI_DEVICE_CODENAMES.add("monet");
        MI_DEVICE_CODENAMES.add("toco");
        MI_DEVICE_CODENAMES.add("merlin");
        MI_DEVICE_CODENAMES.add("curtana");
        MI_DEVICE_CODENAMES.add("durandal");
        MI_DEVICE_CODENAMES.add("excalibur");
        MI_DEVICE_CODENAMES.add("joyeuse");
        MI_DEVICE_CODENAMES.add("gram");
        MI_DEVICE_CODENAMES.add("cas");
        MI_DEVICE_CODENAMES.add("apollo");
        MI_DEVICE_CODENAMES.add("angelica");
        MI_DEVICE_CODENAMES.add("angelicain");
        MI_DEVICE_CODENAMES.add("angelican");
        MI_DEVICE_CODENAMES.add("cattail");
        MI_DEVICE_CODENAMES.add("dandelion");
        MI_DEVICE_CODENAMES.add("lancelot");
        MI_DEVICE_CODENAMES.add("shiva");
        MI_DEVICE_CODENAMES.add("lime");
        MI_DEVICE_CODENAMES.add("citrus");
        MI_DEVICE_CODENAMES.add("cannong");
        MI_DEVICE_CODENAMES.add("cannon");
        MI_DEVICE_CODENAMES.add("gauguin");
        MI_DEVICE_CODENAMES.add("cezanne");
        MI_DEVICE_CODENAMES.add("atom");
        MI_DEVICE_CODENAMES.add("bomb");
        MI_DEVICE_CODENAMES.add("cetus");
        MI_DEVICE_CODENAMES.add("venus");
    }

    /**
     * Returns null when ANDROID_ID is unset, and throws IllegalStateException when the user id
     * cannot be read.
     */
    public static String getDeviceId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }

        String prefix;
        // Set members use Base64.DEFAULT, which ends the output with a line break, so their
        // identifier keeps a newline before the '@'; other devices get the NO_WRAP form without
        // it.
        if (MI_DEVICE_CODENAMES.contains(Build.DEVICE.toLowerCase())) {
            prefix = sha1Base64Default(androidId + SALT);
        } else {
            prefix = sha1Base64NoWrap(androidId + SALT);
        } 

        int userCallingId;
        try {
            // getCallingUserId is looked up by reflection and invoked as a static method with a
            // null receiver; any failure, including a non-Integer result, becomes
            // IllegalStateException.
            userCallingId = (Integer) UserHandle.class.getMethod("getCallingUserId").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("getCallingUserId failed");
        } 

        // Example: a 20-byte SHA-1 digest encodes to 28 Base64 characters ending in one '=', so
        // for user 0 the NO_WRAP result is those 28 characters followed by '@0'.
        return prefix + "@" + userCallingId;
    }

    public static String sha1Base64Default(String value) {
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");

            // getBytes() uses the platform default charset, whereas sha1Base64NoWrap always
            // encodes as UTF-8.
            byte[] hashBytes = sha1Digest.digest(value.getBytes());

            return Base64.encodeToString(hashBytes, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to get sha1");
        } 
    }

    public static String sha1Base64NoWrap(String value) {
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");

            byte[] hashBytes = sha1Digest.digest(value.getBytes("UTF-8"));

            return Base64.encodeToString(hashBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to get sha1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("failed to encode utf-8");
        } 
    }
}
