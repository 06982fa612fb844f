// Small working replacement for the typeface helper app.typeface.AssetTypefaces (outside code, not in
// the tree): loads a font from the app's assets once per path and keeps it.
package app.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AssetTypefaces {
    private static final String TAG = "AssetTypefaces";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private AssetTypefaces() {
    }

    /** The typeface at {@code path} in the assets, or null when it can't be loaded. */
    public static synchronized Typeface load(AssetManager assets, String path) {
        Typeface typeface = CACHE.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, path);
                CACHE.put(path, typeface);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot load " + path, e);
            }
        }
        return typeface;
    }
}
