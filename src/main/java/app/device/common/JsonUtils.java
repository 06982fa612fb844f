/*
 * Small helpers over org.json that give an Iterable view of an object's keys and convert between
 * String arrays and JSON arrays stored under a key.
 */
package app.device.common;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  /**
   * Each iterator() call fetches a fresh keys() iterator, so the result can be looped over more
   * than once.
   */
  public static Iterable<String> keysOf(final JSONObject obj) {
    return new Iterable<String>() {
      @Override
      public Iterator<String> iterator() {
        return obj.keys();
      }
    };
  }

  /**
   * A null array removes the key instead of storing JSON null; a null obj or name throws
   * IllegalArgumentException first.
   */
  public static void putStringArray(JSONObject obj, String name, String[] v) {
    if (obj == null) {
      throw new IllegalArgumentException("obj == null");
    }
    if (name == null) {
      throw new IllegalArgumentException("key == null");
    }
    if (v == null) {
      obj.remove(name);
      return;
    }
    JSONArray array = new JSONArray();
    for (String e : v) {
      array.put(e);
    }
    try {
      obj.put(name, array);
    } catch (JSONException impossible) {
      throw new RuntimeException("Should not happen. ");
    }
  }

  /**
   * Returns defVal when the key is absent or its value is not an array. Otherwise it returns a new
   * array of the same length, where any slot optString cannot read stays null.
   */
  public static String[] optStringArray(JSONObject obj, String name, String[] defVal) {
    if (obj == null) {
      throw new IllegalArgumentException("obj == null");
    }
    if (name == null) {
      throw new IllegalArgumentException("key == null");
    }

    JSONArray array = obj.optJSONArray(name);
    if (array == null) {
      return defVal;
    }

    int n = array.length();
    String[] ret = new String[n];
    for (int index = 0; index < n; index++) {
      ret[index] = array.optString(index, ret[index]);
    }
    return ret;
  }
}
