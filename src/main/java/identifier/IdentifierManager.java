/*
 * Static entry point that passes each id read and write, primary or fallback, straight to one
 * shared IdentifierStore picked when the class is first loaded, so callers never handle the store
 * themselves unless they swap it.
 */
package identifier;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import accountutil.MiuiRegion;

public class IdentifierManager {
    public static IdentifierStore store;

    public static void writeId(Context context, String id) {
        store.writeId(context, id);
    }

    public static void writeIdFallback(Context context, String id) {
        store.writeIdFallback(context, id);
    }

    public static String readId(Context context) {
        return store.readId(context);
    }

    public static String readIdFallback(Context context) {
        return store.readIdFallback(context);
    }

    /**
     * Replaces the store for every later call from any caller; passing null makes the next
     * forwarding call throw a NullPointerException.
     */
    public static void setStore(IdentifierStore identifierStore) {
        store = identifierStore;
    }

    static {
        // Use the region-aware store on API 18+ when a region is set, otherwise the default one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !TextUtils.isEmpty(MiuiRegion.getRegion())) {
            store = new RegionIdentifierStore();
        } else {
            store = new DefaultIdentifierStore();
        }
    }
}
