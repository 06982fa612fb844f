// Stand-in for settings.AppSettings of the smart-home SDK (outside code): the app's settings store
// by key. Plain stand-in: keeps in memory what is put for the life of the process; a missing key
// reads as the given default. No user is signed in to it (getUserId: null).
package settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public Object get(String key, Object defaultValue) {
        Object value = key == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    public void putLong(String key, long value) {
        if (key != null) {
            values.put(key, value);
        }
    }

    public String getUserId() {
        return null;
    }
}
