package identifier;

import android.content.Context;
import android.content.SharedPreferences;

import accountutil.MiuiRegion;

/**
 * Keeps the id and its fallback per region: an id written while the phone is set to one region is
 * not read back under another.
 */
public class RegionIdentifierStore extends DefaultIdentifierStore {
    @Override
    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME + "_" + MiuiRegion.getRegion(), Context.MODE_PRIVATE);
    }
}
