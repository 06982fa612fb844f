/*
 * Supplies the Android ID from a multi-process MMKV cache and reads Settings.Secure only while the
 * cached value is empty. Any other setting name goes straight to Settings. No time window applies
 * here, so once a non-empty ID is stored it is returned on every later call.
 */
package deviceid2;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import app.bluetooth.util.AppContext;

public class AndroidIdCache {
    public static final String TAG = "AndroidIdCompat";
    public static final String ANDROID_ID_STORE = "smart.android.id.data.info";

    public static synchronized String getAndroidId() {
        return getSecureSetting(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCachedAndroidId() {
        return MMKV
                .mmkvWithID(ANDROID_ID_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString("cache_android_id", "");
    }

    public static synchronized String getSecureSetting(ContentResolver cr, String name) {
        String value;
        // Example: the first call finds "" in the cache, so readAndCacheAndroidId queries Settings
        // and stores the result. A second call then finds that stored value and returns it without
        // touching Settings.
        if (TextUtils.equals(name, Settings.Secure.ANDROID_ID)) {
            value = getCachedAndroidId();
            Log.d(TAG, TextUtils.isEmpty(value) ? "Android Id get from Settings" : "Android Id get from Cache");
            value = TextUtils.isEmpty(value) ? readAndCacheAndroidId() : value;
        } else {
            value = Settings.Secure.getString(cr, name);
        }
        return value;
    }

    public static synchronized String readAndCacheAndroidId() {
        MMKV cached = MMKV
                .mmkvWithID(ANDROID_ID_STORE, MMKV.MULTI_PROCESS_MODE);
        String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Whatever Settings returns is written, so an empty result triggers another Settings read
        // on the next call.
        cached.encode("cache_android_id", androidId);
        return androidId;
    }
}
