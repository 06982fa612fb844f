/*
 * Initializes MMKV with a custom native-library loader that tries the system loader first and
 * falls back to NativeLibLoader, then opens the default MMKV instance.
 */
package app.storage2;

import android.content.Context;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

import com.tencent.mmkv.MMKVLogLevel;

import crypto4.NativeLibLoader;

public class MmkvInitHelper {
    public static final String TAG = "MMKVInitHelper";

    public static void init(Context context) {
        initWithLevel(context, MMKVLogLevel.LevelInfo);
    }

    public static void initWithLevel(Context context, MMKVLogLevel level) {
        MMKV.initialize(context, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                // Catching Throwable is needed because a failed System.loadLibrary throws
                // UnsatisfiedLinkError, which is an Error, not an Exception.
                try {
                    System.loadLibrary(libName);
                } catch (Throwable throwable) {
                    Log.e(MmkvInitHelper.TAG, "fatal", throwable);
                    // Fall back to the native library loader when the system loader fails.
                    try {
                        NativeLibLoader.init(context, 0);
                        NativeLibLoader.loadLibrary(libName);
                    } catch (IOException e) {
                        // An IOException from the fallback is only logged, not rethrown.
                        Log.e(MmkvInitHelper.TAG, "fatal", e);
                    }
                }
            }
        }, level);
        // This runs after MMKV.initialize, and the returned instance is discarded.
        MMKV.defaultMMKV();
    }
}
