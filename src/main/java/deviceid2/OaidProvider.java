/*
 * Obtains an OAID by calling getOAID, via reflection, on a provider class loaded in the static
 * initializer. The value is rate-limited through FrequencyLimiter and persisted in the shared
 * store. getOaid() finds the current Application through ActivityThread. With an Application,
 * refreshOaid either returns the stored value or, once the window has passed, fetches a fresh one
 * and overwrites the store. Without one, the stored value is returned.
 */
package deviceid2;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.lang.reflect.Method;

public class OaidProvider {

    public static Class<?> providerClass;
    public static Object providerInstance = null;
    public static Method getOaidMethod = null;

    static {
        // If any step throws, fields set before that step keep their values and the rest stay
        // null. fetchOaid checks the instance and the method for null and then returns "".
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception e) {
            Log.e("IdentifierManager", "reflect exception!");
        }
    }

    public static String getOaidDataKey() {
        return "id.provider.data.key";
    }

    public synchronized static String getOaid(Context context, int randNo, int randMax) {
        return "";
    }

    public static Application getCurrentApplication() {
        try {
            // currentApplication is reached by reflection. Any failure yields null, which makes
            // getOaid fall back to the stored OAID.
            Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
            Method currentApplicationMethod = activityThreadCls.getDeclaredMethod("currentApplication");
            return (Application) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCachedOaid() {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeString(getOaidDataKey(), "");
    }

    public static String getOaidTimeKey() {
        return "id.provider.time.key";
    }

    public synchronized static String getOaid() {
        Application cxt = getCurrentApplication();
        String oaid;
        if (cxt != null) {
            oaid = OaidProvider
                    .refreshOaid(cxt);
        } else {
            oaid = getCachedOaid();
        }
        return oaid;
    }

    public synchronized static String refreshOaid(Context cxt) {
        String cachedOaid = getCachedOaid();
        String oaid = cachedOaid;
        // Example: stored "abc" and a fetch 500 ms ago gives "abc" unchanged. If the last fetch
        // was 2000 ms ago, it fetches, and a missing provider then yields "", which overwrites
        // "abc" in the store.
        if (FrequencyLimiter.canRequest(getOaidTimeKey())) {
            oaid = fetchOaid(cxt);
            FrequencyLimiter.saveTime(getOaidTimeKey());
            saveOaid(oaid);
        }
        return oaid;
    }

    public static String fetchOaid(Context cxt) {
        if (providerInstance != null && getOaidMethod != null) {
            try {
                Object ret = getOaidMethod.invoke(providerInstance, cxt);
                // A null result becomes "". A non-String result throws ClassCastException, which
                // the catch logs before "" is returned.
                if (ret != null) {
                    return (String) ret;
                }
            } catch (Exception e) {
                Log.e("IdentifierManager", "invoke exception!");
            }
        }
        return "";
    }

    public static boolean saveOaid(String oaid) {
        return MMKV
                .mmkvWithID(FrequencyLimiter.FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(getOaidDataKey(), oaid);
    }
}
