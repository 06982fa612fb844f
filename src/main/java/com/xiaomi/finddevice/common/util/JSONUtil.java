package com.xiaomi.finddevice.common.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers that fill gaps in the org.json API.
 */
public class JSONUtil {

    /**
     * Each iterator() call asks the object for a fresh key iterator, so the Iterable can be looped
     * more than once.
     */
    public static Iterable<String> makeIterableKeySet(final JSONObject object) {
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return object.keys();
            }
        };
    }

    /**
     * Compared with JSONObject.optJSONArray(), this method flattens
     * all elements into string form and stores in a string array.
     */
    public static String[] getStringArray(JSONObject obj, String key, String[] defaultValues) {
        if (obj == null) {
            throw new IllegalArgumentException("obj == null");
        }

        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }

        // A missing key or a non-array value returns defaultValues itself, which may be null.
        String[] strings = null;
        JSONArray array = obj.optJSONArray(key);
        if (array == null) {
            strings = defaultValues;
        } else {
            int N = array.length();
            strings = new String[N];
            for (int i = 0; i < N; i++) {
                // opt() function invokes toString() method on all kinds
                // of elements making no difference between string and non-string
                strings[i] = array.optString(i, strings[i]);
            }
        }

        return strings;
    }

    /**
     * Compared with JSONObject.put(), this method accepts a string array
     * and stores in JSON array form.
     */
    public static void putStringArray(JSONObject obj, String key, String[] strings) {
        if (obj == null) {
            throw new IllegalArgumentException("obj == null");
        }

        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }

        // A null array removes the key instead of storing a JSON null.
        if (strings == null) {
            obj.remove(key);
            return;
        }

        JSONArray array = new JSONArray();
        for (String s : strings) {
            array.put(s);
        }

        try {
            obj.put(key, array);
        } catch (JSONException e) {
            // A non-null key with a JSONArray value does not throw here, so this branch is not
            // expected to run.
            throw new RuntimeException("Should not happen. ");
        }
    }
}
