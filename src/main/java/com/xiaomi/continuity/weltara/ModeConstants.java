package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type Mode constants.
 */
public final class ModeConstants {

    /**
     * The mode types.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeSource {

    }


    /**
     * The constant MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    /**
     * The constant MODE_FULL. full
     */
    public static final int MODE_FULL = 1;
    /**
     * The constant MODE_LITE. lite
     */
    public static final int MODE_LITE = 2;

    /**
     * Keys are the MODE_ constants, names in lower case.
     */
    public static final Map<Integer, String> MODE_NAMES = new HashMap<Integer, String>() {
        {
            put(MODE_NONE, "none");
            put(MODE_FULL, "full");
            put(MODE_LITE, "lite");
        }
    };

    /**
     * parseMode
     *
     * @param modeName the mode name
     * @return the mode, MODE_NONE if not found
     */
    public static int parseMode(@Nullable String modeName) {
        // Null yields MODE_NONE. Any other unmatched name also falls through to MODE_NONE.
        if (modeName == null) {
            return MODE_NONE;
        }
        // Matching ignores case: "FULL" parses to 1.
        String name = modeName.toLowerCase(Locale.ROOT);
        for (Map.Entry<Integer, String> entry : MODE_NAMES.entrySet()) {
            if (name.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return MODE_NONE;
    }

    /**
     * modeName
     *
     * @param mode the mode
     * @return the mode name, "unknown" if not found
     */
    @NonNull
    public static String modeName(@ModeSource int mode) {
        // Values outside the map, e.g. 5, give "unknown".
        String name = MODE_NAMES.get(mode);
        return name == null ? "unknown" : name;
    }

}
