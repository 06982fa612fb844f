package feature.errorcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.weltara.ErrorCodeMessages;
import com.xiaomi.continuity.weltara.utils.Log;

import app.continuity.ContinuityListener;
import app.continuity.ContinuityServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder of the error code to message cache; it is cleared when the continuity service
 * disconnects or reconnects and refilled lazily on the next lookup.
 */
public class ErrorCodeManager {
    public static final String TAG = "ErrorCodeInfo.Manager";

    public static final String UNDEFINED_MESSAGE = "error code isn't defined";

    @GuardedBy("sErrorInfoMap")
    public static final Map<Integer, String> errorInfoMap = new HashMap<>();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Runnable clearRunnable = ErrorCodeManager::retryOnBinderDied;
    public static ContinuityListener listener = new ContinuityListener() {
        @Override
        public void onReconnected(@NonNull ContinuityServiceManager manager) {
            // need update error code info map
            ErrorCodeManager.getHandler().removeCallbacks(ErrorCodeManager.getClearRunnable());
            // Removing first then posting keeps at most one pending clear, so a burst of callbacks
            // within 200 ms clears the cache only once.
            ErrorCodeManager.getHandler().postDelayed(ErrorCodeManager.getClearRunnable(), 200);
        }
        @Override
        public void onDisconnected() {
            // the binder disconnected
            // need update error code info map
            ErrorCodeManager.getHandler().removeCallbacks(ErrorCodeManager.getClearRunnable());
            // Same debounce as on reconnect: any pending clear is replaced, and the map is emptied
            // 200 ms after the last event.
            ErrorCodeManager.getHandler().postDelayed(ErrorCodeManager.getClearRunnable(), 200);
        }
    };

    public static Runnable getClearRunnable() {
        return clearRunnable;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    // when binder died clear error message
    // it will be loaded next time when get the error message
    public static void onBinderDied() {
        Log.d(TAG, "binderDied need notify ");
        // Runs on the main looper via clearRunnable, so it must take the same lock that readers
        // hold while loading.
        synchronized (errorInfoMap) {
            errorInfoMap.clear();
        }
    }

    /**
     * get error message of input error code
     * @param context application context
     * @param errorCode input error code
     * @return the message of the error code, or a default message if none is defined
     */
    public static String getErrorMessage(@NonNull Context context, int errorCode) {
        Log.d(TAG, "get error message, errorCode = " + errorCode);
        String errorMessage;
        // The emptiness check and the load happen under one lock, so concurrent callers trigger at
        // most one load per empty period.
        synchronized (errorInfoMap) {
            if (errorInfoMap.isEmpty()) {
                // If the service returns no entries the map stays empty and every later call loads
                // again.
                loadErrorInfoMap(context);
            }
            errorMessage = errorInfoMap.get(errorCode);
        }
        // Fallback order is the cached service map, then ErrorCodeMessages, then
        // UNDEFINED_MESSAGE, so the result is never null or empty.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = ErrorCodeMessages.getInstance(context).getMessage(errorCode);
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = UNDEFINED_MESSAGE;
            }
        }
        return errorMessage;
    }

    public static void retryOnBinderDied() {
        onBinderDied();
    }

    /**
     * Called from getErrorMessage with the map lock already held; Java locks are reentrant, so the
     * nested synchronized below does not block.
     */
    public static void loadErrorInfoMap(@NonNull Context context) {
        if (context == null) {
            Log.e(TAG, "load error info map, context == null!");
            return;
        }

        UniversalFeatureManager manager = UniversalFeatureManager.getInstance(context);
        // load invariable info map
        // first unregister the same listener so it is not added twice
        manager.unregisterListener(listener);
        // Registering here ties the listener to the first load, so cache invalidation only starts
        // once a message has been requested.
        manager.registerListener(listener);
        Bundle bundle = UniversalFeatureManager.getInstance(context).getErrorMessages();
        synchronized (errorInfoMap) {
            for (String key : bundle.keySet()) {
                // Every key must parse as a decimal integer; a non-numeric key throws
                // NumberFormatException and aborts the rest of the load.
                errorInfoMap.put(Integer.valueOf(key), bundle.getString(key));
            }
        }
        Log.d(TAG, "error info map size = " + errorInfoMap.size());
    }
}
