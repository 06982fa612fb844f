/*
 * Checks device lock state: whether file-based encryption is on (read by reflection), whether the
 * keyguard is secure and whether the current user is still locked. It also hands out a context and
 * preferences backed by device-protected storage.
 */
package util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileEncryptionUtil {
    public static final String TAG = "FbeUtil";

    /**
     * Calls the hidden StorageManager.isFileEncrypted() by reflection.
     */
    public static boolean isFileEncrypted() {
        try {
            // isFileEncrypted is not public API, so it is looked up by reflection and invoked as a
            // static method with a null receiver; any reflection failure or a non-Boolean result
            // ends in false.
            Method getPackageInfoAsUserMethod = StorageManager.class.getDeclaredMethod("isFileEncrypted");
            Object result = getPackageInfoAsUserMethod.invoke(null);
            if (result instanceof Boolean) {
                return (boolean) result;
            } else {
                Log.e(TAG, "isFileEncrypted error");
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "getPackageInfoAsUser error", e);
        }
        return false;
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // File encryption is checked first, so a device without it reports false without querying
        // the keyguard.
        return isFileEncrypted() && keyguardManager.isKeyguardSecure();
    }

    public static boolean isStorageLocked(Context context) {
        // True only while a secure keyguard exists and the user has not yet unlocked storage.
        return isKeyguardSecure(context) && isUserLocked(context);
    }

    public static Context getDeviceProtectedContext(@NonNull Context context) {
        return context.createDeviceProtectedStorageContext();
    }

    public static SharedPreferences getDeviceProtectedPrefs(Context context, String spName, int mode) {
        // Preferences here live in device-protected storage, which can be read before the user
        // first unlocks.
        return getDeviceProtectedContext(context).getSharedPreferences(spName, mode);
    }

    public static boolean isUserLocked(Context context) {
        return !((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }

    public static boolean isUserUnlocked3(Context context) {
        return ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }
}
