package identifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the id and its fallback in the app's own preferences.
 */
public class DefaultIdentifierStore implements IdentifierStore {
    public static final String PREFS_NAME = "identifier_store";
    public static final String KEY_ID = "id";
    public static final String KEY_ID_FALLBACK = "id_fallback";

    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String readId(Context context) {
        return prefs(context).getString(KEY_ID, null);
    }

    @Override
    public String readIdFallback(Context context) {
        return prefs(context).getString(KEY_ID_FALLBACK, null);
    }

    @Override
    public void writeId(Context context, String id) {
        prefs(context).edit().putString(KEY_ID, id).apply();
    }

    @Override
    public void writeIdFallback(Context context, String id) {
        prefs(context).edit().putString(KEY_ID_FALLBACK, id).apply();
    }
}
