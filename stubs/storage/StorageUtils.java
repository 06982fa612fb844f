// Stand-in for the storage helper of the smart-home SDK (outside code): whether app storage can be
// written, and the app's own files folder.
package storage;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isAvailable() {
        return true;
    }

    public static File getAppDir(Context context) {
        return context.getFilesDir();
    }
}
