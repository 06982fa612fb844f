package crypto4;

import android.annotation.SuppressLint;
import android.content.Context;

import com.xiaomi.finddevice.Application;

import java.io.File;
import java.io.IOException;

import app.proxy.Logger;

/**
 * Loads a native library by name, with a second attempt by full path.
 */
public class NativeLibLoader {
    /**
     * Prepares loading for context. loadLibrary finds the app's native library directory by
     * itself, so there is nothing to set up; flags are not used.
     */
    public static void init(Context context, int flags) throws IOException {
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            // Fall back to loading the library file from the app's native library directory.
            String libPath = new File(Application.getCurrent().getApplicationInfo().nativeLibraryDir, "lib" + libName + ".so").getAbsolutePath();
            try {
                System.load(libPath);
            } catch (UnsatisfiedLinkError e2) {
                // The error is logged with the path tried and then rethrown, so callers still see
                // the failure.
                Logger.error("Failed to load library " + libName + " from " + libPath, e2);
                throw e2;
            }
        }
    }
}
