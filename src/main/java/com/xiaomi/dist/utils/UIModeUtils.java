/*
 * Works out which kind of device the app runs on and answers type checks against it. uiMode first
 * asks UiModeManager for the current mode type and maps television, desk and watch directly. For
 * any other mode it falls back to system properties read by reflection on
 * android.os.SystemProperties and to the automotive system feature. The result is stored in a
 * static field, so every is* helper, which compares its constant with uiMode, shares one detection
 * per process. Property reads return the given default when reflection fails.
 */
package com.xiaomi.dist.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

@Keep
public final class UIModeUtils {
    private static final String TAG = "UIModeUtils";

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";

    public static final String UI_MODE_TYPE_UNKNOWN = "unknown";

    public static final String UI_MODE_TYPE_NORMAL = "normal";

    public static final String UI_MODE_TYPE_CAR = "car";

    public static final String UI_MODE_TYPE_PHONE = "phone";

    public static final String UI_MODE_TYPE_DESK = "desk";

    public static final String UI_MODE_TYPE_GLASSES = "glasses";

    public static final String UI_MODE_TYPE_TELEVISION = "tv";

    public static final String UI_MODE_TYPE_WATCH = "watch";

    public static final String UI_MODE_TYPE_TABLET = "tablet";

    public static final String UI_MODE_TYPE_SOUND = "sound";

    /**
     * Holds the detected type string; null until uiMode has run once.
     */
    private static String sUiModeType;

    private UIModeUtils() {
    }

    /**
     * Looks up mMethod on SystemProperties by reflection and returns defaultValue only if the
     * class or method is missing or the call throws; exceptions are logged, never rethrown.
     */
    private static Object callMethod(String mMethod, Class<?>[] types, Object defaultValue, Object... args) {
        Object result = defaultValue;
        try {
            Class<?> mClass = Class.forName(SYSTEM_PROPERTIES);
            result = callStaticObjectMethod(mClass, mMethod, types, args);
        } catch (Exception e) {
            Log.e(TAG, "callMethod exception: " + e.getMessage());
        }
        return result;
    }

    private static Object callStaticObjectMethod(Class<?> clazz, String methodName, Class<?>[] argsClass, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method;
        // A null type array means a no-argument method; otherwise the method is looked up by its
        // exact parameter types and invoked statically with args.
        if (argsClass == null) {
            method = clazz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        }

        method = clazz.getDeclaredMethod(methodName, argsClass);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Calls SystemProperties.get(String) with only the key, so defValue comes back only when the
     * reflective call fails. Reads are serialised on the class lock.
     */
    private static synchronized String getSystemProperty(String key, String defValue) {
        Class<?>[] types = new Class<?>[]{String.class};
        Object ret = callMethod("get", types, defValue, key);
        return (String) ret;
    }

    private static boolean isMiAutomotive(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    private static boolean isMiGlasses(@NonNull Context context) {
        // A substring match, so any value containing "glasses" counts, e.g. "default,glasses".
        String characteristics = getSystemProperty("ro.build.characteristics", "");
        return characteristics != null && characteristics.contains(UI_MODE_TYPE_GLASSES);
    }

    private static boolean isTablet() {
        String characteristics = getSystemProperty("ro.build.characteristics", "");
        return characteristics != null && characteristics.contains(UI_MODE_TYPE_TABLET);
    }

    private static boolean isMiPhone() {
        // A non-empty UI version code is not enough on its own: a device whose characteristics
        // contain "tablet" is excluded and is left to the tablet branch in uiMode.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", "")) && !isTablet();
    }

    /**
     * The first call in a process triggers full detection through uiMode; later calls compare
     * against the cached string. Both arguments must be non-null or requireNonNull throws.
     */
    public static boolean is(@NonNull Context context, @NonNull String type) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(type);
        return type.equals(uiMode(context));
    }

    public static boolean isCar(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_CAR);
    }

    public static boolean isDesk(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_DESK);
    }

    public static boolean isGlasses(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_GLASSES);
    }

    public static boolean isPhone(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_PHONE);
    }

    public static boolean isTV(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TELEVISION);
    }

    public static boolean isWatch(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_WATCH);
    }

    public static boolean isTablet(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TABLET);
    }

    public static boolean isSound(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_SOUND);
    }

    /**
     * Caches the result for the life of the process once a non-empty value has been found. If no
     * branch matches, the result is UNKNOWN and is cached as well.
     */
    @NonNull
    public static String uiMode(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (!TextUtils.isEmpty(sUiModeType)) {
            return sUiModeType;
        }
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (manager == null) {
            // A missing UiModeManager is cached as UNKNOWN, so detection is not retried later in
            // the process.
            sUiModeType = UI_MODE_TYPE_UNKNOWN;
            return UI_MODE_TYPE_UNKNOWN;
        }
        int currentModeType = manager.getCurrentModeType();
        switch (currentModeType) {
            case Configuration.UI_MODE_TYPE_TELEVISION:
                sUiModeType = UI_MODE_TYPE_TELEVISION;
                return UI_MODE_TYPE_TELEVISION;
            case Configuration.UI_MODE_TYPE_DESK:
                sUiModeType = UI_MODE_TYPE_DESK;
                return UI_MODE_TYPE_DESK;
            case Configuration.UI_MODE_TYPE_WATCH:
                sUiModeType = UI_MODE_TYPE_WATCH;
                return UI_MODE_TYPE_WATCH;
        }
        // Fall back to device characteristics for the remaining mode types
        if (isMiPhone()) {
            sUiModeType = UI_MODE_TYPE_PHONE;
        } else if (isTablet()) {
            sUiModeType = UI_MODE_TYPE_TABLET;
        } else if (isMiAutomotive(context)) {
            sUiModeType = UI_MODE_TYPE_CAR;
        } else if (isMiGlasses(context)) {
            sUiModeType = UI_MODE_TYPE_GLASSES;
        } else {
            // A car mode type from UiModeManager is not mapped in the switch above, so it becomes
            // car only through the automotive feature check.
            sUiModeType = UI_MODE_TYPE_UNKNOWN;
        }
        return sUiModeType;
    }
}
